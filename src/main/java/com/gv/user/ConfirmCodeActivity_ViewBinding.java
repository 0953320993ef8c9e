/*
 * Fills the activity's five annotated view fields by id from a root view, and clears them again on
 * unbind. The constructor fails if a view is missing or of the wrong type, and unbind may be
 * called only once.
 */
package com.gv.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.goviet.passenger.R;
import com.mukesh.OtpView;

import butterknife.internal.Utils;

public class ConfirmCodeActivity_ViewBinding implements Unbinder {
    private ConfirmCodeActivity target;

    public ConfirmCodeActivity_ViewBinding(ConfirmCodeActivity target, View source) {
        this.target = target;

        // Each id must exist under source and match the field's type; the quoted name appears in
        // the error when it does not.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", MaterialToolbar.class);
        target.textPhoneNumber = Utils.findRequiredViewAsType(source, R.id.enter_otp_text, "field 'textPhoneNumber'", TextView.class);
        target.buttonResendOtp = Utils.findRequiredViewAsType(source, R.id.resend_otp_button, "field 'buttonResendOtp'", MaterialButton.class);
        target.nextButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextButton'", MaterialButton.class);
        target.otpView = Utils.findRequiredViewAsType(source, R.id.otpView, "field 'otpView'", OtpView.class);
    }

    @Override
    public void unbind() {
        ConfirmCodeActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.textPhoneNumber = null;
        target.buttonResendOtp = null;
        target.nextButton = null;
        target.otpView = null;
    }
}
