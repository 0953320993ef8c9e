// Part of the Firebase phone-auth stand-in (a sign-in service: not rebuilt here): its server side
// lives in the back-end replacement, reached at the app's server address (the system property
// server.url, else the app's server_url setting). It issues the codes (sending no SMS) and checks them.
package com.google.firebase.auth;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

final class PhoneAuthService {

    private PhoneAuthService() {
    }

    /** Posts the name/value pairs as a form and returns the reply's text. */
    static String post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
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
