/*
 * Feeds new intents to the running activity and collects the url of each appUrlOpen event the
 * bridge sends to the page. A Firebase dynamic link must open the deep link inside its link
 * parameter, whatever the intent's action. An intent whose data is a plain url passes only that
 * url on.
 */
package com.dalretra.musicbash;

import static android.os.Looper.getMainLooper;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class DynamicLinkTest extends AppTest {

    private static final Uri LINK = Uri.parse("https://musicbash.page.link/?link="
            + "https%3A%2F%2Fmusicbash.app%2Fjoin%3Froom%3D42&apn=com.dalretra.musicbash");

    @Before
    public void listenForUrls() throws Exception {
        // Without this listener the App plugin would send the page no appUrlOpen events.
        call("App", "addListener", new JSONObject().put("eventName", "appUrlOpen"));
    }

    /** Opens the intent, and returns each url that the web layer's appUrlOpen listener gets. */
    private List<String> urlsOpened(Intent intent) throws Exception {
        activity.onNewIntent(intent);
        List<String> urls = new ArrayList<>();
        ShadowLooper looper = shadowOf(getMainLooper());
        // Starts from the script already shown, so it is not mistaken for a new one.
        String seen = shadowOf(webView).getLastEvaluatedJavascript();
        // One task at a time, so that each script the bridge evaluates is seen.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // Compared by identity: each evaluation is a new script, even with the same text.
            JSONObject message = js != seen ? fromNative(js) : null;
            JSONObject data = message == null ? null : message.optJSONObject("data");
            if (data != null && data.has("url")) {
                urls.add(data.getString("url"));
            }
            // Advancing seen after each task means only scripts from this intent are read.
            seen = js;
        }
        return urls;
    }

    @Test
    public void aLinkInAnyIntentOpensItsDeepLink() throws Exception {
        assertEquals(singletonList("https://musicbash.app/join?room=42"),
                urlsOpened(new Intent(Intent.ACTION_SEND, LINK)));
    }

    @Test
    public void aLinkInAViewIntentOpensItsDeepLink() throws Exception {
        assertEquals(singletonList("https://musicbash.app/join?room=42"),
                urlsOpened(new Intent(Intent.ACTION_VIEW, LINK)));
    }

    @Test
    public void anIntentWithoutALinkOpensOnlyItsOwnUrl() throws Exception {
        // A SEND intent with no data yields no url. A VIEW of a custom-scheme url yields that url
        // unchanged.
        assertEquals(emptyList(), urlsOpened(new Intent(Intent.ACTION_SEND)));
        assertEquals(singletonList("musicbash://room/42"),
                urlsOpened(new Intent(Intent.ACTION_VIEW, Uri.parse("musicbash://room/42"))));
    }
}
