// Stand-in for MPAndroidChart 3.0.x (not served by any registry here): the selected value of a chart.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final int dataSetIndex;
    private final int stackIndex;

    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
        this.stackIndex = stackIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /** Index of the selected segment of a stacked bar, -1 for a plain value. */
    public int getStackIndex() {
        return stackIndex;
    }
}
