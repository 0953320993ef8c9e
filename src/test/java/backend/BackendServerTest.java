/*
 * Integration test of the in-process BackendServer over real HTTP. Both tests share one server on
 * a free port. Helper methods post forms with member-id and session-token headers and parse the
 * JSON replies. signInFlow runs config, code send, code check, registration and auto sign-in in
 * order, each step using values from the one before. The second test covers multipart parsing, the
 * 404 for unknown paths, and Json escaping.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The sign-in path over HTTP: config, phone code, registration with an invite code, auto sign-in. */
public class BackendServerTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system pick a free port; every request URL is built from url().
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void signInFlow() throws Exception {
        // Config is fetched before sign-in, so member id and token are empty; the fields alternate
        // name and value.
        Map<String, Object> config = post("generalConfigData", "", "", "UserType", "Passenger", "AppVersion", "11.1");
        assertEquals("1", config.get("Action"));
        assertEquals("false", config.get("isAppUpdate"));
        Map<String, Object> labels = Store.map(config.get("LanguageLabels"));
        // The place API label points back at this server, so the app's place lookups reach the
        // same fake.
        assertEquals(server.url() + "place/", labels.get("LBL_PLACE_API"));
        assertEquals("vi", Store.map(config.get("DefaultLanguageValues")).get("vCode"));
        // Version 10.9 is told to update, while 11.1 above is not.
        assertEquals("true", post("generalConfigData", "", "", "AppVersion", "10.9").get("isAppUpdate"));

        // The short number is refused with status 0.
        assertEquals("0", post("sendVerificationSMS", "", "", "mobileNo", "01234", "reqType", "SEND_SMS").get("status"));
        Map<String, Object> sent = post("sendVerificationSMS", "", "", "mobileNo", "0987654321", "reqType", "SEND_SMS", "isSendToZalo", "0");
        assertEquals("1", sent.get("status"));
        assertEquals("0", sent.get("useFAK"));
        // The sent code is read straight from the store; wrong is always a different four-digit
        // code, so the invalid branch is always taken.
        String code = server.store().lastOtp("0987654321");
        String wrong = code.equals("0000") ? "1111" : "0000";
        assertEquals("LBL_VERIFICATION_CODE_INVALID",
                post("sendVerificationSMS", "", "", "mobileNo", "0987654321", "reqType", "VERIFY", "code", wrong).get("message"));
        Map<String, Object> verified = post("sendVerificationSMS", "", "", "mobileNo", "0987654321", "reqType", "VERIFY", "code", code);
        assertEquals("1", verified.get("status"));
        String token = (String) verified.get("token");
        // isRegistered 0 marks a new number; the returned token carries the verification into
        // LoginWithPhoneNumber.
        assertEquals("0", verified.get("isRegistered"));

        // An unknown invite code makes registration answer with a label key as its message.
        assertEquals("LBL_INVITE_CODE_INVALID", post("LoginWithPhoneNumber", "", token,
                "vPhone", "0987654321", "vName", "An", "vInviteCode", "NOPE").get("message"));
        Map<String, Object> login = post("LoginWithPhoneNumber", "", token,
                "vPhone", "0987654321", "vName", "An", "vEmail", "an@passenger.example", "vInviteCode", "LAN2024", "firebaseToken", "push-1");
        assertEquals("1", login.get("Action"));
        Map<String, Object> profile = Store.map(login.get("message"));
        String id = (String) profile.get("iUserId");
        assertEquals("An", profile.get("vName"));
        // After registering with a valid invite code, the new profile's user_accumlate is 20 and
        // the store's user 1 holds 140.
        assertEquals("20", profile.get("user_accumlate"));
        assertEquals("140", server.store().user("1").extra("user_accumlate"));
        assertEquals("Xe 4 chỗ", Store.map(((List<?>) profile.get("VehicleTypes")).get(0)).get("vVehicleType_VN"));

        // getDetail is the auto sign-in with the same id and token; the new push token replaces
        // the one given at registration.
        Map<String, Object> detail = post("getDetail", id, token, "iUserId", id, "AppVersion", "11.1", "firebaseToken", "push-2");
        assertEquals("1", detail.get("Action"));
        assertEquals("0987654321", Store.map(detail.get("message")).get("vPhone"));
        assertEquals("push-2", server.store().user(id).deviceToken);
        // A token that does not match the session gives SESSION_OUT.
        assertEquals("SESSION_OUT", post("getDetail", id, "stale", "iUserId", id).get("message"));

        // The status is changed directly in the store, so the refusal proves getDetail checks it
        // on each call.
        server.store().user(id).status = User.INACTIVE;
        assertEquals("LBL_CONTACT_US_STATUS_NOTACTIVE_PASSENGER", post("getDetail", id, token, "iUserId", id).get("message"));
        assertNotEquals("", token);
    }

    @Test
    public void multipartAndUnknownPath() throws Exception {
        // A handler registered at run time echoes field a and the byte length of file f, so the
        // multipart parse can be checked through the reply.
        server.register("/echo", r -> Json.write(Json.obj("a", r.field("a"), "size", r.file("f").length)));
        String boundary = "b0undary";
        // Parts are separated by CRLF and --boundary, and the body ends with --boundary--; the
        // file part holds "12345", so it is 5 bytes.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"a\"\r\nContent-Type: text/plain\r\n\r\nxin chào\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"x.jpg\"\r\n\r\n12345\r\n--" + boundary + "--\r\n";
        HttpURLConnection c = open("echo", "multipart/form-data; boundary=" + boundary, "", "");
        send(c, body.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> echo = Json.parseObject(read(c.getInputStream()));
        assertEquals("xin chào", echo.get("a"));
        // Json reads whole numbers as Long, hence 5L.
        assertEquals(5L, echo.get("size"));
        HttpURLConnection missing = open("nothingHere", "application/x-www-form-urlencoded", "", "");
        send(missing, new byte[0]);
        // The status is read with getResponseCode, because reading the body of an error response
        // throws.
        assertEquals(404, missing.getResponseCode());
        assertTrue(Json.write(Json.parse("{\"k\":[1,2.5,true,null,\"\\u00e0\\n\"]}")).contains("\"à\\n\""));
    }

    /**
     * fields are name, value pairs; only the values are URL-encoded, and an odd count throws on
     * fields[i + 1].
     */
    private static Map<String, Object> post(String path, String memberId, String token, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = open(path, "application/x-www-form-urlencoded", memberId, token);
        send(c, form.toString().getBytes(StandardCharsets.UTF_8));
        // Each form call must answer 200 before its body is parsed.
        assertEquals(200, c.getResponseCode());
        return Json.parseObject(read(c.getInputStream()));
    }

    private static HttpURLConnection open(String path, String type, String memberId, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // Calls made before sign-in send empty values for both headers.
        c.setRequestProperty("X-Member-Id", memberId);
        c.setRequestProperty("X-Session-Token", token);
        return c;
    }

    private static void send(HttpURLConnection c, byte[] body) throws Exception {
        // Closing the stream ends the request body; the request itself completes when the response
        // is first read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
