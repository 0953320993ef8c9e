/*
 * Binds four sign-in views found by id in source into fields of SignInFragment, failing at bind
 * time if any is missing or of another type. unbind nulls those fields and forgets the fragment,
 * so a second call throws IllegalStateException.
 */
package com.zalnevan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.goviet.passenger.R;
import com.ui.MaterialRippleLayout;
import com.ui.editBox.MaterialEditText;

import butterknife.internal.Utils;

public class SignInFragment_ViewBinding implements Unbinder {
  private SignInFragment target;

  public SignInFragment_ViewBinding(SignInFragment target, View source) {
    this.target = target;

    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", MaterialEditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'edtPassword'", MaterialEditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.button_submit, "field 'btnSubmit'", MaterialRippleLayout.class);
    target.tvForgetPassword = Utils.findRequiredViewAsType(source, R.id.tv_forget_password, "field 'tvForgetPassword'", TextView.class);
  }

  @Override
  public void unbind() {
    SignInFragment target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtEmail = null;
    target.edtPassword = null;
    target.btnSubmit = null;
    target.tvForgetPassword = null;
  }
}
