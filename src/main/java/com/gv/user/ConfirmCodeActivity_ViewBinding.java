package com.gv.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.goviet.passenger.R;
import com.mukesh.OtpView;

import binding.ViewBinder;

public class ConfirmCodeActivity_ViewBinding implements Unbinder {
    private ConfirmCodeActivity target;

    public ConfirmCodeActivity_ViewBinding(ConfirmCodeActivity target, View source) {
        this.target = target;

        // The quoted string names the field for error messages about this lookup.
        target.toolbar = ViewBinder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", MaterialToolbar.class);
        target.textPhoneNumber = ViewBinder.findRequiredViewAsType(source, R.id.enter_otp_text, "field 'textPhoneNumber'", TextView.class);
        target.buttonResendOtp = ViewBinder.findRequiredViewAsType(source, R.id.resend_otp_button, "field 'buttonResendOtp'", MaterialButton.class);
        target.nextButton = ViewBinder.findRequiredViewAsType(source, R.id.next_button, "field 'nextButton'", MaterialButton.class);
        target.otpView = ViewBinder.findRequiredViewAsType(source, R.id.otpView, "field 'otpView'", OtpView.class);
    }
}
