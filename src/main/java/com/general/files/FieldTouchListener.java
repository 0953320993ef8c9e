package com.general.files;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a text field that is only a picker (made non-editable): a tap is turned into
 * the view's click, so its OnClickListener opens the choice, and no touch reaches the text box
 * itself (no cursor, no keyboard).
 */
public class FieldTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        return true;
    }
}
