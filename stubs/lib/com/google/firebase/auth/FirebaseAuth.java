// Stand-in for Firebase Auth (a sign-in service: not rebuilt here). A phone credential is accepted
// when its code is the one the app's back end issued for that number: the stand-in asks the back
// end's sign-in check (phoneAuth/verify) at the app's server address (the system property
// server.url, else the app's server_url setting).
package com.google.firebase.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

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

    private boolean codeAccepted(PhoneAuthCredential credential) throws Exception {
        String phone = credential.verificationId.replaceAll("[^0-9]", "");
        if (phone.startsWith("84")) {
            phone = "0" + phone.substring(2);
        }
        String body = "phone=" + URLEncoder.encode(phone, "UTF-8")
                + "&code=" + URLEncoder.encode(credential.smsCode == null ? "" : credential.smsCode, "UTF-8")
                + "&lang=" + URLEncoder.encode(languageCode, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + "phoneAuth/verify").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            String reply = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            return reply.replace(" ", "").contains("\"status\":\"1\"");
        } finally {
            connection.disconnect();
        }
    }

    private static String serverUrl() throws ReflectiveOperationException {
        String url = System.getProperty("server.url");
        if (url == null) {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            url = app.getString(app.getResources().getIdentifier("server_url", "string", app.getPackageName()));
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
