// Stand-in for MPAndroidChart AxisBase (fields as the app reads them: r = mDrawGridLines, t = mDrawLabels, o = mGranularity, p = mGranularityEnabled, f_2 = mAxisValueFormatter, y = mCustomAxisMin, z = mAxisMaximum, A = mAxisMinimum, B = mAxisRange).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public boolean r = true;
    public boolean t = true;
    public float o = 1f;
    public boolean p = false;
    public IAxisValueFormatter f_2;
    public boolean y = false;
    public float z = 0f;
    public float A = 0f;
    public float B = 0f;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        f_2 = formatter;
    }

    /** Label text for a value: the formatter's, else the value rounded to the granularity. */
    public String label(float value) {
        if (f_2 != null) {
            return f_2.getFormattedValue(value, this);
        }
        if (p && o >= 1f || value == Math.rint(value)) {
            return Long.toString(Math.round(value));
        }
        return Float.toString(value);
    }
}
