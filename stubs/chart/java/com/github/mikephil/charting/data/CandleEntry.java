// Stand-in for MPAndroidChart's CandleEntry, written for this project: one candle (high, low, open,
// close) at one x index; its value is the middle of high and low.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private float high, low, open, close;

    public CandleEntry(int xIndex, float high, float low, float open, float close) {
        super((high + low) / 2f, xIndex);
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public float getOpen() {
        return open;
    }

    public float getClose() {
        return close;
    }
}
