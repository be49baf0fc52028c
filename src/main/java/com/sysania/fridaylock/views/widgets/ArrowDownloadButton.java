/*
 * Draws a ring with either a down arrow or a progress arc. startLoading, setProgress and reset
 * only change fields and call invalidate, and onDraw reads idle and progress to choose what to
 * draw. startLoading keeps the old progress, so only reset brings it back to 0.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.sysania.fridaylock.R;

/**
 * Round download button. Idle it shows a down arrow; from startLoading until reset it is busy and
 * draws the progress (0..100) as an arc.
 */
public class ArrowDownloadButton extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Path arrow = new Path();
    private boolean idle = true;
    private int progress;

    public ArrowDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels: on a screen of density 2 the strokes are 8 px wide.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.light_grey));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.fw_color_green));
    }

    public void startLoading() {
        idle = false;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped: 150 is stored as 100 and -5 as 0. Progress may be set while idle, but it only
        // shows once startLoading has run.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public boolean isIdle() {
        return idle;
    }

    public void reset() {
        idle = true;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset is the full stroke width, and a stroke reaches half its width beyond the path,
        // so the ring stays clear of the view's edge.
        float inset = ringPaint.getStrokeWidth();
        // The shorter side sets the size, so in a view that is not square the square sits at the
        // top left.
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawOval(bounds, ringPaint);
        if (idle) {
            // Example for size 100: c is 50 and a is 20. The shaft runs from (50,30) to (50,70),
            // and the head runs from (40,60) through (50,70) to (60,60).
            float c = size / 2;
            float a = size / 5;
            arrow.reset();
            arrow.moveTo(c, c - a);
            arrow.lineTo(c, c + a);
            arrow.moveTo(c - a / 2, c + a / 2);
            arrow.lineTo(c, c + a);
            arrow.lineTo(c + a / 2, c + a / 2);
            canvas.drawPath(arrow, progressPaint);
        } else {
            // Starts at 12 o'clock (-90 degrees) and sweeps clockwise: progress 25 gives 90
            // degrees. With useCenter false, no wedge lines are drawn.
            canvas.drawArc(bounds, -90, 360f * progress / 100, false, progressPaint);
        }
    }
}
