/* Stand-in for Apple's MusicKit TokenError (sign-in service). */
package com.apple.android.sdk.authentication;

public enum TokenError {
    /**
     * This stub has only USER_CANCELLED; MusicKit's TokenError has more values.
     */
    USER_CANCELLED
}
