/*
 * Clips each draw to an oval that fills the view's bounds before the image view draws, so the
 * picture is a circle only when the view is square.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose picture is clipped to a circle, as the profile pictures show.
 */
public class SelectableRoundedImageView extends AppCompatImageView {
    private final Path clip = new Path();

    public SelectableRoundedImageView(Context context) {
        super(context);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused, and reset clears the last frame's oval so a new size is not added on
        // top of the old one.
        clip.reset();
        clip.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
        // The clip is set before super.onDraw so the image is drawn inside it.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
