/* Stand-in for the MPAndroidChart 2.x library (not on Maven Central): only the members the app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private float mLineWidth = 1f;
    private float mCircleSize = 4f;
    private boolean mDrawCircles = true;
    private boolean mDrawCubic;
    private float mCubicIntensity = 0.2f;
    private boolean mDrawFilled;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mHighLightColor = Color.rgb(255, 187, 115);

    public LineDataSet(List<Entry> yVals, String label) { super(yVals, label); }

    public void setLineWidth(float width) { mLineWidth = width; }

    public float getLineWidth() { return mLineWidth; }

    public void setCircleSize(float size) { mCircleSize = size; }

    public float getCircleSize() { return mCircleSize; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    public boolean isDrawCirclesEnabled() { return mDrawCircles; }

    /**
     * Stored only; the chart in this stub never draws cubic curves.
     */
    public void setDrawCubic(boolean enabled) { mDrawCubic = enabled; }

    public void setCubicIntensity(float intensity) { mCubicIntensity = intensity; }

    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }

    public boolean isDrawFilledEnabled() { return mDrawFilled; }

    public void setFillColor(int color) { mFillColor = color; }

    public int getFillColor() { return mFillColor; }

    /**
     * Stored only; this stub never highlights.
     */
    public void setHighLightColor(int color) { mHighLightColor = color; }
}
