/* Stand-in for Apple's MusicKit TokenProvider (sign-in service): the tokens playback runs with. */
package com.apple.android.sdk.authentication;

public interface TokenProvider {
    String getDeveloperToken();

    String getUserToken();
}
