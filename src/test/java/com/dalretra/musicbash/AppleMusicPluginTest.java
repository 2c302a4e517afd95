/*
 * Tests Apple Music sign-in, playback and stopping through the bridge. The player and sign-in
 * screen are Robolectric and MusicKit imitations, and the tests check their effects through log
 * entries under fixed tags. Sign-in results are fed back with receiveResult and appear as
 * androidAppleMusicAuth window events, not as call replies.
 */
package com.dalretra.musicbash;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.apple.android.sdk.authentication.AuthenticationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

public class AppleMusicPluginTest extends AppTest {

    private static long logged(String msg) {
        // Robolectric's ShadowLog keeps each test's log entries, so counts start from zero in
        // every test.
        return ShadowLog.getLogsForTag("AppleMusicPlugin").stream().filter(l -> l.msg.equals(msg)).count();
    }

    private JSONObject play(JSONObject options) throws Exception {
        return call("AppleMusicPlugin", "playSongsByIds",
                options.put("song_ids", new JSONArray().put("1440857781").put("1440857782")));
    }

    @Test
    public void accessSendsTheUserTokenOrTheErrorToTheWebLayer() throws Exception {
        JSONObject options = new JSONObject().put("developer_token", "dev").put("screen_message", "Hi");
        // requestAccess sends no reply, so call returns null. The token only arrives later as an
        // event.
        assertNull(call("AppleMusicPlugin", "requestAccess", options));
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppleMusicPlugin.REQUEST_CODE_APPLE_MUSIC_AUTH, signIn.requestCode);
        // Hands the activity the sign-in screen's result, as the system would when that screen
        // finishes.
        shadowOf(activity).receiveResult(signIn.intent, RESULT_OK,
                new Intent().putExtra(AuthenticationManager.EXTRA_MUSIC_USER_TOKEN, "u1"));
        assertEquals("window.Capacitor.triggerEvent(\"androidAppleMusicAuth\", \"window\", { 'user_token': 'u1' })",
                lastScript());

        call("AppleMusicPlugin", "requestAccess", options);
        // A cancelled result with no data has no token, so it is reported as USER_CANCELLED.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                RESULT_CANCELED, null);
        assertEquals("window.Capacitor.triggerEvent(\"androidAppleMusicAuth\", \"window\", { 'error': 'USER_CANCELLED' })",
                lastScript());
    }

    @Test
    public void playThenStop() throws Exception {
        JSONObject tokens = new JSONObject().put("developer_token", "dev").put("user_token", "u1");
        assertTrue(play(tokens).getBoolean("success"));
        assertEquals(1, logged("onPlaybackStateChanged"));
        assertEquals(1, logged("Current item changed"));
        // A second play reuses the controller, so its init is logged only once.
        assertTrue(play(tokens).getBoolean("success"));
        assertEquals(1, logged("playerController init"));

        assertTrue(call("AppleMusicPlugin", "stopPlayback", new JSONObject()).getBoolean("success"));
        // First play, second play and stop each change state once, which gives three. The third
        // MediaPlayerController entry is therefore the stop: 1 -> 0 on the first song of the
        // queue.
        assertEquals(3, logged("onPlaybackStateChanged"));
        assertEquals("playback state 1 -> 0, song 1440857781",
                ShadowLog.getLogsForTag("MediaPlayerController").get(2).msg);
    }

    @Test
    public void stopBeforeAnyPlayResolves() throws Exception {
        // Stopping before any controller exists still succeeds.
        assertTrue(call("AppleMusicPlugin", "stopPlayback", new JSONObject()).getBoolean("success"));
    }

    @Test
    public void playWithoutTokensStartsTheSignInAndRejects() throws Exception {
        // A user token is missing, so the call fails and the sign-in screen is started instead.
        assertFalse(play(new JSONObject().put("developer_token", "dev")).getBoolean("success"));
        assertEquals(AppleMusicPlugin.REQUEST_CODE_APPLE_MUSIC_AUTH,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
