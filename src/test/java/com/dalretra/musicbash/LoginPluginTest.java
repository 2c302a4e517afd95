/*
 * Runs the phone and email sign-in flows end to end. The sign-in service logs what it would send
 * under the FirebaseAuth tag. The tests pull the SMS code or the mailed link from that log and
 * hand it back to the plugin, then check for a non-empty token. Error cases check the exact
 * message for each bad input.
 */
package com.dalretra.musicbash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class LoginPluginTest extends AppTest {

    /** The last thing the sign-in service "sent", read from the log as a user reads an SMS or a mail. */
    private static String lastSent() {
        // Throws IndexOutOfBoundsException if nothing has been logged yet, so call this only after
        // a send.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        return logs.get(logs.size() - 1).msg;
    }

    private JSONObject initEmail(String email, String dynamicLink, String androidPkgName) throws Exception {
        return call("LoginPlugin", "initLoginByEmail", new JSONObject().put("email", email)
                .put("dynamic_link", dynamicLink).put("dynamic_link_domain", "musicbash.page.link")
                .put("ios_bundle_id", "com.dalretra.musicbash").put("android_pkg_name", androidPkgName)
                .put("lang", "en"));
    }

    @Test
    public void phoneSignInWithTheCodeFromTheSms() throws Exception {
        JSONObject sent = call("LoginPlugin", "initLoginByPhone",
                new JSONObject().put("phone_number", "+4915112345678").put("lang", "en"));
        String verificationId = sent.getJSONObject("data").getString("verification_id");
        String sms = lastSent();
        assertTrue(sms, sms.startsWith("SMS to +4915112345678: "));
        // Keeps the six digits that follow ": " and precede a space. For example, a message "...:
        // 123456 ..." gives 123456.
        String code = sms.replaceAll(".*: ([0-9]{6}) .*", "$1");

        JSONObject signedIn = call("LoginPlugin", "loginByPhoneCode", new JSONObject()
                .put("verification_id", verificationId).put("verification_code", code));
        // Only a non-empty token is checked, not its value.
        assertTrue(signedIn.getJSONObject("data").getString("token").length() > 0);
    }

    @Test
    public void emailSignInWithTheLinkFromTheMail() throws Exception {
        assertTrue(initEmail("ann@example.com", "https://musicbash.app/login", "com.dalretra.musicbash")
                .getBoolean("success"));
        // Drops everything up to and including " sign in with ", which leaves the link itself.
        String link = lastSent().replaceAll(".* sign in with ", "");
        assertTrue(link, link.startsWith("https://musicbash.app/login?"));

        JSONObject signedIn = call("LoginPlugin", "loginByEmailLink",
                new JSONObject().put("link", link).put("email", "ann@example.com"));
        assertTrue(signedIn.getJSONObject("data").getString("token").length() > 0);
    }

    @Test
    public void signInErrors() throws Exception {
        assertEquals("Missing PhoneNumber.", error(call("LoginPlugin", "initLoginByPhone",
                new JSONObject().put("phone_number", "").put("lang", "en"))));
        assertEquals("Invalid Phone Number", error(call("LoginPlugin", "initLoginByPhone",
                new JSONObject().put("phone_number", "12ab").put("lang", "en"))));

        // An empty language still sends the SMS.
        String verificationId = call("LoginPlugin", "initLoginByPhone",
                new JSONObject().put("phone_number", "+4915112345678").put("lang", ""))
                .getJSONObject("data").getString("verification_id");
        String code = lastSent().replaceAll(".*: ([0-9]{6}) .*", "$1");
        // Adding 1 modulo a million and padding to six digits always gives a different
        // valid-looking code. For example, 999999 gives 000000 and 000123 gives 000124.
        String wrongCode = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        assertEquals("Invalid Code", error(call("LoginPlugin", "loginByPhoneCode", new JSONObject()
                .put("verification_id", verificationId).put("verification_code", wrongCode))));
        // An empty code is rejected with a message that differs from the wrong-code error.
        assertEquals("Missing verificationId or verificationCode.", error(call("LoginPlugin", "loginByPhoneCode",
                new JSONObject().put("verification_id", verificationId).put("verification_code", ""))));

        // Covers a missing link, a missing Android package name, an address without @ that fails
        // to send, and a link whose mode is not a sign-in.
        assertEquals("Missing Dyn Link or Email.", error(initEmail("ann@example.com", "", "com.dalretra.musicbash")));
        assertEquals("Missing androidPkgName or iosBundleId.", error(initEmail("ann@example.com", "https://musicbash.app/login", "")));
        assertEquals("Failed to send email.", error(initEmail("ann.example.com", "https://musicbash.app/login", "com.dalretra.musicbash")));
        assertEquals("Not an Auth Link", error(call("LoginPlugin", "loginByEmailLink",
                new JSONObject().put("link", "https://musicbash.app/login?mode=resetPassword").put("email", "ann@example.com"))));
    }
}
