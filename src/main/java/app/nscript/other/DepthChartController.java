package app.nscript.other;

import android.content.Context;
import android.graphics.Color;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;

import com.github.mikephil.charting.charts.LineChart;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

/**
 * Drives a 120-point LineChart with bid and ask series, plus optional price, stop-loss and
 * take-profit lines. The two selection callbacks are empty.
 */
public class DepthChartController implements OnChartValueSelectedListener {

    Context context;
    LineChart chart;
    LineDataSet priceDataSet = null;
    ArrayList<LineDataSet> dataSets;
    /**
     * A value of 0 means the level is not set, so it gets no line.
     */
    double price=0, stopLoss = 0, takeProfit = 0;
    double[] bidValues, askValues;


    public DepthChartController(Context context, LineChart chart, double[] bidValues, double[] askValues) {
        this.context = context;
        this.chart = chart;
        this.bidValues= bidValues;
        this.askValues = askValues;
        configureChart();
    }

    // Builds a flat horizontal line at the given value across all 120 points
    private LineDataSet createDataSet (double value, int color) {
        ArrayList<Entry> valueSet = new ArrayList<>();
        int i = 0;
        for (;i < 120;i++) {
            valueSet.add(new Entry((float) value, i));
        }
        LineDataSet set1 = new LineDataSet(valueSet, "");
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.setColor(color);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setDrawValues(false);
        set1.setDrawCircleHole(false);
        return set1;
    }

    private void configureChart() {
        chart.setOnChartValueSelectedListener(this);
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);
        chart.setHorizontalScrollBarEnabled(true);
        // The crypto theme uses a transparent background and otherwise the background is white.
        if(Main2Activity.isCryptoTheme){
            chart.setBackgroundColor(getColor2(R.color.transparent));
        }
        else {
            chart.setBackgroundColor(Color.WHITE);
        }

        LimitLine llXAxis = new LimitLine(10f, "Index 10");
        llXAxis.setLineWidth(5f);
        llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        llXAxis.setTextSize(10f);

        chart.getXAxis().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.setStartAtZero(false);
        rightAxis.setDrawGridLines(true);
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setDrawLimitLinesBehindData(true);
        rightAxis.setDrawAxisLine(false);

        updateAxes();
        setupData();
        chart.getLegend().setEnabled(false);
        chart.animateX(500, Easing.EasingOption.EaseInOutQuart);
        // Caps the visible range at the 120 points built in setupData.
        chart.setVisibleXRangeMaximum(120);
        if(Main2Activity.isCryptoTheme) {
            chart.setMarkerColors(getColor2(R.color.bid_ask_dec), getColor2(R.color.bid_ask_inc), getColor2(R.color.price_chart), getColor2(R.color.sl_chart), getColor2(R.color.tp_chart));
        }
    }


    private void setupData() {
        ArrayList<String> xVals = new ArrayList<>();
        // One empty x label per point, 120 in all.
        for(int i=0;i<120;i++) xVals.add("");
        ArrayList<Entry> citizens = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            // Arrays shorter than 120 are padded with their last value. With 100 bids, points 100
            // to 119 repeat bidValues[99]. An empty array throws, and entries past 119 are
            // ignored.
            if(i>=bidValues.length) {
                citizens.add(new Entry((float) bidValues[bidValues.length - 1], i));
            } else citizens.add(new Entry((float) bidValues[i], i));
        }
        LineDataSet set1 = new LineDataSet(citizens, "");
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.setColor(Main2Activity.isCryptoTheme? getColor2(R.color.bid_ask_dec) : Color.rgb(229, 57, 53));
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setDrawValues(false);
        set1.setDrawCircleHole(false);

        ArrayList<Entry> valueSet = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            if(i>=askValues.length) {
                valueSet.add(new Entry((float) askValues[askValues.length - 1], i));
            } else valueSet.add(new Entry((float) askValues[i], i));
        }
        LineDataSet set2 = new LineDataSet(valueSet, "");
        set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set2.setColor(Main2Activity.isCryptoTheme? getColor2(R.color.bid_ask_inc) : ColorTemplate.getHoloBlue());
        set2.setDrawCircles(false);
        set2.setLineWidth(2f);
        set2.setFillAlpha(65);
        set2.setFillColor(ColorTemplate.getHoloBlue());
        set2.setDrawValues(false);
        set2.setDrawCircleHole(false);

        dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);
        // Only non-zero levels get a line, so a level of exactly 0 is never drawn.
        if(price!=0)  {
            priceDataSet = createDataSet(price, Main2Activity.isCryptoTheme? getColor2(R.color.price_chart) : Color.rgb(66, 66, 66));
            dataSets.add(priceDataSet);
        }
        if(stopLoss!=0)  dataSets.add(createDataSet(stopLoss, Main2Activity.isCryptoTheme? getColor2(R.color.sl_chart) : Color.RED));
        if(takeProfit!=0)  dataSets.add(createDataSet(takeProfit, Main2Activity.isCryptoTheme? getColor2(R.color.tp_chart) : Color.rgb(102, 187, 106)));

        // Datasets are ordered bid, ask, then price, stop-loss and take-profit. Indices shift when
        // a level is 0.
        LineData d = new LineData(xVals, dataSets);
        d.setValueTextSize(0f);
        chart.setData (d);
        chart.setAutoScaleMinMaxEnabled (true);
    }
    public void resetChart() {
        chart.getAxisLeft();
        // Passes zeros in the same bid, ask, price, stop-loss, take-profit order that updateAxes
        // uses.
        chart.setMarkerValues(0, 0, 0, 0, 0);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        //nothing
    }

    @Override
    public void onNothingSelected() {
        //nothing
    }

    public int getColor2(int id) {
        return context.getResources().getColor(id);
    }


    float getMinBid() {
        float min = Float.MAX_VALUE;
        for(int i=0;i<bidValues.length;i++) {
            min = (float) Math.min(min, bidValues[i]);
        }
        return min;
    }
    /**
     * On an empty array the cast of Double.MAX_VALUE yields float infinity.
     */
    float getMinAsk() {
        double min = Double.MAX_VALUE;
        for(int i=0;i<askValues.length;i++) {
            min = Math.min(min, askValues[i]);
        }
        return (float) min;
    }

    void updateAxes() {
        YAxis l = chart.getAxisLeft();
        l.setStartAtZero(false);
        l.setAxisMaxValue(getMinAsk());
        l.setAxisMinValue(getMinBid());
        // When both arrays have more than one element, their last entries are read. Otherwise
        // index 0 is read, which throws on an empty array.
        if(askValues.length>1 && bidValues.length>1) chart.setMarkerValues(bidValues[bidValues.length - 1], askValues[askValues.length - 1], price, stopLoss, takeProfit);
        else chart.setMarkerValues(bidValues[0], askValues[0], price, stopLoss, takeProfit);
    }

    /** Called when the order screen pauses. Nothing here refreshes on a timer, so there is nothing to stop. */
    public void pause() {
    }

    /**
     * The arrays are stored by reference. All fields must be assigned before updateAxes and
     * setupData, which read them.
     */
    public void updateData(double[] bids, double[] asks, double price, double stopLoss, double takeProfit) {
        bidValues = bids;
        askValues = asks;
        this.price = price;
        this.stopLoss = stopLoss;
        this.takeProfit = takeProfit;
        chart.clear();
        updateAxes();
        setupData();
    }

}
