/*
 * Builds the background drawables in the constructor and sets them on the given view at once; the
 * object keeps no state, so constructing it is the whole call. Both forms use one shape builder,
 * and the selectable form puts a pressed shape and the normal shape in a state list.
 */
package com.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Gives a view a rounded background of one colour with an optional border; the selectable form
 * also shows a darker background while the view is pressed.
 */
public class CreateRoundedView {

    public CreateRoundedView(int color, int radius, int strokeWidth, int strokeColor, View view) {
        this(color, radius, strokeWidth, strokeColor, view, false);
    }

    public CreateRoundedView(int color, int radius, int strokeWidth, int strokeColor, View view, boolean selectable) {
        // A null view makes construction a no-op: nothing is built or set.
        if (view == null) {
            return;
        }
        GradientDrawable normal = shape(color, radius, strokeWidth, strokeColor);
        if (selectable) {
            StateListDrawable states = new StateListDrawable();
            // Each colour channel drops to three quarters and alpha rises to at least 0x40, so
            // even a fully transparent colour shows a press; e.g. opaque (200, 100, 40) becomes
            // (150, 75, 30).
            int pressed = Color.argb(Math.max(Color.alpha(color), 0x40),
                    Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
            states.addState(new int[]{android.R.attr.state_pressed}, shape(pressed, radius, strokeWidth, strokeColor));
            // The empty state set matches every state, so it has to come after the pressed state,
            // because the state list uses the first match.
            states.addState(new int[]{}, normal);
            view.setBackground(states);
        } else {
            view.setBackground(normal);
        }
    }

    private static GradientDrawable shape(int color, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        // A width of zero or less draws no border, and strokeColor is then ignored.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }
}
