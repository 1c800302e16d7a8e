// Stand-in for MPAndroidChart's ChartData, written for this project: the x labels and the data sets
// of one chart, with their counts and value range.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> xVals;
    private final List<T> dataSets;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;
    private float valueTextSize = 10f;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<T>();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Entries in all data sets. */
    public int getYValCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    /** The smallest value over the non-empty data sets, 0 when there is none. */
    public float getYMin() {
        float min = Float.NaN;
        for (T set : dataSets) {
            if (set.getEntryCount() > 0) min = Float.isNaN(min) ? set.getYMin() : Math.min(min, set.getYMin());
        }
        return Float.isNaN(min) ? 0f : min;
    }

    /** The largest value over the non-empty data sets, 0 when there is none. */
    public float getYMax() {
        float max = Float.NaN;
        for (T set : dataSets) {
            if (set.getEntryCount() > 0) max = Float.isNaN(max) ? set.getYMax() : Math.max(max, set.getYMax());
        }
        return Float.isNaN(max) ? 0f : max;
    }

    /** Draws (or not) the values of every data set. */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
        for (T set : dataSets) set.setDrawValues(enabled);
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
