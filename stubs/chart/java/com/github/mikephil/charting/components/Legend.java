// Stand-in for MPAndroidChart's Legend, written for this project: the chart's legend (shown or not).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
