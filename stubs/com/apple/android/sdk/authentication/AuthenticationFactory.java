/* Stand-in for Apple's MusicKit AuthenticationFactory (sign-in service; on no registry here). */
package com.apple.android.sdk.authentication;

import android.content.Context;

public class AuthenticationFactory {

    public static AuthenticationManager createAuthenticationManager(Context context) {
        return new AuthenticationManager();
    }
}
