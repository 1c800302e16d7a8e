// Stand-in for MPAndroidChart's ViewPortHandler, written for this project: the chart's content size,
// horizontal zoom and scroll offset.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    private float width, height;
    private float scaleX = 1f, transX = 0f;

    public void setChartDimens(float width, float height) {
        this.width = width;
        this.height = height;
        setTransX(transX);
    }

    public float contentWidth() {
        return width;
    }

    public float contentHeight() {
        return height;
    }

    public float getScaleX() {
        return scaleX;
    }

    /** Horizontal offset of the content: 0 shows the first values, negative scrolls right. */
    public float getTransX() {
        return transX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = Math.max(1f, scaleX);
        setTransX(transX);
    }

    public void setTransX(float transX) {
        this.transX = Math.min(0f, Math.max(-width * (scaleX - 1f), transX));
    }
}
