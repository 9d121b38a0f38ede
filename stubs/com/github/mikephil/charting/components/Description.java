// Stand-in for MPAndroidChart Description (only mEnabled is used).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
