/*
 * Hosts the Capacitor bridge and registers the app's five native plugins with it. Activity results
 * go to the bridge first, and then any Spotify authorization result is forwarded to the page as an
 * androidSpotifyAuth window event. New intents are first checked for a Firebase Dynamic Link and
 * only then passed to the bridge, rewritten to carry the resolved deep link when one is found.
 */
package com.dalretra.musicbash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;
import com.getcapacitor.community.fcm.FCMPlugin;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BridgeActivity {

  String TAG = "MAIN_TAG";

  @Override
  public void onCreate(Bundle savedInstanceState) {

    String packageName = getApplicationContext().getPackageName();
    Log.d(TAG, "onCreate PKG: " + packageName );

    super.onCreate(savedInstanceState);
    // The plugin classes are passed to init after super.onCreate. The list uses double-brace
    // initialization, which creates an anonymous ArrayList subclass.
    init(savedInstanceState, new ArrayList<Class<? extends Plugin>>() {{
      add(SharePlugin.class);
      add(SpotifyConnectorPlugin.class);
      add(LoginPlugin.class);
      add(FCMPlugin.class);
      add(AppleMusicPlugin.class);
    }});
  }


  @Override
  protected void onActivityResult(
          int requestCode, int resultCode, Intent intent
  ) {

    // super runs first so the bridge sees every result. The Spotify response is parsed for any
    // request code but is used only for the auth code.
    super.onActivityResult(requestCode, resultCode, intent);
    AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, intent);
    Log.d("ACTIVITY_RESULT", "Inc Result." );

    if (SPOTIFY_REQUEST_CODE_AUTH == requestCode) {
      String code = response.getCode();
      String state = response.getState();

      try {
        // The code and state are sent as a JSON string with code and state keys. If a
        // JSONException occurs, it is only logged and no event fires.
        String spotifyRespjsonString = new JSONObject().put("code", code).put("state", state).toString();
        Log.d("Received Code: ", "Code received");
        Log.d("Received State: ", "State " + response.getState());

        bridge.triggerWindowJSEvent("androidSpotifyAuth", spotifyRespjsonString );

      } catch (JSONException e) {
        Log.e("SpAuthException", e.getLocalizedMessage());
      }
    } else if (SPOTIFY_REQUEST_CODE_TOKEN ==  requestCode){
      // The token request code is only logged, and nothing reaches the page.
      Log.d("Received Token: ", "Token received");
    }
  }

  public static final int SPOTIFY_REQUEST_CODE_AUTH = 1299;
  public static final int SPOTIFY_REQUEST_CODE_TOKEN = 3188;

  @Override
  protected void onNewIntent(Intent intent) {
    // super runs once the link is resolved: with the link when one is found, else with the intent
    // itself.
    // Handle Firebase Deeplinks

    FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
              @Override
              public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) { // Get deep link from result (may be null if no link is found)
                Uri deepLink = null;
                if (pendingDynamicLinkData != null) {
                  deepLink = pendingDynamicLinkData.getLink();
                  Log.i(TAG, "Found Deeplink: " + deepLink.toString());

                    // A link found on a non-VIEW intent is wrapped in a new VIEW intent. A VIEW
                    // intent is reused with its extras intact and simply gets the link as its
                    // data.
                    if(!Intent.ACTION_VIEW.equals(intent.getAction())){

                        Intent newIntent = new Intent(Intent.ACTION_VIEW, deepLink);

                        MainActivity.super.onNewIntent(newIntent);
                    } else {
                        intent.setData(deepLink);
                        MainActivity.super.onNewIntent(intent);
                    }

                } else {
                  // With no link found, the original intent is passed on unchanged, as in the
                  // failure case.
                  MainActivity.super.onNewIntent(intent);
                }

              }
            })
            .addOnFailureListener(this, new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                Log.w(TAG, "getDynamicLink:onFailure", e);
                MainActivity.super.onNewIntent(intent);
              }
            });

  }
}
