// Stand-in for MPAndroidChart's ColorTemplate, written for this project: the holo blue the charts use.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
