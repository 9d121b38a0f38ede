// Stand-in for MPAndroidChart BarData: the data sets of a bar chart and the bar width in x units.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets;
    private float barWidth = 0.85f;

    /**
     * Unlike MPAndroidChart, this stub computes no min/max bounds.
     */
    public BarData(BarDataSet... sets) {
        dataSets = Arrays.asList(sets);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
