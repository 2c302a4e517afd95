/* Stand-in for Firebase Auth's PhoneAuthCredential (sign-in service): a verification id and code. */
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
