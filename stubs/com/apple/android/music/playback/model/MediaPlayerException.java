/* Stand-in for Apple's MusicKit MediaPlayerException (player). */
package com.apple.android.music.playback.model;

public class MediaPlayerException extends Exception {
    public MediaPlayerException(String message) {
        super(message);
    }
}
