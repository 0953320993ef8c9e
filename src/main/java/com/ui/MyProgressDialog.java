/*
 * Builds the dialog's content in code once, in the constructor, and reuses that one dialog for
 * every show and hide. The message view is kept so its text can change while the dialog shows.
 */
package com.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and a message, shown while a request runs.
 */
public class MyProgressDialog {
    private final Context context;
    private final Dialog dialog;
    private final TextView messageText;

    public MyProgressDialog(Context context, boolean cancelable, String message) {
        this.context = context;
        dialog = new Dialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // 24 dp turned into pixels with the screen density; e.g. density 2.0 gives 48 px, used
        // around the content and between the spinner and the text.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        messageText = new TextView(context);
        messageText.setPadding(padding, 0, 0, 0);
        messageText.setText(message);
        content.addView(messageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        // Outside touches never close it, even when cancelable lets the back key do so.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void updateMessage(String message) {
        messageText.setText(message);
    }

    public void showDialog() {
        // Skips the show when the dialog is already up or the context is a finishing activity; a
        // context that is not an activity gets only the first check.
        if (!dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            dialog.show();
        }
    }

    public void hideDialog() {
        // Does nothing when the dialog is not showing, so extra calls have no effect.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
