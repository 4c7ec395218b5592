/*
 * Callback that delivers a single float to an implementer through passDiffValue.
 */
package com.kevin.health.pedometer;

public interface DiffListener {
	public void passDiffValue(float value);
}
