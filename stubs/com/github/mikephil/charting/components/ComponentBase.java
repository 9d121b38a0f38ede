// Stand-in for MPAndroidChart ComponentBase (R8 fields: a = mEnabled, e = mTextColor).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    /** mEnabled. */
    public boolean a = true;
    /** mTextColor. */
    public int e = 0xFF000000;

    public void setEnabled(boolean enabled) {
        a = enabled;
    }

    public void setTextColor(int color) {
        e = color;
    }
}
