// Stand-in for MPAndroidChart ComponentBase (fields a = mEnabled, e = mTextColor, as the app sets them).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    /** mEnabled. */
    public boolean a = true;
    /** mTextColor. */
    public int e = 0xFF000000;
}
