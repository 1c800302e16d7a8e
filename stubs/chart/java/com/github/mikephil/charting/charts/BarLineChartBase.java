// Stand-in for MPAndroidChart's BarLineChartBase, written for this project: a View that keeps a
// chart's data, axes, legend and listeners and draws the grid, the axis labels and (through the
// subclass) the data, scaled to the view. Dragging scrolls it sideways; a tap selects a value.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T data;
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis(AxisDependency.LEFT);
    protected final YAxis axisRight = new YAxis(AxisDependency.RIGHT);
    protected final Legend legend = new Legend();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected String description = "Description";
    protected String noDataTextDescription;
    /**
     * scaleEnabled and pinchZoom are only stored in this stub, which has no pinch or double-tap
     * zoom. MPAndroidChart scales the chart with these gestures when they are on.
     */
    protected boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom = false;
    /**
     * autoScaleMinMaxEnabled is only stored: range() always spans all the data. MPAndroidChart
     * instead fits the y axis to the visible x range when this is on.
     */
    protected boolean drawGridBackground = true, highlightPerDragEnabled = true, autoScaleMinMaxEnabled = false;
    /**
     * The deceleration settings are only stored, so a drag here stops as soon as the finger lifts.
     * MPAndroidChart lets the chart glide on, slowed by the friction coefficient.
     */
    protected boolean dragDecelerationEnabled = true;
    protected float dragDecelerationFrictionCoef = 0.9f;
    protected float visibleXRangeMaximum = Float.NaN;
    protected OnChartValueSelectedListener selectionListener;
    protected OnChartGestureListener gestureListener;
    /** Share of the values drawn, 0 to 1 (animateX runs it up). */
    protected float phaseX = 1f;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float contentLeft, contentTop, contentRight, contentBottom;
    private float lastTouchX, lastTouchY;
    private boolean moved;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        viewPortHandler.setTransX(0f);
        applyVisibleRange();
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data; the chart then shows its no-data text. */
    public void clear() {
        data = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(AxisDependency dependency) {
        return dependency == AxisDependency.LEFT ? axisLeft : axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public String getDescription() {
        return description;
    }

    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public String getNoDataTextDescription() {
        return noDataTextDescription;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return highlightPerDragEnabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.autoScaleMinMaxEnabled = enabled;
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return autoScaleMinMaxEnabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        this.dragDecelerationEnabled = enabled;
    }

    public boolean isDragDecelerationEnabled() {
        return dragDecelerationEnabled;
    }

    /** 0 stops a drag at once; up to 0.999 lets it glide on. */
    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    public float getDragDecelerationFrictionCoef() {
        return dragDecelerationFrictionCoef;
    }

    /** Shows at most range x values at once: more are zoomed in on and scrolled by dragging. */
    public void setVisibleXRangeMaximum(float range) {
        this.visibleXRangeMaximum = range;
        applyVisibleRange();
        invalidate();
    }

    public float getVisibleXRangeMaximum() {
        return visibleXRangeMaximum;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return selectionListener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        this.gestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return gestureListener;
    }

    /** Draws the values in from left to right over durationMillis. */
    public void animateX(int durationMillis, final Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                phaseX = easing != null ? easing.apply(t) : t;
                invalidate();
            }
        });
        animator.start();
    }

    /** x slots: the x labels, or more when entries lie past them. */
    protected int getXSlotCount() {
        int count = data.getXValCount();
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getYVals()) count = Math.max(count, e.getXIndex() + 1);
        }
        return Math.max(1, count);
    }

    private void applyVisibleRange() {
        if (data == null || Float.isNaN(visibleXRangeMaximum) || visibleXRangeMaximum <= 0) return;
        viewPortHandler.setScaleX(getXSlotCount() / visibleXRangeMaximum);
    }

    /** Width of one x slot in pixels, zoom included. */
    protected float slotWidth() {
        return viewPortHandler.contentWidth() * viewPortHandler.getScaleX() / getXSlotCount();
    }

    /** Pixel x of the middle of slot xIndex. */
    protected float xPixel(float xIndex) {
        return contentLeft + viewPortHandler.getTransX() + (xIndex + 0.5f) * slotWidth();
    }

    /** The value range {min, max} of one axis: its fixed ends, or those of its data sets. */
    protected float[] range(AxisDependency dependency) {
        YAxis axis = getAxis(dependency);
        float min = Float.NaN, max = Float.NaN;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getAxisDependency() != dependency || set.getEntryCount() == 0) continue;
            min = Float.isNaN(min) ? set.getYMin() : Math.min(min, set.getYMin());
            max = Float.isNaN(max) ? set.getYMax() : Math.max(max, set.getYMax());
        }
        if (Float.isNaN(min)) {
            min = data.getYMin();
            max = data.getYMax();
        }
        if (!Float.isNaN(axis.getAxisMinValue())) min = axis.getAxisMinValue();
        if (!Float.isNaN(axis.getAxisMaxValue())) max = axis.getAxisMaxValue();
        if (axis.isStartAtZeroEnabled()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (max <= min) {
            float pad = min == 0 ? 1f : Math.abs(min) * 0.01f;
            min -= pad;
            max += pad;
        }
        return new float[]{min, max};
    }

    /** Pixel y of value on the given axis. */
    protected float yPixel(float value, AxisDependency dependency) {
        float[] r = range(dependency);
        return contentBottom - (value - r[0]) / (r[1] - r[0]) * (contentBottom - contentTop);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutContent(w, h);
    }

    private void layoutContent(int w, int h) {
        float density = getResources().getDisplayMetrics().density;
        float margin = 8 * density;
        boolean bottomText = xAxis.isEnabled() || (description != null && !description.isEmpty());
        contentLeft = axisLeft.isEnabled() ? labelRoom(axisLeft, density) : margin;
        contentRight = w - (axisRight.isEnabled() ? labelRoom(axisRight, density) : margin);
        contentTop = margin;
        contentBottom = h - (bottomText ? 2 * margin + 10 * density : margin);
        viewPortHandler.setChartDimens(Math.max(0f, contentRight - contentLeft), Math.max(0f, contentBottom - contentTop));
    }

    /** Width the labels of axis take beside the content. */
    private float labelRoom(YAxis axis, float density) {
        if (data == null || data.getYValCount() == 0) return 50 * density;
        float[] r = range(axis.getAxisDependency());
        textPaint.setTextSize(axis.getTextSize() * density);
        return Math.max(textPaint.measureText(axis.formatLabel(r[0])), textPaint.measureText(axis.formatLabel(r[1]))) + 8 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutContent(getWidth(), getHeight());
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * density);
        if (data == null || data.getYValCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            if (noDataTextDescription != null && !noDataTextDescription.isEmpty())
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + 14 * density, textPaint);
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentLeft, contentTop, contentRight, contentBottom, paint);
        }
        drawYAxis(canvas, axisLeft, density);
        drawYAxis(canvas, axisRight, density);
        drawXAxis(canvas, density);
        canvas.save();
        canvas.clipRect(contentLeft, contentTop, contentRight, contentBottom);
        drawData(canvas);
        canvas.restore();
        if (description != null && !description.isEmpty()) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 4 * density, getHeight() - 4 * density, textPaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float density) {
        if (!axis.isEnabled()) return;
        float[] r = range(axis.getAxisDependency());
        boolean left = axis.getAxisDependency() == AxisDependency.LEFT;
        float edge = left ? contentLeft : contentRight;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        textPaint.setTextSize(axis.getTextSize() * density);
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = r[0] + (r[1] - r[0]) * i / (count - 1);
            float y = yPixel(value, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setPathEffect(axis.getGridDashPathEffect());
                canvas.drawLine(contentLeft, y, contentRight, y, paint);
                paint.setPathEffect(null);
            }
            canvas.drawText(axis.formatLabel(value), edge + (left ? -4 : 4) * density, y + 4 * density, textPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(edge, contentTop, edge, contentBottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas, float density) {
        if (!xAxis.isEnabled()) return;
        int slots = getXSlotCount();
        int step = xAxis.getLabelsToSkip() >= 0 ? xAxis.getLabelsToSkip() + 1 : Math.max(1, slots / 5);
        float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? contentTop : contentBottom;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        textPaint.setTextSize(xAxis.getTextSize() * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < slots; i += step) {
            float x = xPixel(i);
            if (x < contentLeft || x > contentRight) continue;
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setPathEffect(xAxis.getGridDashPathEffect());
                canvas.drawLine(x, contentTop, x, contentBottom, paint);
                paint.setPathEffect(null);
            }
            if (i < data.getXValCount())
                canvas.drawText(data.getXVals().get(i), x, contentBottom + 14 * density, textPaint);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(contentLeft, y, contentRight, y, paint);
        }
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dX = event.getX() - lastTouchX, dY = event.getY() - lastTouchY;
                if (!dragEnabled || (!moved && Math.abs(dX) < 8)) return true;
                moved = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                viewPortHandler.setTransX(viewPortHandler.getTransX() + dX);
                if (gestureListener != null) gestureListener.onChartTranslate(event, dX, dY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (gestureListener != null) gestureListener.onChartSingleTapped(event);
                    selectValueAt(event.getX());
                }
                return true;
            default:
                return true;
        }
    }

    /** Tells the selection listener which value of the first data set lies under pixel x. */
    private void selectValueAt(float x) {
        if (selectionListener == null) return;
        int xIndex = (int) Math.floor((x - contentLeft - viewPortHandler.getTransX()) / slotWidth());
        // Only the first data set and the exact slot under the finger are looked at here.
        // MPAndroidChart picks the closest value across all data sets.
        Entry e = data.isHighlightEnabled() && data.getDataSetCount() > 0
                ? data.getDataSetByIndex(0).getEntryForXIndex(xIndex) : null;
        if (e != null) selectionListener.onValueSelected(e, 0, new Highlight(xIndex, 0));
        else selectionListener.onNothingSelected();
    }
}
