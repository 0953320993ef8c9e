/*
 * Keeps the alert's settings in fields and builds a fresh AlertDialog from them on each show,
 * first dismissing the one before. The content, cancelable and outside-touch setters also update a
 * dialog already built, while button texts and the listener take effect only at the next show.
 * Both buttons go through one private method that passes the button's id to the listener.
 */
package com.ui;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * A simple alert: a title, a message and up to two buttons. A click reports 1 for the positive
 * button and 0 for the negative one to the listener, then closes the alert.
 */
public class GenerateAlertBox {

    public interface HandleAlertBtnClick {
        void onAlertButtonClick(int btnId);
    }

    /**
     * Ids passed to the listener: 1 for the positive button, 0 for the negative one.
     */
    private static final int BUTTON_POSITIVE = 1;
    private static final int BUTTON_NEGATIVE = 0;

    private final Context context;
    /**
     * Texts start empty, and an empty text leaves that part out of the next dialog built.
     */
    private String title = "";
    private String message = "";
    private String positiveText = "";
    private String negativeText = "";
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private HandleAlertBtnClick listener;
    /**
     * Null until the first show; the setters check it before touching a live dialog.
     */
    private AlertDialog dialog;

    public GenerateAlertBox(Context context) {
        this.context = context;
    }

    public void setContent(String title, String message) {
        // Null becomes empty, so a null title leaves the title out at the next show.
        this.title = title == null ? "" : title;
        this.message = message == null ? "" : message;
        if (dialog != null) {
            dialog.setTitle(this.title);
            dialog.setMessage(this.message);
        }
    }

    public void setPositiveButton(String text) {
        positiveText = text == null ? "" : text;
    }

    public void setNegativeButton(String text) {
        negativeText = text == null ? "" : text;
    }

    public void setButtonClickListener(HandleAlertBtnClick listener) {
        this.listener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    /** Removes both buttons; the title and message stay. */
    public void reset() {
        positiveText = "";
        negativeText = "";
    }

    public void show() {
        // Dismissing first keeps at most one alert from this object on screen, because the field
        // is replaced below.
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        // The title is set only when it is not empty, while the message is always set, even when
        // empty.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            // The dialog closes itself after a button click; the lambda only reports the id.
            builder.setPositiveButton(positiveText, (d, which) -> onClick(BUTTON_POSITIVE));
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (d, which) -> onClick(BUTTON_NEGATIVE));
        }
        dialog = builder.create();
        // The outside-touch flag is applied to the created dialog, not through the builder.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    private void onClick(int btnId) {
        if (listener != null) {
            listener.onAlertButtonClick(btnId);
        }
    }

    public void dismiss() {
        // Does nothing before the first show or once the alert is closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
