// Stand-in for MPAndroidChart Description (only its enabled flag is used).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
