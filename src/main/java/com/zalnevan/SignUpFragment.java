package com.zalnevan;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * The sign-up form. Its host activity hands it the results of the screens it opened.
 */
public class SignUpFragment extends Fragment {
    private static WeakReference<SignUpFragment> shown = new WeakReference<>(null);

    @Override
    public void onResume() {
        super.onResume();
        shown = new WeakReference<>(this);
    }

    /** Passes a result that reached the host activity to the sign-up form on screen. */
    public static void handleActivityResult(int requestCode, Intent data) {
        SignUpFragment fragment = shown.get();
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, android.app.Activity.RESULT_OK, data);
        }
    }
}
