/* Stand-in for Apple's MusicKit MediaPlayerControllerFactory (player; on no registry here). */
package com.apple.android.music.playback.controller;

import android.content.Context;

import com.apple.android.sdk.authentication.TokenProvider;

public class MediaPlayerControllerFactory {

    public static MediaPlayerController createLocalController(Context context, TokenProvider tokenProvider) {
        // Both arguments are ignored here, whereas MusicKit's controller takes its tokens from the
        // TokenProvider.
        return new MediaPlayerController();
    }
}
