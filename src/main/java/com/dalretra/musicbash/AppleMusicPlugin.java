/*
 * Bridges the web layer to the Apple Music Android SDK. It loads the native libraries, runs the
 * SDK's sign-in activity and plays catalog songs by id. requestAccess opens the sign-in screen,
 * and handleOnActivityResult posts the outcome to the page as an androidAppleMusicAuth window
 * event without storing the user token. playSongsByIds needs a TokenProvider, which isTokenSetup
 * builds lazily from the developer_token and user_token passed in that same call. The controller
 * it creates once is kept for later plays and for stopPlayback, and the listener built in load is
 * attached when that controller is created.
 */
package com.dalretra.musicbash;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.apple.android.music.playback.controller.MediaPlayerController;
import com.apple.android.music.playback.controller.MediaPlayerControllerFactory;
import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.queue.CatalogPlaybackQueueItemProvider;
import com.apple.android.sdk.authentication.AuthenticationFactory;
import com.apple.android.sdk.authentication.AuthenticationManager;
import com.apple.android.sdk.authentication.TokenError;
import com.apple.android.sdk.authentication.TokenProvider;
import com.apple.android.sdk.authentication.TokenResult;
import com.getcapacitor.JSArray;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.util.List;

@NativePlugin(
        requestCodes = {AppleMusicPlugin.REQUEST_CODE_APPLE_MUSIC_AUTH}
)
public class AppleMusicPlugin extends Plugin {

    // Passed to startActivityForResult and listed in the annotation, so the sign-in result comes
    // back to handleOnActivityResult. It is distinct from the Spotify request codes in
    // MainActivity.
    public static final int REQUEST_CODE_APPLE_MUSIC_AUTH = 11;
    String TAG = "AppleMusicPlugin";

    // Overwritten by both requestAccess and setupTokenProvider. The TokenProvider reads this field
    // on every request, so the SDK always gets the latest value.
    String developerToken;
    // Set only from a call's user_token in setupTokenProvider. The sign-in result is sent to the
    // page and is not stored here.
    String userToken;
    AuthenticationManager authenticationManager;
    // Stays null until setupTokenProvider finds both tokens in one call. Once it is set,
    // isTokenSetup stops reading tokens from calls.
    TokenProvider tokenProvider;

    // Created by the first playSongsByIds that passes the token check and reused after that.
    // stopPlayback treats null as nothing to stop.
    MediaPlayerController playerController;

    private HandlerThread serviceHandlerThread;

    private Handler serviceHandler;
    private MediaSessionCompat mediaSession;

    MediaPlayerController.Listener appleMusicListener;

    @Override
    public void load(){
        Log.i(TAG, "AppleMusicPlugin load()");
        // The JavaCPP properties are set first so they are already in place when the native
        // libraries load. c++_shared is loaded before appleMusicSDK so the shared C++ runtime that
        // the SDK library links against is present.
        try {
            System.setProperty("org.bytedeco.javacpp.maxphysicalbytes", "0");
            System.setProperty("org.bytedeco.javacpp.maxbytes", "0");
            System.loadLibrary("c++_shared");
            System.loadLibrary ("appleMusicSDK");
        } catch (Exception e) {
            // An Exception raised here is logged with its stack trace and rethrown, so plugin
            // loading fails.
            Log.e(TAG, "Could not load library due to: "+ Log.getStackTraceString(e));
            throw e;
        }

        // Receives the controller's events. State, buffering, current-item and error events are
        // only logged, and the other callbacks do nothing. It is added to the controller in
        // playSongsByIds, not here.
        appleMusicListener = new MediaPlayerController.Listener() {
            @Override
            public void onPlaybackStateChanged(MediaPlayerController controller, int oldState, int newState) {
                Log.i(TAG, "onPlaybackStateChanged");
            }

            @Override
            public void onPlaybackStateUpdated(MediaPlayerController mediaPlayerController) {
                Log.i(TAG, "onPlaybackStateUpdated");

            }

            @Override
            public void onPlaybackQueueChanged(MediaPlayerController mediaPlayerController, List<PlayerQueueItem> list) {

            }

            @Override
            public void onPlaybackQueueItemsAdded(MediaPlayerController mediaPlayerController, int i, int i1, int i2) {

            }

            @Override
            public void onCurrentItemChanged(MediaPlayerController mediaPlayerController, PlayerQueueItem oldItem, PlayerQueueItem newItem) {
                Log.i(TAG, "Current item changed");
            }

            @Override
            public void onBufferingStateChanged(MediaPlayerController mediaPlayerController, boolean b) {
                Log.i(TAG, "onBufferingStateChanged");
            }

            @Override
            public void onPlaybackError(MediaPlayerController mediaPlayerController, MediaPlayerException e) {
                Log.e(TAG, e.getMessage());

            }

            @Override
            public void onItemEnded(MediaPlayerController mediaPlayerController, PlayerQueueItem playerQueueItem, long l) {

            }

            @Override
            public void onPlaybackRepeatModeChanged(MediaPlayerController mediaPlayerController, int i) {

            }

            @Override
            public void onPlaybackShuffleModeChanged(MediaPlayerController mediaPlayerController, int i) {

            }

            @Override
            public void onMetadataUpdated(MediaPlayerController mediaPlayerController, PlayerQueueItem playerQueueItem) {

            }

            @Override
            public void onPlayerStateRestored(MediaPlayerController mediaPlayerController) {

            }
        };
    }

    @PluginMethod
    public void requestAccess(PluginCall call) {
        // Overwrites the shared developer token, which is also what an existing TokenProvider will
        // return from now on.
        this.developerToken = call.getString("developer_token");
        String screenMessage = call.getString("screen_message", "Connect to Apple Music");

        // A new manager is made for each request and kept in a field, because
        // handleOnActivityResult must use the same instance to read the result.
        this.authenticationManager = AuthenticationFactory.createAuthenticationManager(getContext());
        Log.i(TAG, "requestAccess.");
        Intent authIntent = this.authenticationManager.createIntentBuilder(this.developerToken)
                .setHideStartScreen(false)
                .setStartScreenMessage(screenMessage)
                .build();

        // The call is handed to the bridge with the request code. The outcome is reported as a
        // window event, not by resolving this call.
        startActivityForResult(call, authIntent, REQUEST_CODE_APPLE_MUSIC_AUTH);
    }
    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleOnActivityResult: ");
        // Other request codes go straight to super. For the sign-in code, the result is parsed by
        // the manager that requestAccess created, so requestAccess must have run first.
        if (requestCode == REQUEST_CODE_APPLE_MUSIC_AUTH) {
            TokenResult result = this.authenticationManager.handleTokenResult(data);

            if (result.isError()){
                TokenError error = result.getError();
                Log.e(TAG, "error: " + error);
                // Both outcomes use the same event name. The payload has an error key on failure
                // and a user_token key on success, each built by string concatenation with single
                // quotes.
                String errorString = "{ 'error': '" + error.toString() + "' }";
                bridge.triggerWindowJSEvent("androidAppleMusicAuth", errorString);
            } else {
                String musicUserToken = result.getMusicUserToken();
                Log.d(TAG, "handleOnActivityResult: MusicUserToken received");
                String userTokenJson = "{ 'user_token': '" + musicUserToken + "' }";
                bridge.triggerWindowJSEvent("androidAppleMusicAuth", userTokenJson);
            }
        }
        // super runs for every request code, after any event has been sent.
        super.handleOnActivityResult(requestCode, resultCode, data);
    }

    @PluginMethod
    public void playSongsByIds(PluginCall call) {

        // If there is no TokenProvider and the call lacks either token, isTokenSetup has already
        // started the sign-in activity, and the call is still rejected here.
        if(!isTokenSetup(call)){
            call.error(null);
            return;
        }

        JSArray songIds = call.getArray("song_ids");
        Log.i(TAG, "SONG IDS: "+songIds.toString());


        // Stays null if the JSArray can't be converted. The exception is only logged, and the call
        // is rejected below.
        List<Object> songIdsList = null;
        try {
            songIdsList = songIds.toList();
        } catch (Exception e){
            Log.e(TAG, e.getMessage());
        }

        if(songIdsList == null){
            call.error(null);
            return;
        }

        // Every id must be a JS string, because toArray into a String[] throws ArrayStoreException
        // for any other element type. For example, ["123","456"] gives a two-element array.
        String idsArr[] = songIdsList.toArray(new String[0]);

        Log.i(TAG, "TOKENS: set");

        // The controller is built once with the current TokenProvider. The listener is added only
        // inside this branch, so it is attached exactly once.
        if(this.playerController == null){
            Log.i(TAG, "playerController init");
            this.playerController = MediaPlayerControllerFactory.createLocalController(getContext(), tokenProvider);
            this.playerController.addListener(this.appleMusicListener);
        }

        CatalogPlaybackQueueItemProvider.Builder builder = new CatalogPlaybackQueueItemProvider.Builder();
        builder.items(1, idsArr);

        // Prepares a catalog queue of all the ids with playback set to start at once; a later call
        // prepares a new queue on the same controller. The call resolves right after prepare
        // returns.
        this.playerController.prepare(builder.build(), true /* prepare and play */);
        call.success();
    }

    @PluginMethod
    public void stopPlayback(PluginCall call) {

        // Before playSongsByIds has created the controller there is nothing to stop.
        if (this.playerController != null) {
            this.playerController.stop();
        }
        call.success();

    }

    // Returns true at once when a provider exists. Otherwise it tries to build one from this call
    // and reports whether that worked, and a false result may mean the sign-in activity was
    // started.
    boolean isTokenSetup(PluginCall call) {
        if(tokenProvider != null) {
            return true;
        } else {
            setupTokenProvider(call);
            return (tokenProvider != null);
        }
    }

    // Reads both tokens from the call and replaces the stored ones even when one is missing. With
    // both present, it builds a provider whose getters read the plugin fields on every request.
    // Otherwise it falls through to requestAccess with the same call, which uses developer_token
    // for the sign-in intent.
    void setupTokenProvider(PluginCall call) {
        this.developerToken = call.getString("developer_token");
        this.userToken = call.getString("user_token");
        if(developerToken != null && userToken != null) {
            this.tokenProvider = new TokenProvider() {
                @Override
                public String getDeveloperToken() {
                    return AppleMusicPlugin.this.developerToken;
                }

                @Override
                public String getUserToken() {
                    return AppleMusicPlugin.this.userToken;
                }
            };
        } else {
            this.requestAccess(call);
        }
    }
}
