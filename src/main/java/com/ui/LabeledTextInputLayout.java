package com.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A text field with a floating label; a required field's label ends with an asterisk.
 */
public class LabeledTextInputLayout extends TextInputLayout {

    public LabeledTextInputLayout(Context context) {
        super(context);
    }

    public LabeledTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabel(String label, boolean required) {
        setHint(required ? label + " *" : label);
    }
}
