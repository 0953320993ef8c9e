// Stand-in for the NotificationBadge view (com.nex3z:notification-badge is not served here): a
// round coloured background with a centred count text on top.
package com.nex3z.notificationbadge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class NotificationBadge extends FrameLayout {
    /** Counts above this show as "99+". */
    private static final int MAX_NUMBER = 99;

    private final ImageView background;
    private final TextView textView;

    public NotificationBadge(Context context) {
        this(context, null);
    }

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.RED);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        background.setImageDrawable(circle);
        addView(background, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Shows the count, or hides the badge when it is 0 or less. */
    public void setNumber(int number) {
        if (number <= 0) {
            textView.setText("");
            setVisibility(INVISIBLE);
        } else {
            textView.setText(number > MAX_NUMBER ? MAX_NUMBER + "+" : String.valueOf(number));
            setVisibility(VISIBLE);
        }
    }

    /** Replaces the badge's text; the badge's visibility stays as it is. */
    public void setText(String text) {
        textView.setText(text);
    }

    public Drawable getBadgeBackgroundDrawable() {
        return background.getDrawable();
    }

    public TextView getTextView() {
        return textView;
    }
}
