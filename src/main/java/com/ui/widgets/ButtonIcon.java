/*
 * Builds its icon and label children in code, icon first, so the icon sits above the text, then
 * fills both from the layout's styled attributes when any are given. Created without attributes,
 * both stay empty.
 */
package com.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.goviet.passenger.R;

/**
 * A launcher button: an icon above a short label, set in the layout with app:buttonIconSrc and
 * app:buttonIconText. The whole view takes the click.
 */
public class ButtonIcon extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public ButtonIcon(Context context) {
        this(context, null);
    }

    public ButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The parent is clickable and focusable, so a tap on the icon or the text counts as a
        // click on the whole button.
        setClickable(true);
        setFocusable(true);

        // The icon is a square the size of the spacing_40dp dimension, scaled to fit inside it
        // without cropping.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.spacing_40dp);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Long labels wrap, up to two lines.
        textView.setMaxLines(2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap between icon and label is half of the spacing_8dp dimension.
        textParams.topMargin = getResources().getDimensionPixelSize(R.dimen.spacing_8dp) / 2;
        addView(textView, textParams);

        if (attrs != null) {
            // A missing attribute gives null, which leaves that icon or text empty; the array is
            // recycled after reading, as the styled-attributes API requires.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonIcon);
            iconView.setImageDrawable(a.getDrawable(R.styleable.ButtonIcon_buttonIconSrc));
            textView.setText(a.getText(R.styleable.ButtonIcon_buttonIconText));
            a.recycle();
        }
    }
}
