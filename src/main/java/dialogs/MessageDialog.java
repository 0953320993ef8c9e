package dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.goviet.passenger.R;

/**
 * A dialog that shows a message from the server with an OK button.
 */
public class MessageDialog {

    public interface ActionListener {
        void onAction();
    }

    private final AlertDialog dialog;
    private ActionListener listener;

    public MessageDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.title_notification)
                .setMessage("")
                .setPositiveButton(R.string.text_ok, (d, which) -> {
                    if (listener != null) {
                        listener.onAction();
                    }
                })
                .create();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    /** Empties the message, so an old text doesn't show before the new one arrives. */
    public void clear() {
        dialog.setMessage("");
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
