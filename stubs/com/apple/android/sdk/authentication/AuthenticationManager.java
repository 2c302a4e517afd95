/*
 * Stand-in for Apple's MusicKit AuthenticationManager (sign-in service; on no registry here). Its
 * Intent names the sign-in screen; the screen's result carries the music user token as the extra
 * EXTRA_MUSIC_USER_TOKEN, and a result without one means the user cancelled.
 */
package com.apple.android.sdk.authentication;

import android.content.Intent;

public class AuthenticationManager {

    public static final String ACTION_SIGN_IN = "com.apple.android.sdk.authentication.SIGN_IN";
    public static final String EXTRA_MUSIC_USER_TOKEN = "music_user_token";

    public IntentBuilder createIntentBuilder(String developerToken) {
        return new IntentBuilder(developerToken);
    }

    public TokenResult handleTokenResult(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_MUSIC_USER_TOKEN);
        // Every missing token becomes USER_CANCELLED here, while MusicKit also reports other
        // TokenError values.
        return token == null ? new TokenResult(null, TokenError.USER_CANCELLED) : new TokenResult(token, null);
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION_SIGN_IN);

        IntentBuilder(String developerToken) {
            intent.putExtra("developer_token", developerToken);
        }

        public IntentBuilder setHideStartScreen(boolean hide) {
            intent.putExtra("hide_start_screen", hide);
            return this;
        }

        public IntentBuilder setStartScreenMessage(String message) {
            intent.putExtra("start_screen_message", message);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
