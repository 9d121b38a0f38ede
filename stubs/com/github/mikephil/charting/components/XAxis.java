// Stand-in for MPAndroidChart XAxis (R8 field D = mPosition, enum ordinal + 1: 1 TOP, 2 BOTTOM).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public int D = 1;
}
