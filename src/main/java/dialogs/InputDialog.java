/*
 * Wraps a single-line text field in a padded frame inside an AlertDialog. OK passes the trimmed
 * text to the listener, while the cancel button cancels the dialog, so back and cancel both reach
 * the listener through the same cancel callback.
 */
package dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.goviet.passenger.R;

/**
 * Asks for one line of text (the company-trip code); OK hands it on, cancel or back says no.
 */
public class InputDialog {

    public interface InputDialogListener {
        void onConfirm(String text);

        void onCancel();
    }

    private final AlertDialog dialog;
    private final EditText input;
    /**
     * Read only when a button is pressed, so it may be set after construction.
     */
    private InputDialogListener listener;

    public InputDialog(Context context) {
        input = new EditText(context);
        input.setSingleLine(true);
        FrameLayout frame = new FrameLayout(context);
        // 20 dp in pixels; at density 2.0 that is 40 px on the sides and 20 px on top.
        int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(padding, padding / 2, padding, 0);
        frame.addView(input);
        dialog = new AlertDialog.Builder(context)
                .setView(frame)
                .setPositiveButton(R.string.text_ok, (d, which) -> {
                    if (listener != null) {
                        listener.onConfirm(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.text_cancel, (d, which) -> d.cancel())
                .create();
        // Reached from the cancel button and from back; OK only dismisses, so it never gets here.
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void setInputText(String text) {
        input.setText(text);
        if (!TextUtils.isEmpty(text)) {
            // Puts the cursor after the preset text, so typing goes on from its end.
            input.setSelection(text.length());
        }
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
