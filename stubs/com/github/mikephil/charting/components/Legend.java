// Stand-in for MPAndroidChart Legend (only mEnabled is used).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
