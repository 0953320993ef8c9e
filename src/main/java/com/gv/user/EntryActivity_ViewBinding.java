/*
 * Connects EntryActivity's bound fields to the views in its layout and later clears them. The
 * constructor looks up each required view by id and casts it to the field's type; unbind clears
 * the same fields once.
 */
package com.gv.user;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.goviet.passenger.R;

import butterknife.internal.Utils;

public class EntryActivity_ViewBinding implements Unbinder {
  private EntryActivity target;

  public EntryActivity_ViewBinding(EntryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name when the layout has no view with
    // that id or the view is of the wrong type.
    target.btnSignIn = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'btnSignIn'", MaterialButton.class);
    target.textAgreement = Utils.findRequiredViewAsType(source, R.id.text_agreement, "field 'textAgreement'", MaterialTextView.class);
    target.inputPhoneNumberLayout = Utils.findRequiredViewAsType(source, R.id.inputPhoneNumber, "field 'inputPhoneNumberLayout'", TextInputLayout.class);
    target.nextProgress = Utils.findRequiredViewAsType(source, R.id.nextProgress, "field 'nextProgress'", ProgressBar.class);
    target.otpRadioGroup = Utils.findRequiredViewAsType(source, R.id.otp_radio_group, "field 'otpRadioGroup'", RadioGroup.class);
  }


  /**
   * Clears the same five fields the constructor set, so the activity no longer holds its views.
   */
  public void unbind() {
    EntryActivity target = this.target;
    // Clearing the target first means a second unbind call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSignIn = null;
    target.textAgreement = null;
    target.inputPhoneNumberLayout = null;
    target.nextProgress = null;
    target.otpRadioGroup = null;
  }
}
