// Stand-in for MPAndroidChart: the chart legend (this pie draws none; callers turn it off).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
