/*
 * Keeps the bid and ask arrays and the price, stop-loss and take-profit values as fields. It turns
 * them into 120-point LineDataSets on the right axis. The constructor configures the chart once,
 * and updateData later swaps in new values, clears the chart and rebuilds axes and data in that
 * same order. Marker values are pushed to the chart in bid, ask, price, stop-loss, take-profit
 * order.
 */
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
    /**
     * Set only when setupData draws a price line; otherwise it keeps its previous value.
     */
    LineDataSet priceDataSet = null;
    ArrayList<LineDataSet> dataSets;
    /**
     * Zero means "not set" for each of these, and setupData draws no line for a zero value.
     */
    double price=0, stopLoss = 0, takeProfit = 0;
    double[] bidValues, askValues;


    /**
     * Both arrays must be non-empty, because configureChart reads element 0 or the last element
     * straight away.
     */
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
            // The old MPAndroidChart Entry form takes the y value first and the x index second.
            valueSet.add(new Entry((float) value, i));
        }
        LineDataSet dataSet = new LineDataSet(valueSet, "");
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        dataSet.setColor(color);
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(2f);
        dataSet.setFillAlpha(65);
        dataSet.setFillColor(ColorTemplate.getHoloBlue());
        dataSet.setDrawValues(false);
        dataSet.setDrawCircleHole(false);
        return dataSet;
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
        if(Main2Activity.isCryptoTheme){
            chart.setBackgroundColor(getColor(R.color.transparent));
        }
        else {
            chart.setBackgroundColor(Color.WHITE);
        }

        LimitLine llXAxis = new LimitLine(10f, "Index 10");
        llXAxis.setLineWidth(5f);
        llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        llXAxis.setTextSize(10f);

        // Only the right axis stays visible, and every data set binds to it.
        chart.getXAxis().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.setStartAtZero(false);
        rightAxis.setDrawGridLines(true);
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setDrawLimitLinesBehindData(true);
        rightAxis.setDrawAxisLine(false);

        // updateAxes runs before setupData, so the marker values already match the arrays when the
        // data is drawn.
        updateAxes();
        setupData();
        chart.getLegend().setEnabled(false);
        chart.animateX(500, Easing.EasingOption.EaseInOutQuart);
        chart.setVisibleXRangeMaximum(120);
        // In the crypto theme these colours follow the same order as the values given to
        // setMarkerValues.
        if(Main2Activity.isCryptoTheme) {
            chart.setMarkerColors(getColor(R.color.bid_ask_dec), getColor(R.color.bid_ask_inc), getColor(R.color.price_chart), getColor(R.color.sl_chart), getColor(R.color.tp_chart));
        }
    }


    /**
     * Builds exactly 120 points per series. Shorter arrays are padded with their last element:
     * with 100 bids, indices 100 to 119 all repeat bidValues[99]. Elements past 120 are ignored,
     * and an empty array throws at index -1.
     */
    private void setupData() {
        ArrayList<String> xVals = new ArrayList<>();
        for(int i=0;i<120;i++) xVals.add("");
        ArrayList<Entry> bidEntries = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            if(i>=bidValues.length) {
                bidEntries.add(new Entry((float) bidValues[bidValues.length - 1], i));
            } else bidEntries.add(new Entry((float) bidValues[i], i));
        }
        LineDataSet bidSet = new LineDataSet(bidEntries, "");
        bidSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        bidSet.setColor(Main2Activity.isCryptoTheme? getColor(R.color.bid_ask_dec) : Color.rgb(229, 57, 53));
        bidSet.setDrawCircles(false);
        bidSet.setLineWidth(2f);
        bidSet.setFillAlpha(65);
        bidSet.setFillColor(ColorTemplate.getHoloBlue());
        bidSet.setDrawValues(false);
        bidSet.setDrawCircleHole(false);

        ArrayList<Entry> askEntries = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            if(i>=askValues.length) {
                askEntries.add(new Entry((float) askValues[askValues.length - 1], i));
            } else askEntries.add(new Entry((float) askValues[i], i));
        }
        LineDataSet askSet = new LineDataSet(askEntries, "");
        askSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        askSet.setColor(Main2Activity.isCryptoTheme? getColor(R.color.bid_ask_inc) : ColorTemplate.getHoloBlue());
        askSet.setDrawCircles(false);
        askSet.setLineWidth(2f);
        askSet.setFillAlpha(65);
        askSet.setFillColor(ColorTemplate.getHoloBlue());
        askSet.setDrawValues(false);
        askSet.setDrawCircleHole(false);

        // Bid and ask are always indices 0 and 1. The optional lines are appended after them, so
        // their indices shift with whichever of price, stop-loss and take-profit are non-zero.
        dataSets = new ArrayList<>();
        dataSets.add(bidSet);
        dataSets.add(askSet);
        if(price!=0)  {
            priceDataSet = createDataSet(price, Main2Activity.isCryptoTheme? getColor(R.color.price_chart) : Color.rgb(66, 66, 66));
            dataSets.add(priceDataSet);
        }
        if(stopLoss!=0)  dataSets.add(createDataSet(stopLoss, Main2Activity.isCryptoTheme? getColor(R.color.sl_chart) : Color.RED));
        if(takeProfit!=0)  dataSets.add(createDataSet(takeProfit, Main2Activity.isCryptoTheme? getColor(R.color.tp_chart) : Color.rgb(102, 187, 106)));

        // The x labels are 120 empty strings, matching the point count, so no axis text appears.
        LineData lineData = new LineData(xVals, dataSets);
        lineData.setValueTextSize(0f);
        chart.setData (lineData);
        // Lets the right axis rescale to the visible data instead of starting at zero.
        chart.setAutoScaleMinMaxEnabled (true);
    }
    public void resetChart() {
        chart.getAxisLeft();
        // Sets all five marker values to zero without touching the drawn data.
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

    public int getColor(int id) {
        return context.getResources().getColor(id);
    }


    /**
     * Returns Float.MAX_VALUE for an empty array. Each comparison narrows to float, so very close
     * doubles can compare as equal.
     */
    float getMinBid() {
        float min = Float.MAX_VALUE;
        for(int i=0;i<bidValues.length;i++) {
            min = (float) Math.min(min, bidValues[i]);
        }
        return min;
    }
    /**
     * Keeps the minimum in double and narrows it once at the end; an empty array gives
     * Double.MAX_VALUE cast to float.
     */
    float getMinAsk() {
        double min = Double.MAX_VALUE;
        for(int i=0;i<askValues.length;i++) {
            min = Math.min(min, askValues[i]);
        }
        return (float) min;
    }

    /**
     * Sets the hidden left axis range to run from the lowest bid to the lowest ask.
     */
    void updateAxes() {
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.setAxisMaxValue(getMinAsk());
        leftAxis.setAxisMinValue(getMinBid());
        // When both arrays have more than one element, their last entries are read. Otherwise
        // index 0 is read, which throws on an empty array.
        if(askValues.length>1 && bidValues.length>1) chart.setMarkerValues(bidValues[bidValues.length - 1], askValues[askValues.length - 1], price, stopLoss, takeProfit);
        else chart.setMarkerValues(bidValues[0], askValues[0], price, stopLoss, takeProfit);
    }

    /** Called when the order screen pauses. Nothing here refreshes on a timer, so there is nothing to stop. */
    public void pause() {
    }

    /**
     * Stores the caller's arrays without copying them. The fields are assigned before clear,
     * updateAxes and setupData run, because all three steps read them.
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
