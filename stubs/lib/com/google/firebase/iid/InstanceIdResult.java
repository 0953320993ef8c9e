// Stand-in for Firebase Instance ID's result (getting a real token needs Google's servers).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
