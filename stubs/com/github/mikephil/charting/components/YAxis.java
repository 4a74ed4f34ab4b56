// Stand-in for MPAndroidChart 3.0.x (not served by any registry here): a value axis, left or right of the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
}
