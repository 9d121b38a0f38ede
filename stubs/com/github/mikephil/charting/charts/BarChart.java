// Stand-in for MPAndroidChart BarChart: draws the given bars with Canvas rectangles, the left-axis grid and labels, and x labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    /**
     * The legend and description are handed out for settings but never drawn, unlike the library,
     * which draws both when enabled.
     */
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis gets a computed range but is never drawn, while the library draws it by
     * default.
     */
    private final YAxis axisRight = new YAxis();
    private BarData data;
    /**
     * This flag, drawValueAboveBar and maxVisibleValueCount are stored but never read, so no grid
     * background or value text appears, unlike the library.
     */
    private boolean drawGridBackground = true;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    /**
     * The zoom settings are stored only; no touch handling reads them, so the chart never scales
     * or drags, unlike the library.
     */
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    private final float density;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setColor(0x33000000);
        gridPaint.setStrokeWidth(density);
        textPaint.setTextSize(10 * density);
        shadowPaint.setColor(0x11000000);
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setData(BarData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return data;
    }

    /** Recomputes the axis ranges from the data. */
    public void notifyDataSetChanged() {
        float max = 0f;
        float min = 0f;
        if (data != null) {
            for (BarDataSet set : data.getDataSets()) {
                for (BarEntry entry : set.getValues()) {
                    max = Math.max(max, entry.getY());
                    min = Math.min(min, entry.getY());
                }
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            float low = axis.isAxisMinCustom() ? axis.mAxisMinimum : min;
            float top = max + (max - low) * axis.getSpaceTop() / 100f;
            if (top <= low) {
                top = low + 1f;
            }
            axis.mAxisMinimum = low;
            axis.mAxisMaximum = top;
            axis.mAxisRange = Math.abs(axis.mAxisMaximum - axis.mAxisMinimum);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 8 * density;
        float left = getPaddingLeft() + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad;
        float bottom = getHeight() - getPaddingBottom() - pad;
        boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        if (leftLabels) {
            textPaint.setColor(axisLeft.getTextColor());
            left += textPaint.measureText(axisLeft.label(axisLeft.mAxisMaximum)) + pad;
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            bottom -= textPaint.getTextSize() + pad;
        }
        if (right <= left || bottom <= top) {
            return;
        }
        float range = axisLeft.mAxisRange > 0 ? axisLeft.mAxisRange : 1f;

        // Grid lines and labels of the left axis: five steps from minimum to maximum.
        for (int i = 0; i <= 4; i++) {
            float value = axisLeft.mAxisMinimum + range * i / 4f;
            float yPos = bottom - (bottom - top) * i / 4f;
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(left, yPos, right, yPos, gridPaint);
            }
            if (leftLabels) {
                textPaint.setColor(axisLeft.getTextColor());
                String text = axisLeft.label(value);
                canvas.drawText(text, left - pad - textPaint.measureText(text), yPos + textPaint.getTextSize() / 3, textPaint);
            }
        }

        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getValues()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
            }
        }
        if (minX > maxX) {
            return;
        }
        // Each x unit gets one slot; a bar fills barWidth of its slot.
        float slots = maxX - minX + 1f;
        float slotWidth = (right - left) / slots;
        float barHalf = slotWidth * data.getBarWidth() / 2f;
        for (BarDataSet set : data.getDataSets()) {
            barPaint.setColor(set.getColor());
            for (BarEntry entry : set.getValues()) {
                float cx = left + (entry.getX() - minX + 0.5f) * slotWidth;
                if (drawBarShadow) {
                    canvas.drawRect(cx - barHalf, top, cx + barHalf, bottom, shadowPaint);
                }
                float yTop = bottom - (bottom - top) * (entry.getY() - axisLeft.mAxisMinimum) / range;
                canvas.drawRect(cx - barHalf, Math.min(yTop, bottom), cx + barHalf, Math.max(yTop, bottom), barPaint);
                if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
                    textPaint.setColor(xAxis.getTextColor());
                    String text = xAxis.label(entry.getX());
                    canvas.drawText(text, cx - textPaint.measureText(text) / 2, bottom + pad + textPaint.getTextSize(), textPaint);
                }
            }
        }
    }
}
