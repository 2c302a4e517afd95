/* Stand-in for Apple's MusicKit TokenResult (sign-in service): a music user token or an error. */
package com.apple.android.sdk.authentication;

public class TokenResult {

    private final String musicUserToken;
    private final TokenError error;

    TokenResult(String musicUserToken, TokenError error) {
        this.musicUserToken = musicUserToken;
        this.error = error;
    }

    public boolean isError() {
        return error != null;
    }

    public TokenError getError() {
        return error;
    }

    public String getMusicUserToken() {
        return musicUserToken;
    }
}
