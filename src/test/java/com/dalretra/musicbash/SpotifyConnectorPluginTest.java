/*
 * Checks that requestAccess opens Spotify's login activity with a request built from the call's
 * options. It then hands back a response parsed from a redirect uri and expects the code and state
 * as an androidSpotifyAuth window event. A second test checks that an empty client id is rejected
 * before anything starts.
 */
package com.dalretra.musicbash;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.spotify.sdk.android.auth.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SpotifyConnectorPluginTest extends AppTest {

    private JSONObject requestAccess(String clientId) throws Exception {
        return call("SpotifyConnectorPlugin", "requestAccess", new JSONObject().put("client_id", clientId)
                .put("redirect_uri", "musicbash://callback").put("state", "s1")
                .put("scopes", new JSONArray().put("user-read-email").put("streaming")));
    }

    @Test
    public void loginSendsTheCodeToTheWebLayer() throws Exception {
        // Success comes back as soon as the login screen starts, before any code exists.
        assertTrue(requestAccess("abc").getBoolean("success"));
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.SPOTIFY_REQUEST_CODE_AUTH, login.requestCode);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The SDK puts the request in the bundle extra EXTRA_AUTH_REQUEST, stored under
        // LoginActivity.REQUEST_KEY.
        AuthorizationRequest request = login.intent.getBundleExtra("EXTRA_AUTH_REQUEST")
                .getParcelable(LoginActivity.REQUEST_KEY);
        assertEquals("abc", request.getClientId());
        // AuthorizationResponse.Type.CODE is sent as the response type "code".
        assertEquals("code", request.getResponseType());
        assertEquals("musicbash://callback", request.getRedirectUri());
        assertEquals("s1", request.getState());
        assertArrayEquals(new String[] {"user-read-email", "streaming"}, request.getScopes());

        Bundle response = new Bundle();
        response.putParcelable(LoginActivity.RESPONSE_KEY,
                AuthorizationResponse.fromUri(Uri.parse("musicbash://callback?code=XYZ&state=s1")));
        shadowOf(activity).receiveResult(login.intent, RESULT_OK,
                new Intent().putExtra("EXTRA_AUTH_RESPONSE", response));
        assertEquals("window.Capacitor.triggerEvent(\"androidSpotifyAuth\", \"window\", {\"code\":\"XYZ\",\"state\":\"s1\"})",
                lastScript());
    }

    @Test
    public void anEmptyClientIdIsRejected() throws Exception {
        assertEquals("Missing clientId or redirectUri.", error(requestAccess("")));
        // The rejection happens before the login screen could start.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
