/*
 * Signs users in through Firebase Authentication, by phone number or by emailed sign-in link, and
 * hands the web layer a Firebase ID token. The phone flow has two steps: initLoginByPhone starts
 * verification and resolves with verification_id once a code is sent, then loginByPhoneCode turns
 * that id plus the received code into a credential. If verification completes automatically, the
 * first call goes straight to sign-in instead. The email flow likewise pairs initLoginByEmail,
 * which sends the link, with loginByEmailLink, which signs in from it. Every successful sign-in
 * ends in getAndReturnUserToken, which resolves the call with a token key.
 */
package com.dalretra.musicbash;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

@NativePlugin()
public class LoginPlugin extends Plugin {

    String TAG = "LOGIN_PLUGIN";

    @PluginMethod
    public void initLoginByPhone(final PluginCall call) {
        String phoneNumber = call.getString("phone_number");
        String locale = call.getString("lang");
        // Only an empty phone_number is rejected before verification starts.
        if("".equals(phoneNumber)) {
            call.error("Missing PhoneNumber.");
            return;
        }

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        // An empty lang falls back to German ("de"). The code is set on the shared FirebaseAuth
        // instance, so it stays in effect for later requests.
        if (!"".equals(locale)){
            firebaseAuth.setLanguageCode(locale);
        } else {
            firebaseAuth.setLanguageCode("de");
        }


        // All three callbacks settle the same PluginCall. A sent code resolves it with
        // verification_id, automatic verification signs in and resolves it with a token, and a
        // failure rejects it with a message chosen by the exception type.
        PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        Log.d(TAG, "onVerificationCompleted:" + credential);
                        signInWithPhoneAuthCredential(credential, call);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Log.w(TAG, "onVerificationFailed", e);
                        // Invalid-credential exceptions map to a bad-number message and rate-limit
                        // exceptions to a quota message. Any other failure gets the generic text.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            call.error("Invalid Phone Number");
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            call.error("Quota exceeded");
                        } else {
                            call.error("Verification Failed");
                        }
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

                        Log.d(TAG, "onCodeSent:" + verificationId);
                        JSObject result = new JSObject();
                        result.put("verification_id", verificationId);
                        call.success(result);

                    }
                };

        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                120,                 // Timeout duration
                TimeUnit.SECONDS,    // Unit of timeout
                getActivity(),               // Activity (for callback binding)
                mCallbacks);
    }

    @PluginMethod
    public void loginByPhoneCode(final PluginCall call){
        String verificationId = call.getString("verification_id");
        String verificationCode= call.getString("verification_code");

        // verification_id is the value the earlier initLoginByPhone resolved with. If either field
        // is empty, the call is rejected before any credential is built.
        if("".equals(verificationCode) || "".equals(verificationId)){
            call.error("Missing verificationId or verificationCode.");
            return;
        }
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);
        signInWithPhoneAuthCredential(credential, call);

    }


    /**
     * Used by both the automatic and the manual phone path. The completion listener is tied to the
     * activity, so it is removed if the activity stops before sign-in finishes. On success the
     * token lookup settles the call; on failure an invalid-credential exception is reported as a
     * wrong code.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential, final PluginCall call) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");

                            getAndReturnUserToken(task, call);

                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                call.error("Invalid Code");
                            } else {
                                call.error("Sign In Error");
                            }
                        }
                    }
                });
    }

    @PluginMethod
    public void initLoginByEmail(final PluginCall call){
        String emailLink = call.getString("dynamic_link");
        String email = call.getString("email");
        String dynamic_link_domain = call.getString("dynamic_link_domain");

        String iosBundleId = call.getString("ios_bundle_id");
        String androidPkgName = call.getString("android_pkg_name");
        String locale = call.getString("lang");

        // All three link fields and both app identifiers must be non-empty, and each group fails
        // with its own message.
        if("".equals(emailLink) || "".equals(email) || "".equals(dynamic_link_domain)){
            call.error("Missing Dyn Link or Email.");
            return;
        }

        if("".equals(iosBundleId) || "".equals(androidPkgName)) {
            call.error( "Missing androidPkgName or iosBundleId.");
            return;
        }

        // setHandleCodeInApp(true) makes the link complete in the app rather than on a web page.
        // The Android package call also sets install-if-missing to true and passes "12" as the
        // minimum app version.
        ActionCodeSettings actionCodeSettings = ActionCodeSettings.newBuilder()
                .setUrl(emailLink)
                .setDynamicLinkDomain(dynamic_link_domain)
                .setHandleCodeInApp(true)
                .setIOSBundleId(iosBundleId)
                .setAndroidPackageName(
                        androidPkgName,
                        true,
                        "12")
                .build();

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        // Same German fallback as the phone flow.
        if (!"".equals(locale)){
            firebaseAuth.setLanguageCode(locale);
        } else {
            firebaseAuth.setLanguageCode("de");
        }

        // This listener is not bound to an activity. Success resolves with no data, because the
        // link itself reaches the user by email.
        firebaseAuth.sendSignInLinkToEmail(email, actionCodeSettings)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Email sent.");
                            call.success();
                        } else {
                            call.error("Failed to send email.");
                        }
                    }
                });

    }

    @PluginMethod
    public void loginByEmailLink(final PluginCall call) {

        String emailLink = call.getString("link");
        String email = call.getString("email");

        // link is the full URL the user opened, and email must be the address the link was sent
        // to.
        if("".equals(emailLink) || "".equals(email)) {
            call.error("Missing Auth Link or Email.");
            return;
        }

        Log.i(TAG, "loginByEmailLink");

        Log.i(TAG, email);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // The link's form is checked first, so a URL that isn't a sign-in link rejects the call
        // without attempting sign-in.
        if (firebaseAuth.isSignInWithEmailLink(emailLink)) {
            firebaseAuth.signInWithEmailLink(email, emailLink)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "Successfully signed in with email link!");
                                getAndReturnUserToken(task, call);
                            } else {
                                Log.e(TAG, "Error signing in with email link", task.getException());
                                call.error("Error signing in with email link");
                            }
                        }
                    });
            return;
        } else {
            Log.e(TAG, "False: isSignInWithEmailLink");
            call.error("Not an Auth Link");
            return;
        }
    }

    /**
     * Called only from successful completions, so getResult holds the signed-in user.
     * getIdToken(true) forces a fresh token instead of a cached one, and the call is resolved with
     * it under token or rejected if the fetch fails. The inner result variable shadows the outer
     * AuthResult.
     */
    private void getAndReturnUserToken(Task<AuthResult> task, final PluginCall call) {
        AuthResult result = task.getResult();
        FirebaseUser signedInUser = result.getUser();


        signedInUser.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            Log.d(TAG, "GetTokenResult received");
                            JSObject result = new JSObject();
                            result.put("token", idToken);
                            call.success(result);
                        } else {
                            call.error("Get Token Failed");
                        }
                    }
                });
    }
}
