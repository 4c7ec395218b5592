/* Stand-in for the MPAndroidChart 2.x library (not on Maven Central): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws each data set as a straight line through its entries (x by entry index over the x labels,
 * y scaled from zero to the largest value), filled below when the set says so, with the values
 * and the x labels as text.
 */
public class LineChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private String mDescription = "";

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDescription(String description) { mDescription = description; }

    /**
     * This and the next four setters are ignored because the stub has no highlighting or gestures,
     * whereas MPAndroidChart highlights, pans and zooms with them.
     */
    public void setHighlightEnabled(boolean enabled) { }

    public void setTouchEnabled(boolean enabled) { }

    public void setDragEnabled(boolean enabled) { }

    public void setScaleEnabled(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    /**
     * Ignored: this stub never paints a grid background, while MPAndroidChart paints one when this
     * is set.
     */
    public void setDrawGridBackground(boolean enabled) { }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public Legend getLegend() { return mLegend; }

    /** Draws the end state at once. */
    public void animateXY(int durationX, int durationY) { invalidate(); }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() { return mData; }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) return;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mData.getValueTextSize(),
                getResources().getDisplayMetrics());
        float pad = textSize * 1.5f;
        float bottom = getHeight() - (mXAxis.isEnabled() ? pad : textSize / 2);
        float width = getWidth() - 2 * pad;
        int slots = Math.max(mData.getXVals().size() - 1, 1);
        float max = 0;
        for (LineDataSet set : mData.getDataSets())
            for (Entry e : set.getYVals()) max = Math.max(max, e.getVal());
        float scale = max > 0 ? (bottom - pad) / max : 0;
        mPaint.setTextSize(textSize);
        mPaint.setTypeface(mData.getValueTypeface());
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Only the x labels are drawn; this stub draws no y-axis labels, grid lines or legend,
        // which MPAndroidChart draws for enabled components.
        if (mXAxis.isEnabled()) {
            mPaint.setColor(0xFF555555);
            mPaint.setStyle(Paint.Style.FILL);
            List<String> labels = mData.getXVals();
            for (int i = 0; i < labels.size(); i++)
                canvas.drawText(labels.get(i), pad + width * i / slots, getHeight() - textSize / 3, mPaint);
        }
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) continue;
            // Always straight segments here; the set's cubic setting is not read, unlike
            // MPAndroidChart, which curves the line when it is on.
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float x = pad + width * entries.get(i).getXIndex() / slots;
                float y = bottom - entries.get(i).getVal() * scale;
                if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(pad + width * entries.get(entries.size() - 1).getXIndex() / slots, bottom);
                fill.lineTo(pad + width * entries.get(0).getXIndex() / slots, bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, set.getLineWidth(),
                    getResources().getDisplayMetrics()));
            canvas.drawPath(line, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                float x = pad + width * e.getXIndex() / slots;
                float y = bottom - e.getVal() * scale;
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getColor());
                    canvas.drawCircle(x, y, set.getCircleSize(), mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(mData.getValueTextColor());
                    canvas.drawText(String.valueOf(e.getVal()), x, y - textSize / 2, mPaint);
                }
            }
        }
        if (mDescription.length() > 0) {
            mPaint.setColor(0xFF555555);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - pad, getHeight() - pad, mPaint);
        }
    }
}
