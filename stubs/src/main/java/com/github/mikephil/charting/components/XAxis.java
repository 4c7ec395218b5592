/* Stand-in for the MPAndroidChart 2.x library (not on Maven Central): only the members the app calls. */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
