/*
 * Shares a small video and sticker, passed Base64-encoded, to the Instagram story activity. The
 * test first checks that nothing starts when no app handles the story action. It then registers
 * such an activity and checks the started intent: its action, type, colours, and that both content
 * uris return the original bytes through the app's FileProvider.
 */
package com.dalretra.musicbash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;

public class SharePluginTest extends AppTest {

    /**
     * Different, short byte patterns, so each uri can be matched to its file.
     */
    private final byte[] video = {0, 1, 2, 3, 4, 5};
    private final byte[] sticker = {9, 8, 7};

    private JSONObject share() throws Exception {
        // NO_WRAP keeps line breaks out of the Base64 text.
        return call("SharePlugin", "share", new JSONObject()
                .put("video_data", Base64.encodeToString(video, Base64.NO_WRAP))
                .put("sticker_data", Base64.encodeToString(sticker, Base64.NO_WRAP)));
    }

    private byte[] read(Uri uri) throws Exception {
        // Both files must be served by the app's own FileProvider authority.
        assertEquals("com.dalretra.musicbash.fileprovider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void shareStartsInstagramsStoryWithTheVideoAndStickerOrNothingWithoutIt() throws Exception {
        assertTrue(share().getBoolean("success"));
        // With no handler for the intent, share still reports success but starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.StoryActivity");
        IntentFilter filter = new IntentFilter("com.instagram.share.ADD_TO_STORY");
        filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(instagram, filter);

        assertTrue(share().getBoolean("success"));
        Intent story = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.instagram.share.ADD_TO_STORY", story.getAction());
        assertEquals("video/*", story.getType());
        assertArrayEquals(video, read(story.getData()));
        // The sticker goes as a uri extra rather than in the intent's data.
        assertArrayEquals(sticker, read(story.getParcelableExtra("interactive_asset_uri")));
        assertEquals("#33FF33", story.getStringExtra("top_background_color"));
        assertEquals("#FF00FF", story.getStringExtra("bottom_background_color"));
    }
}
