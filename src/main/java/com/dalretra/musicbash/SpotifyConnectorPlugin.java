/*
 * Checks the options the web layer sent, builds a Spotify authorization request that asks for a
 * code, and starts Spotify's login screen for a result.
 */
package com.dalretra.musicbash;

import android.util.Log;

import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import org.json.JSONException;

/**
 * Opens Spotify's login for an authorization code. The code itself reaches the web layer as
 * MainActivity's androidSpotifyAuth window event.
 */
@NativePlugin()
public class SpotifyConnectorPlugin extends Plugin {

    String TAG = "SPOTIFY_PLUGIN";

    @PluginMethod
    public void requestAccess(PluginCall call) {
        String clientId = call.getString("client_id", "");
        String redirectUri = call.getString("redirect_uri", "");
        // State has no default, so it may be null and goes into the request as it is.
        String state = call.getString("state");

        // Because both defaults are empty strings, a missing key and an empty value are rejected
        // alike, and no login screen opens.
        if ("".equals(clientId) || "".equals(redirectUri)) {
            call.error("Missing clientId or redirectUri.");
            return;
        }

        String[] scopes;
        try {
            scopes = call.getArray("scopes").toList().toArray(new String[0]);
        } catch (JSONException e) {
            call.error("Invalid scopes.");
            return;
        }

        AuthorizationRequest request = new AuthorizationRequest.Builder(
                clientId, AuthorizationResponse.Type.CODE, redirectUri)
                .setScopes(scopes)
                .setState(state)
                .build();

        Log.i(TAG, "requestAccess.");
        // MainActivity later uses this request code to tell Spotify's result apart from other
        // results.
        AuthorizationClient.openLoginActivity(
                getActivity(), MainActivity.SPOTIFY_REQUEST_CODE_AUTH, request);
        // Success only means the login screen was started; it carries no code.
        call.success();
    }
}
