package app.candlechart;

import d.b.a.a.c.g_2;
import d.b.a.a.e.h_2;

import java.text.DecimalFormat;

/**
 * Customize text axis right
 */
class ChartValueFormatter implements h_2 {

    private DecimalFormat formatter;

    public ChartValueFormatter() {

        // "#.#####" keeps at most five decimals and drops trailing zeros: 1.234567 gives
        // "1.23457", 2.0 gives "2".
        this.formatter = new DecimalFormat("#.#####");
    }

    @Override
    public String a(float value, g_2 yAxis) {
        return this.formatter.format(value);
    }

}
