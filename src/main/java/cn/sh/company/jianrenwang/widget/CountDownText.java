/*
 * Draws a circular countdown behind its text, in layers: a filled inner disc, a thin outline, the
 * text, then a progress arc starting at twelve o'clock. reStart records the start time and posts a
 * Runnable. Every 50 ms that Runnable turns elapsed time into a 0–100 progress, repaints, reports
 * to the listener and reposts itself until elapsed time reaches timeMillis. The setters only
 * change fields and repaint, and the ticker reads the fields on every tick. So colours, type and
 * duration can be set before or after reStart.
 */
package cn.sh.company.jianrenwang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

// Circular countdown around a "跳过" label; COUNT runs progress 0→100 over timeMillis.
public class CountDownText extends TextView {

    public enum ProgressType {COUNT, COUNT_BACK}

    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);
    }

    private static final int TICK_MILLIS = 50;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int outLineColor = Color.BLACK;
    private int inCircleColor = Color.TRANSPARENT;
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 8;
    private ProgressType progressType = ProgressType.COUNT;
    private long timeMillis = 3000;
    private long startTime;
    private int progress;
    private int listenerWhat;
    private OnCountdownProgressListener listener;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Elapsed share in percent, capped at 100. With timeMillis 3000, 750 ms gives 25, so
            // COUNT shows 25 and COUNT_BACK shows 75.
            int passed = (int) Math.min(100, (SystemClock.uptimeMillis() - startTime) * 100 / timeMillis);
            progress = progressType == ProgressType.COUNT ? passed : 100 - passed;
            invalidate();
            if (listener != null) {
                listener.onProgress(listenerWhat, progress);
            }
            // The last tick, at 100, still repaints and notifies, then the chain stops.
            if (passed < 100) {
                postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public CountDownText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(getText())) {
            setText("跳过");
        }
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    public void setProgressType(ProgressType type) {
        progressType = type;
        // Resets the arc to the type's starting point: empty for COUNT, full for COUNT_BACK.
        progress = type == ProgressType.COUNT ? 0 : 100;
        invalidate();
    }

    public void setTimeMillis(long millis) {
        timeMillis = millis;
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        listenerWhat = what;
        this.listener = listener;
    }

    public void reStart() {
        // Dropping a pending tick first keeps only one chain of ticks running.
        removeCallbacks(ticker);
        startTime = SystemClock.uptimeMillis();
        post(ticker);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticker so no posts or listener calls outlive the view.
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(inCircleColor);
        canvas.drawCircle(cx, cy, radius - progressLineWidth, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(outLineColor);
        // Radius minus 1 keeps the 2 px stroke, which is centred on the circle, inside the view.
        canvas.drawCircle(cx, cy, radius - 1, mPaint);
        // Text drawn here sits over the two circles and under the progress arc.
        super.onDraw(canvas);
        float inset = progressLineWidth / 2f;
        // Insetting by half the line width keeps the arc's stroke inside the view. A 100x80 view
        // gives radius 40, and with width 8 the rect runs from 14,4 to 86,76.
        mArcRect.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
        mPaint.setStrokeWidth(progressLineWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(progressColor);
        // The sweep is 3.6 degrees per point, so progress 25 draws a quarter arc clockwise from
        // the top.
        canvas.drawArc(mArcRect, -90, 360 * progress / 100f, false, mPaint);
    }
}
