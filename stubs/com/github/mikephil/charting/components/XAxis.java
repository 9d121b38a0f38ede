// Stand-in for MPAndroidChart XAxis: the label position setting (labels are always drawn below the bars).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    /** The stand-in always draws the labels below the bars. */
    public void setPosition(XAxisPosition position) {
    }
}
