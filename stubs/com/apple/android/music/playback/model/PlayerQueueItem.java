/* Stand-in for Apple's MusicKit PlayerQueueItem (player): one catalog song in the queue. */
package com.apple.android.music.playback.model;

public class PlayerQueueItem {

    private final String id;

    public PlayerQueueItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
