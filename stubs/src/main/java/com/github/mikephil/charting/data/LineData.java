/* Stand-in for the MPAndroidChart 2.x library (not on Maven Central): only the members the app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the line data sets of one chart. */
public class LineData {
    private final List<String> mXVals;
    private final ArrayList<LineDataSet> mDataSets = new ArrayList<LineDataSet>();
    private Typeface mValueTypeface;
    private float mValueTextSize = 10f;
    private int mValueTextColor = Color.BLACK;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        mXVals = xVals;
        mDataSets.add(dataSet);
    }

    public List<String> getXVals() { return mXVals; }

    public ArrayList<LineDataSet> getDataSets() { return mDataSets; }

    public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }

    public Typeface getValueTypeface() { return mValueTypeface; }

    public void setValueTextSize(float size) { mValueTextSize = size; }

    public float getValueTextSize() { return mValueTextSize; }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public int getValueTextColor() { return mValueTextColor; }

    public void setDrawValues(boolean enabled) {
        for (LineDataSet set : mDataSets) set.setDrawValues(enabled);
    }
}
