// Stand-in for MPAndroidChart's DataSet, written for this project: a labelled list of entries, its
// colour and axis, and the smallest and largest value it holds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis.AxisDependency;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    protected final List<T> yVals;
    private final String label;
    private int color = 0xff8ceaff;
    private boolean drawValues = true;
    private AxisDependency axisDependency = AxisDependency.LEFT;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals != null ? yVals : new ArrayList<T>();
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public T getEntryForXIndex(int xIndex) {
        for (T e : yVals) {
            if (e.getXIndex() == xIndex) return e;
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    /** The smallest value held (a candle's low), 0 when empty. */
    public float getYMin() {
        if (yVals.isEmpty()) return 0f;
        float min = Float.MAX_VALUE;
        for (T e : yVals) min = Math.min(min, e instanceof CandleEntry ? ((CandleEntry) e).getLow() : e.getVal());
        return min;
    }

    /** The largest value held (a candle's high), 0 when empty. */
    public float getYMax() {
        if (yVals.isEmpty()) return 0f;
        float max = -Float.MAX_VALUE;
        for (T e : yVals) max = Math.max(max, e instanceof CandleEntry ? ((CandleEntry) e).getHigh() : e.getVal());
        return max;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setAxisDependency(AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }
}
