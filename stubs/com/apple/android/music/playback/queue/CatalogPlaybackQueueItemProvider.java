/* Stand-in for Apple's MusicKit CatalogPlaybackQueueItemProvider (player): catalog ids to queue. */
package com.apple.android.music.playback.queue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CatalogPlaybackQueueItemProvider {

    private final List<String> ids;

    private CatalogPlaybackQueueItemProvider(List<String> ids) {
        this.ids = ids;
    }

    public List<String> getIds() {
        return ids;
    }

    public static class Builder {
        private final List<String> ids = new ArrayList<>();

        /**
         * This stub ignores mediaType, which MusicKit uses to type the given ids.
         */
        public Builder items(int mediaType, String... ids) {
            this.ids.addAll(Arrays.asList(ids));
            return this;
        }

        public CatalogPlaybackQueueItemProvider build() {
            return new CatalogPlaybackQueueItemProvider(new ArrayList<>(ids));
        }
    }
}
