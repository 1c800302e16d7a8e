/*
 * Custom view that paints a row of small filled dots across its width, vertically centred with a
 * 5-pixel offset. It uses the bg_line_dot colour resource until setColor supplies another colour
 * and forces a redraw.
 */
package app.nscript.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.imctrades.com.R;

public class DotView extends View {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Context context;
    boolean colorSet = false;
    int color;


    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorSet ? color : context.getResources().getColor(R.color.bg_line_dot));
        paint.setAntiAlias(true);
        // Dots start at x=13 and step 8 px while x stays below width-10; for a width of 50 this
        // gives dots at 13, 21, 29 and 37.
        int x = 13;
        while ((getWidth() - 10) > x) {
            canvas.drawCircle(x, getHeight() / 2 + 5, 2f, paint);
            x = x + 8;
        }
    }

    /**
     * invalidate() schedules onDraw so the new colour appears.
     */
    public void setColor(int i) {
        colorSet = true;
        color = i;
        invalidate();
    }
}
