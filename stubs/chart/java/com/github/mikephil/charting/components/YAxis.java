// Stand-in for MPAndroidChart's YAxis, written for this project: one value axis (left or right), its
// range, label count and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency dependency;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private boolean startAtZero = true;
    private float customMin = Float.NaN, customMax = Float.NaN;
    private YAxisValueFormatter valueFormatter;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }

    /** count labels (at least 2); force places exactly that many, evenly from min to max. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, count);
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }

    public void setAxisMinValue(float min) {
        this.customMin = min;
    }

    public void setAxisMaxValue(float max) {
        this.customMax = max;
    }

    /** The fixed bottom of the axis, NaN when it follows the data. */
    public float getAxisMinValue() {
        return customMin;
    }

    /** The fixed top of the axis, NaN when it follows the data. */
    public float getAxisMaxValue() {
        return customMax;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** The label for value: the formatter's text, or the value itself. */
    public String formatLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
