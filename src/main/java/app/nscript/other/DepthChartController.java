package app.nscript.other;

import android.content.Context;
import android.graphics.Color;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;

import com.github.mikephil.charting.charts.LineChart;

import d.b.a.a.a.b_2;
import d.b.a.a.c.g_2;
import d.b.a.a.d.i;
import d.b.a.a.d.k;
import d.b.a.a.d.l;
import d.b.a.a.d.m;
import d.b.a.a.f.c_2;
import d.b.a.a.h.d_2;
import d.b.a.a.j.a_2;

import java.util.ArrayList;

/**
 * Drives a 120-point LineChart with bid and ask series, plus optional price, stop-loss and
 * take-profit lines. The two d_2 callbacks are empty.
 */
public class DepthChartController implements d_2 {

    Context context;
    LineChart chart;
    m priceDataSet = null;
    ArrayList<m> dataSets;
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
    private m createDataSet (double value, int color) {
        ArrayList<k> valueSet = new ArrayList<>();
        int i = 0;
        for (;i < 120;i++) {
            valueSet.add(new k((float) value, i));
        }
        m set1 = new m(valueSet, "");
        set1.A(g_2.a_2.RIGHT);
        set1.B(color);
        set1.e0(false);
        set1.S(2f);
        set1.Q(65);
        set1.R(a_2.a());
        set1.D(false);
        set1.d0(false);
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

        d.b.a.a.c.d_2 llXAxis = new d.b.a.a.c.d_2(10f, "Index 10");
        llXAxis.k(5f);
        llXAxis.j(d.b.a.a.c.d_2.a_2.RIGHT_BOTTOM);
        llXAxis.l(10f);

        chart.getXAxis().g(false);
        chart.getAxisLeft().g(false);
        g_2 rightAxis = chart.getAxisRight();
        rightAxis.s();
        rightAxis.R(false);
        rightAxis.u(true);
        rightAxis.h(10f, 10f, 0f);
        rightAxis.v(true);
        rightAxis.t(false);

        updateAxes();
        setupData();
        chart.getLegend().g(false);
        chart.g(500, b_2.c_2.EaseInOutQuart);
        // Caps the visible range at the 120 points built in setupData.
        chart.setVisibleXRangeMaximum(120);
        if(Main2Activity.isCryptoTheme) {
            chart.N(getColor2(R.color.bid_ask_dec), getColor2(R.color.bid_ask_inc), getColor2(R.color.price_chart), getColor2(R.color.sl_chart), getColor2(R.color.tp_chart));
        }
    }


    private void setupData() {
        ArrayList<String> xVals = new ArrayList<>();
        // One empty x label per point, 120 in all.
        for(int i=0;i<120;i++) xVals.add("");
        ArrayList<k> citizens = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            // Arrays shorter than 120 are padded with their last value. With 100 bids, points 100
            // to 119 repeat bidValues[99]. An empty array throws, and entries past 119 are
            // ignored.
            if(i>=bidValues.length) {
                citizens.add(new k ((float) bidValues[bidValues.length - 1], i));
            } else citizens.add(new k ((float) bidValues[i], i));
        }
        m set1 = new m (citizens, "");
        set1.A (g_2.a_2.RIGHT);
        set1.B (Main2Activity.isCryptoTheme? getColor2(R.color.bid_ask_dec) : Color.rgb(229, 57, 53));
        set1.e0 (false);
        set1.S(2f);
        set1.Q(65);
        set1.R(a_2.a());
        set1.D (false);
        set1.d0 (false);

        ArrayList<k> valueSet = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            if(i>=askValues.length) {
                valueSet.add(new k ((float) askValues[askValues.length - 1], i));
            } else valueSet.add(new k ((float) askValues[i], i));
        }
        m set2 = new m (valueSet, "");
        set2.A (g_2.a_2.RIGHT);
        set2.B (Main2Activity.isCryptoTheme? getColor2(R.color.bid_ask_inc) : a_2.a());
        set2.e0 (false);
        set2.S(2f);
        set2.Q(65);
        set2.R(a_2.a());
        set2.D (false);
        set2.d0 (false);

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
        i<m> d = new l(xVals, dataSets);
        d.A (0f);
        chart.setData (d);
        chart.setAutoScaleMinMaxEnabled (true);
    }
    public void resetChart() {
        chart.getAxisLeft();
        // Passes zeros in the same bid, ask, price, stop-loss, take-profit order that updateAxes
        // uses.
        chart.O(0, 0, 0, 0, 0);
    }

    @Override
    public void b(k e, int dataSetIndex, c_2 h) {
        //nothing
    }

    @Override
    public void a() {
        //nothing
    }

    public int getColor2(int id) {
        return context.getResources().getColor(id);
    }


    float getMinBid() {
        float min = 0;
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
        g_2 l = chart.getAxisLeft();
        l.R(false);
        l.O(getMinAsk());
        l.P(getMinBid());
        // When both arrays have more than one element, index 119 is read, so they then need at
        // least 120 entries. Otherwise index 0 is read, which throws on an empty array.
        if(askValues.length>1 && bidValues.length>1) chart.O(bidValues[119], askValues[119], price, stopLoss, takeProfit);
        else chart.O(bidValues[0], askValues[0], price, stopLoss, takeProfit);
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
        chart.j();
        updateAxes();
        setupData();
    }

}
