// Stand-in for Firebase Auth (a sign-in service: not rebuilt here). A phone credential is accepted
// when its code is the one the back-end replacement issued for that number (PhoneAuthService).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private String languageCode = "en";

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                if (codeAccepted(credential)) {
                    result.setResult(new AuthResult() {
                    });
                } else {
                    result.setException(new FirebaseAuthInvalidCredentialsException("The verification code is not valid"));
                }
            } catch (Exception e) {
                result.setException(e);
            }
        }).start();
        return result.getTask();
    }

    /**
     * Unlike Firebase, which checks the code on its own servers, a code passes here only when the
     * back end's reply, spaces removed, holds "status":"1".
     */
    private boolean codeAccepted(PhoneAuthCredential credential) throws Exception {
        String reply = PhoneAuthService.post("phoneAuth/verify", "phone", credential.verificationId,
                "code", credential.smsCode == null ? "" : credential.smsCode, "lang", languageCode);
        return reply.replace(" ", "").contains("\"status\":\"1\"");
    }
}
