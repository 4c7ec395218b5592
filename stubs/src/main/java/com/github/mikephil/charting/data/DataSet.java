/* Stand-in for the MPAndroidChart 2.x library (not on Maven Central): only the members the app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected List<T> mYVals;
    protected String mLabel;
    protected int mColor = Color.rgb(140, 234, 255);
    protected boolean mDrawValues = true;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<T> getYVals() { return mYVals; }

    public void setColor(int color) { mColor = color; }

    public int getColor() { return mColor; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public boolean isDrawValuesEnabled() { return mDrawValues; }
}
