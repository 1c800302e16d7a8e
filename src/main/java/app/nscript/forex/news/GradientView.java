package app.nscript.forex.news;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain colour picker. By itself it shows the hues from left to right, fading to white from
 * top to bottom, and a touch picks the colour under the finger. Linked with
 * setBrightnessGradientView, the other view becomes its brightness bar: it shows the picked
 * colour from black (left) to full (right), and a touch there picks the brightness. Each view
 * reports its colour to its listener when it changes; the brightness bar's colour is the final
 * one (hue, saturation and brightness).
 */
public class GradientView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(GradientView view, int color);
    }

    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
            0xFFFF00FF, 0xFFFF0000};

    // hsv[0] hue 0..360, hsv[1] saturation 0..1, hsv[2] brightness 0..1
    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GradientView brightnessView;
    private GradientView hueView;
    private OnColorChangedListener listener;

    public GradientView(Context context) {
        super(context);
        init();
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GradientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    /**
     * Makes view this picker's brightness bar and gives it the current colour.
     */
    public void setBrightnessGradientView(GradientView view) {
        brightnessView = view;
        if (view != null) {
            view.hueView = this;
            view.hsv[0] = hsv[0];
            view.hsv[1] = hsv[1];
            view.invalidate();
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows color: its hue and saturation here, its brightness on the linked bar.
     */
    public void setColor(int color) {
        float[] picked = new float[3];
        Color.colorToHSV(color, picked);
        if (hueView != null) {
            // A brightness bar set directly takes the whole colour.
            hsv[0] = picked[0];
            hsv[1] = picked[1];
            setBrightness(picked[2]);
            return;
        }
        hsv[0] = picked[0];
        hsv[1] = picked[1];
        hsv[2] = brightnessView == null ? picked[2] : 1f;
        invalidate();
        notifyColor();
        if (brightnessView != null) {
            brightnessView.hsv[0] = picked[0];
            brightnessView.hsv[1] = picked[1];
            brightnessView.setBrightness(picked[2]);
        }
    }

    /**
     * The colour this view shows as picked.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private void setBrightness(float value) {
        hsv[2] = value;
        invalidate();
        notifyColor();
    }

    private void notifyColor() {
        if (listener != null) {
            listener.onColorChanged(this, getColor());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        if (hueView != null) {
            int full = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
            paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, full, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
            float x = hsv[2] * w;
            markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawLine(x, 0, x, h, markerPaint);
        } else {
            paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
            paint.setShader(new LinearGradient(0, 0, 0, h, 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
            float x = hsv[0] / 360f * w, y = (1f - hsv[1]) * h;
            markerPaint.setColor(Color.BLACK);
            canvas.drawCircle(x, y, 6 * getResources().getDisplayMetrics().density, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float fx = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        float fy = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        if (hueView != null) {
            setBrightness(fx);
        } else {
            hsv[0] = Math.min(fx * 360f, 359.9f);
            hsv[1] = 1f - fy;
            invalidate();
            notifyColor();
            if (brightnessView != null) {
                brightnessView.hsv[0] = hsv[0];
                brightnessView.hsv[1] = hsv[1];
                brightnessView.invalidate();
                brightnessView.notifyColor();
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
