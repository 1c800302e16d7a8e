// Stand-in for MPAndroidChart's CandleStickChart, written for this project: draws each CandleEntry
// as a high-low shadow and an open-close body.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;

/**
 * Draws each candle up to the animated phase as a high-low shadow line, then an open-close body
 * coloured and styled by direction; equal open and close gives a flat tick in shadow colour.
 */
public class CandleStickChart extends BarLineChartBase<CandleData> {

    public CandleStickChart(Context context) {
        super(context);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandleStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float slot = slotWidth();
        for (CandleDataSet set : data.getDataSets()) {
            int last = (int) Math.ceil(set.getEntryCount() * phaseX);
            for (int i = 0; i < last; i++) {
                CandleEntry e = set.getYVals().get(i);
                float x = xPixel(e.getXIndex());
                float open = yPixel(e.getOpen(), set.getAxisDependency());
                float close = yPixel(e.getClose(), set.getAxisDependency());
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(set.getShadowWidth() * density);
                paint.setColor(set.getShadowColor());
                canvas.drawLine(x, yPixel(e.getHigh(), set.getAxisDependency()), x, yPixel(e.getLow(), set.getAxisDependency()), paint);
                float half = slot * (0.5f - set.getBarSpace());
                if (e.getClose() == e.getOpen()) {
                    canvas.drawLine(x - half, open, x + half, open, paint);
                    continue;
                }
                boolean rising = e.getClose() > e.getOpen();
                paint.setColor(rising ? set.getIncreasingColor() : set.getDecreasingColor());
                paint.setStyle(rising ? set.getIncreasingPaintStyle() : set.getDecreasingPaintStyle());
                paint.setStrokeWidth(density);
                canvas.drawRect(x - half, Math.min(open, close), x + half, Math.max(open, close), paint);
            }
        }
    }
}
