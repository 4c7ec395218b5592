/* Stand-in for the MPAndroidChart 2.x library (not on Maven Central): only the members the app calls. */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    /** The left axis is drawn with no labels here, so their count changes nothing. */
    public void setLabelCount(int count) { }
}
