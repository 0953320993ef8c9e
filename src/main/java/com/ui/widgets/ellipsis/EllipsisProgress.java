/*
 * Animates three dots by reposting one runnable every 300 ms while the view is attached to a
 * window. Each run moves the lit index on by one and asks for a redraw, and onDraw paints the lit
 * dot opaque and the others faint.
 */
package com.ui.widgets.ellipsis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.goviet.passenger.R;

/**
 * Three dots that light up in turn while something loads.
 */
public class EllipsisProgress extends View {
    private static final long STEP_MS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the bright dot, 0 to 2; after 2 it wraps to 0.
     */
    private int lit;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            lit = (lit + 1) % 3;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public EllipsisProgress(Context context) {
        this(context, null);
    }

    public EllipsisProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.primary_color));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(step, STEP_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback on detach ends the loop; otherwise the runnable would keep
        // reposting itself.
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius fits the height and leaves room for three dots with gaps; e.g. 90 by 20 px
        // gives radius 10, with dots centred at x 15, 45 and 75.
        float radius = Math.min(getHeight() / 2f, getWidth() / 9f);
        for (int i = 0; i < 3; i++) {
            // Alpha 255 for the lit dot and 90 for the others.
            paint.setAlpha(i == lit ? 255 : 90);
            canvas.drawCircle(getWidth() / 2f + (i - 1) * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}
