/*
 * Builds its three children in code, stacked and centred, so it needs no layout file. The setters
 * only change their texts, and the retry button forwards clicks to whichever listener is set at
 * the time of the click.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown in place of a screen's content when its data could not be loaded: a title, a message and
 * a retry button that calls the retry listener.
 */
public class ErrorView extends LinearLayout {

    public interface RetryListener {
        void onRetry();
    }

    private final TextView titleText;
    private final TextView messageText;
    private final Button retryButton;
    /**
     * May stay null; a click with no listener then does nothing.
     */
    private RetryListener retryListener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        retryButton = new Button(context);
        // The field is read when the click happens, so a listener set after construction, or a
        // later replacement, is the one called.
        retryButton.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        // The order of adding fixes the on-screen order: title, message, then button.
        addView(titleText);
        addView(messageText);
        addView(retryButton);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setRetryText(String text) {
        retryButton.setText(text);
    }

    /**
     * Passing null makes retry clicks do nothing.
     */
    public void setOnRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }
}
