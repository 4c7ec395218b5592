/*
 * Callback with two no-argument notifications, onStep and passValue.
 */
package com.kevin.health.pedometer;

public interface StepListener {
	public void onStep();

	public void passValue();
}
