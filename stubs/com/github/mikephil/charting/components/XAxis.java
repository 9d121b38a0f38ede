// Stand-in for MPAndroidChart XAxis (fields as the app reads them: D = mPosition, enum ordinal + 1: 1 TOP, 2 BOTTOM).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public int D = 1;
}
