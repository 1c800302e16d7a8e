// Stand-in for MPAndroidChart's LineChart, written for this project: draws each LineDataSet as a
// polyline, plus labelled price markers (bid, ask, price, stop loss, take profit) at the right edge.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

public class LineChart extends BarLineChartBase<LineData> {

    /** Marker colours and values in the order bid, ask, price, stop loss, take profit; value 0: no marker. */
    private final int[] markerColors = {Color.rgb(229, 57, 53), ColorTemplate.getHoloBlue(),
            Color.rgb(66, 66, 66), Color.RED, Color.rgb(102, 187, 106)};
    private final double[] markerValues = new double[5];

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Colours of the bid, ask, price, stop-loss and take-profit markers. */
    public void setMarkerColors(int bid, int ask, int price, int stopLoss, int takeProfit) {
        int[] colors = {bid, ask, price, stopLoss, takeProfit};
        System.arraycopy(colors, 0, markerColors, 0, 5);
        invalidate();
    }

    public int[] getMarkerColors() {
        return markerColors.clone();
    }

    /** Values the bid, ask, price, stop-loss and take-profit markers show; 0 hides a marker. */
    public void setMarkerValues(double bid, double ask, double price, double stopLoss, double takeProfit) {
        double[] values = {bid, ask, price, stopLoss, takeProfit};
        System.arraycopy(values, 0, markerValues, 0, 5);
        invalidate();
    }

    public double[] getMarkerValues() {
        return markerValues.clone();
    }

    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            int last = (int) Math.ceil(set.getEntryCount() * phaseX);
            Path path = new Path();
            for (int i = 0; i < last; i++) {
                Entry e = set.getYVals().get(i);
                float x = xPixel(e.getXIndex()), y = yPixel(e.getVal(), set.getAxisDependency());
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < 5; i++) {
            if (markerValues[i] == 0) continue;
            String text = String.valueOf(markerValues[i]);
            float y = yPixel((float) markerValues[i], AxisDependency.RIGHT);
            float w = textPaint.measureText(text) + 8 * density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(markerColors[i]);
            canvas.drawRect(contentRight - w, y - 8 * density, contentRight, y + 6 * density, paint);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(text, contentRight - 4 * density, y + 3 * density, textPaint);
        }
    }
}
