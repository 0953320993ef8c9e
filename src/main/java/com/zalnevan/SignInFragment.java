/*
 * Inflates the e-mail and password sign-in form and binds its views to the fields through
 * ButterKnife, releasing that binding when the view is torn down.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.goviet.passenger.R;
import com.ui.MaterialRippleLayout;
import com.ui.editBox.MaterialEditText;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The e-mail and password sign-in form, with the views its binding fills.
 */
public class SignInFragment extends Fragment {
    MaterialEditText edtEmail;
    MaterialEditText edtPassword;
    MaterialRippleLayout btnSubmit;
    TextView tvForgetPassword;

    /**
     * Set in onCreateView and used in onDestroyView, so the fields stop pointing at views of a
     * destroyed layout.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }
}
