/*
 * Formats right-axis price labels with up to five decimals and no trailing zeros.
 */
package app.candlechart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Customize text axis right
 */
class ChartValueFormatter implements YAxisValueFormatter {

    private DecimalFormat formatter;

    public ChartValueFormatter() {

        // For example 1.2345678 becomes "1.23457", 1.5 stays "1.5" and 2.0 becomes "2".
        this.formatter = new DecimalFormat("#.#####");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return this.formatter.format(value);
    }

}
