/* Stand-in for the MPAndroidChart 2.x library (not on Maven Central): only the members the app calls. */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private int mLabelCount = 6;

    public void setLabelCount(int count) { mLabelCount = count; }
}
