// Stand-in for MPAndroidChart YAxis (fields as the app reads them: G = mPosition, enum ordinal + 1: 1 OUTSIDE_CHART; E = mSpaceTop in percent).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public int G = 1;
    public float E = 10f;
}
