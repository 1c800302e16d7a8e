// Stand-in for MPAndroidChart's CandleData, written for this project: the data of a CandleStickChart
// (one candle data set).
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class CandleData extends ChartData<CandleDataSet> {

    public CandleData(List<String> xVals, CandleDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
