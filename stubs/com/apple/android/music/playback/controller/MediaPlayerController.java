/*
 * Stand-in for Apple's MusicKit MediaPlayerController (player; on no registry here). No audio is
 * played: it keeps the queue and the playback state, and tells its listeners when they change.
 */
package com.apple.android.music.playback.controller;

import android.util.Log;

import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.queue.CatalogPlaybackQueueItemProvider;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerController {

    public static final int PLAYBACK_STATE_STOPPED = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;

    private final List<Listener> listeners = new ArrayList<>();
    private final List<PlayerQueueItem> queue = new ArrayList<>();
    private PlayerQueueItem currentItem;
    private int playbackState = PLAYBACK_STATE_STOPPED;

    MediaPlayerController() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(CatalogPlaybackQueueItemProvider provider, boolean playWhenReady) {
        queue.clear();
        for (String id : provider.getIds()) {
            queue.add(new PlayerQueueItem(id));
        }
        for (Listener listener : listeners) {
            listener.onPlaybackQueueChanged(this, queue);
        }
        setCurrentItem(queue.isEmpty() ? null : queue.get(0));
        setPlaybackState(playWhenReady && currentItem != null ? PLAYBACK_STATE_PLAYING : PLAYBACK_STATE_PAUSED);
    }

    public void stop() {
        setPlaybackState(PLAYBACK_STATE_STOPPED);
    }

    private void setCurrentItem(PlayerQueueItem item) {
        PlayerQueueItem oldItem = currentItem;
        currentItem = item;
        for (Listener listener : listeners) {
            listener.onCurrentItemChanged(this, oldItem, item);
        }
    }

    private void setPlaybackState(int state) {
        int oldState = playbackState;
        playbackState = state;
        Log.i("MediaPlayerController", "playback state " + oldState + " -> " + state
                + (currentItem == null ? "" : ", song " + currentItem.getId()));
        for (Listener listener : listeners) {
            listener.onPlaybackStateChanged(this, oldState, state);
        }
    }

    /**
     * This stub only ever calls three of these callbacks: state change, queue change and current
     * item change. MusicKit's player also reports buffering, errors and item ends.
     */
    public interface Listener {
        void onPlaybackStateChanged(MediaPlayerController controller, int oldState, int newState);

        void onPlaybackStateUpdated(MediaPlayerController controller);

        void onPlaybackQueueChanged(MediaPlayerController controller, List<PlayerQueueItem> items);

        void onPlaybackQueueItemsAdded(MediaPlayerController controller, int queueInsertionType, int containerType, int itemType);

        void onCurrentItemChanged(MediaPlayerController controller, PlayerQueueItem oldItem, PlayerQueueItem newItem);

        void onBufferingStateChanged(MediaPlayerController controller, boolean buffering);

        void onPlaybackError(MediaPlayerController controller, MediaPlayerException error);

        void onItemEnded(MediaPlayerController controller, PlayerQueueItem item, long endPosition);

        void onPlaybackRepeatModeChanged(MediaPlayerController controller, int repeatMode);

        void onPlaybackShuffleModeChanged(MediaPlayerController controller, int shuffleMode);

        void onMetadataUpdated(MediaPlayerController controller, PlayerQueueItem item);

        void onPlayerStateRestored(MediaPlayerController controller);
    }
}
