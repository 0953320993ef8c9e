/*
 * Builds a radio group from the cancel reasons in resources and, below it, a text box shown only
 * while the last reason is checked, all inside an AlertDialog. Each radio change or text edit
 * checks again whether there is a reason to send and enables the send button only then. Sending
 * gives the listener either the checked reason's text or the trimmed typed text.
 */
package dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.goviet.passenger.R;

/**
 * Asks why a trip or booking is cancelled: one of the usual reasons, or the last choice with the
 * user's own words. Sending hands the reason text to the listener; cancel or back leaves the trip
 * alone.
 */
public class ReasonDialog {

    public interface OnReasonSelectedListener {
        void onReasonSelected(String reason);
    }

    private final AlertDialog dialog;
    private final RadioGroup reasonGroup;
    private final EditText otherReasonInput;
    /**
     * Reason texts in radio order; the button tagged n shows reasons[n].
     */
    private final String[] reasons;
    private OnReasonSelectedListener listener;

    public ReasonDialog(Context context) {
        reasons = context.getResources().getStringArray(R.array.cancel_trip_reasons);
        int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding / 2, padding, 0);

        reasonGroup = new RadioGroup(context);
        for (int i = 0; i < reasons.length; i++) {
            RadioButton button = new RadioButton(context);
            // Each button needs its own id so the group can keep one checked and report which one.
            button.setId(View.generateViewId());
            // The tag holds the button's index into reasons, read back by checkedIndex.
            button.setTag(i);
            button.setText(reasons[i]);
            reasonGroup.addView(button);
        }
        content.addView(reasonGroup);

        otherReasonInput = new EditText(context);
        otherReasonInput.setHint(R.string.hint_cancel_reason);
        otherReasonInput.setVisibility(View.GONE);
        content.addView(otherReasonInput);

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.title_cancel_reason)
                .setView(content)
                .setPositiveButton(R.string.text_send, (d, which) -> {
                    if (listener != null) {
                        listener.onReasonSelected(getReason());
                    }
                })
                .setNegativeButton(R.string.text_cancel, (d, which) -> d.cancel())
                .create();

        reasonGroup.setOnCheckedChangeListener((group, checkedId) -> {
            otherReasonInput.setVisibility(isOtherChecked() ? View.VISIBLE : View.GONE);
            updateSendButton();
        });
        otherReasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
    }

    private int checkedIndex() {
        // With no button checked the group reports -1, no view is found, and the result is -1.
        View checked = reasonGroup.findViewById(reasonGroup.getCheckedRadioButtonId());
        return checked == null ? -1 : (Integer) checked.getTag();
    }

    /** The last reason is "other": the user writes it. */
    private boolean isOtherChecked() {
        // With five reasons, index 4 is the one the user writes.
        return checkedIndex() == reasons.length - 1;
    }

    private String getReason() {
        // The typed text is trimmed, so input of only spaces counts as no reason.
        if (isOtherChecked()) {
            return otherReasonInput.getText().toString().trim();
        }
        int index = checkedIndex();
        // A string from reasons when one is checked; "" when none is, which keeps send disabled.
        return index < 0 ? "" : reasons[index];
    }

    /** Sending needs a reason: a checked one, or written text for "other". */
    private void updateSendButton() {
        // The button exists only once the dialog is shown; before that this does nothing.
        Button send = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (send != null) {
            send.setEnabled(!TextUtils.isEmpty(getReason()));
        }
    }

    public void setOnReasonSelectedListener(OnReasonSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
        // Run after show because the button doesn't exist earlier; with nothing checked the reason
        // is "" and send starts disabled.
        updateSendButton();
    }
}
