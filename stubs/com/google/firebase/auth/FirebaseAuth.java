/*
 * Stand-in for Firebase Auth's FirebaseAuth (sign-in service; not served by any registry here).
 * The SMS and mails that the service would send are written to the Android log instead.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {

    static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    final SecureRandom random = new SecureRandom();
    final Map<String, String> sentSmsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> sentLinkEmails = new ConcurrentHashMap<>();
    private String languageCode;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * The code is checked only against codes this stub has logged, and each is removed once
     * matched; Firebase checks it on its servers and also sets a current user.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return Tasks.call(() -> {
            String phoneNumber = sentSmsCodes.remove(credential.verificationId + ":" + credential.smsCode);
            if (phoneNumber == null) {
                throw new FirebaseAuthInvalidCredentialsException("The sms verification code is invalid.");
            }
            return signIn(phoneNumber);
        });
    }

    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        return Tasks.call(() -> {
            if (email == null || !email.contains("@")) {
                throw new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
            }
            String oobCode = UUID.randomUUID().toString();
            sentLinkEmails.put(oobCode, email);
            String link = Uri.parse(settings.getUrl()).buildUpon()
                    .appendQueryParameter("oobCode", oobCode)
                    .appendQueryParameter("mode", "signIn")
                    .build().toString();
            Log.i(TAG, "Mail (" + languageCode + ") to " + email + ": sign in with " + link);
            return null;
        });
    }

    public boolean isSignInWithEmailLink(String link) {
        Uri uri = Uri.parse(link == null ? "" : link);
        return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode"))
                && uri.getQueryParameter("oobCode") != null;
    }

    public Task<AuthResult> signInWithEmailLink(String email, String link) {
        return Tasks.call(() -> {
            String oobCode = Uri.parse(link).getQueryParameter("oobCode");
            if (email == null || !email.equals(sentLinkEmails.get(oobCode))) {
                throw new FirebaseAuthInvalidCredentialsException("The action code is invalid.");
            }
            sentLinkEmails.remove(oobCode);
            return signIn(email);
        });
    }

    private AuthResult signIn(String account) {
        // The uid is a name-based UUID of the phone number or email, unlike the server-assigned
        // uids of Firebase.
        FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(account.getBytes()).toString());
        return () -> user;
    }
}
