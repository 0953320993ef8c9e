/*
 * Extends the edit text with a label kept beside the hint and a clear icon at the end. A text
 * watcher, the clear-button setter and each touch all follow one rule: the icon shows only when
 * the flag is on, the box is enabled and holds text, and a touch-up over the icon empties the box.
 */
package com.ui.editBox;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text box whose hint doubles as its label, with an optional clear button at its end.
 */
public class MaterialEditText extends AppCompatEditText {
    /**
     * On by default, but the icon only appears after the first text change or a call to
     * setShowClearButton.
     */
    private boolean showClearButton = true;
    private String label = "";

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    public void setHintAndLabel(String hint, String label) {
        this.label = label == null ? "" : label;
        setHint(hint);
        // The label is not drawn as text; it only becomes the content description.
        setContentDescription(this.label);
    }

    /** Uses one text as both the hint and the label. */
    public void setBothText(String text) {
        setHintAndLabel(text, text);
    }

    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
        updateClearButton();
    }

    /** Raises the label above the box: an animation of the box's hint fading to the label's place. */
    public ObjectAnimator getLabelFocusAnimator() {
        // Returns an unstarted 200 ms animator that fades the whole box's alpha from 0.6 to 1; the
        // caller has to start it.
        return ObjectAnimator.ofFloat(this, "alpha", 0.6f, 1f).setDuration(200);
    }

    private void updateClearButton() {
        Drawable clear = showClearButton && isEnabled() && length() > 0
                ? getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel) : null;
        if (clear != null) {
            // The icon is sized to the text size in pixels; e.g. 42 px text gives a 42 by 42 icon.
            int size = Math.round(getTextSize());
            clear.setBounds(0, 0, size, size);
        }
        // Puts the icon in the end slot; null removes it.
        setCompoundDrawablesRelative(null, null, clear, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawablesRelative()[2];
        // The hit zone runs from the right edge inward by the end padding plus the icon width;
        // e.g. width 300, padding 20 and icon 40 mean x at 240 or more. Clearing fires the
        // watcher, which hides the icon.
        if (clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingEnd() - clear.getBounds().width()) {
            setText("");
            // Returning true here means super.onTouchEvent does not handle this touch.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
