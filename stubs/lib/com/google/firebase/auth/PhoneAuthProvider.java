// Stand-in for Firebase phone auth (a sign-in service: not rebuilt here). It sends no SMS: the
// back-end replacement issues the code (PhoneAuthService) and logs it. verifyPhoneNumber answers
// onCodeSent, then onCodeAutoRetrievalTimeOut when the timeout passes, as a phone without
// automatic SMS retrieval sees it; the id it hands out stands for the phone number.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static class ForceResendingToken implements Serializable {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * The resend token is ignored: every call posts a new send request, whereas Firebase uses the
     * token to force a resend.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9]", "");
        // Unlike Firebase, whose servers judge the number, this stub refuses any number without a
        // leading + or with fewer than 10 or more than 12 digits.
        if (!phoneNumber.startsWith("+") || digits.length() < 10 || digits.length() > 12) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("The phone number is not valid: " + phoneNumber)));
            return;
        }
        String verificationId = phoneNumber;
        new Thread(() -> {
            try {
                PhoneAuthService.post("phoneAuth/send", "phone", phoneNumber);
            } catch (Exception e) {
                main.post(() -> callbacks.onVerificationFailed(new FirebaseException("The code could not be sent: " + e)));
                return;
            }
            main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
            main.postDelayed(() -> {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    callbacks.onCodeAutoRetrievalTimeOut(verificationId);
                }
            }, unit.toMillis(timeout));
        }).start();
    }
}
