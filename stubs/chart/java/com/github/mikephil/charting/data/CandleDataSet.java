// Stand-in for MPAndroidChart's CandleDataSet, written for this project: candles with their shadow,
// rising and falling colours and the space between bodies.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * Holds candle entries with body spacing, shadow width and colour, and rising and falling colours
 * and paint styles; setBarSpace clamps the space to 0 to 0.45, so 0.6 is stored as 0.45.
 */
public class CandleDataSet extends DataSet<CandleEntry> {

    private float barSpace = 0.1f;
    private float shadowWidth = 3f;
    private int shadowColor = Color.DKGRAY;
    private int increasingColor = Color.rgb(102, 187, 106), decreasingColor = Color.rgb(229, 57, 53);
    private Paint.Style increasingPaintStyle = Paint.Style.STROKE;
    private Paint.Style decreasingPaintStyle = Paint.Style.FILL;

    public CandleDataSet(List<CandleEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Space left on each side of a body, as a fraction of one slot (0 to 0.45). */
    public void setBarSpace(float space) {
        this.barSpace = Math.max(0f, Math.min(0.45f, space));
    }

    public float getBarSpace() {
        return barSpace;
    }

    public void setShadowWidth(float width) {
        this.shadowWidth = width;
    }

    public float getShadowWidth() {
        return shadowWidth;
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setIncreasingColor(int color) {
        this.increasingColor = color;
    }

    public int getIncreasingColor() {
        return increasingColor;
    }

    public void setDecreasingColor(int color) {
        this.decreasingColor = color;
    }

    public int getDecreasingColor() {
        return decreasingColor;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        this.increasingPaintStyle = style;
    }

    public Paint.Style getIncreasingPaintStyle() {
        return increasingPaintStyle;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        this.decreasingPaintStyle = style;
    }

    public Paint.Style getDecreasingPaintStyle() {
        return decreasingPaintStyle;
    }
}
