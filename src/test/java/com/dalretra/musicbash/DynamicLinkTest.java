package com.dalretra.musicbash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;

public class DynamicLinkTest extends AppTest {

    private static final Uri LINK = Uri.parse("https://musicbash.page.link/?link="
            + "https%3A%2F%2Fmusicbash.app%2Fjoin%3Froom%3D42&apn=com.dalretra.musicbash");

    /** Opens the intent with the web layer listening for appUrlOpen, and returns the url it gets. */
    private String urlOpened(Intent intent) throws Exception {
        call("App", "addListener", new JSONObject().put("eventName", "appUrlOpen"));
        activity.onNewIntent(intent);
        JSONObject event = answer("1");
        return event == null ? null : event.getJSONObject("data").getString("url");
    }

    @Test
    public void aLinkInAnyIntentOpensItsDeepLink() throws Exception {
        assertEquals("https://musicbash.app/join?room=42", urlOpened(new Intent(Intent.ACTION_SEND, LINK)));
    }

    @Test
    public void aLinkInAViewIntentOpensItsDeepLink() throws Exception {
        assertEquals("https://musicbash.app/join?room=42", urlOpened(new Intent(Intent.ACTION_VIEW, LINK)));
    }

    @Test
    public void anIntentWithoutALinkOpensNothing() throws Exception {
        assertNull(urlOpened(new Intent(Intent.ACTION_SEND)));
    }
}
