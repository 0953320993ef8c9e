// Stand-in for the OtpView completion callback (the com.mukesh OtpView library is not served here).
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
