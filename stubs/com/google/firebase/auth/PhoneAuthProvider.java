/*
 * Stand-in for Firebase Auth's PhoneAuthProvider (sign-in service; not served by any registry
 * here). The SMS with the code is written to the Android log.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The timeout, unit and activity are ignored, and onVerificationCompleted is never called: the
     * code is only logged, whereas Firebase can verify automatically and reports auto-retrieval
     * timeouts.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        TaskExecutors.MAIN_THREAD.execute(() -> {
            if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]+")) {
                callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                        "The format of the phone number provided is incorrect."));
                return;
            }
            String verificationId = UUID.randomUUID().toString();
            String code = String.format("%06d", auth.random.nextInt(1000000));
            auth.sentSmsCodes.put(verificationId + ":" + code, phoneNumber);
            Log.i(FirebaseAuth.TAG, "SMS to " + phoneNumber + ": " + code + " is your verification code.");
            callbacks.onCodeSent(verificationId, new ForceResendingToken());
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
