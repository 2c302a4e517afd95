/*
 * The JUnit Before method starts MainActivity under Robolectric with its Capacitor bridge. The
 * call method then posts a message to the bridge's androidBridge interface, as the page's script
 * would. It matches the reply by polling the WebView's last evaluated script for a fromNative
 * message with the same callback id. Subclasses use call for methods that answer, and lastScript
 * for window events that plugins fire later.
 */
package com.dalretra.musicbash;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

/** Starts the app as the device does and calls its plugins as the web layer does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    MainActivity activity;
    WebView webView;
    private int calls;

    @Before
    public void startApp() {
        // The device has no Custom Tabs service for Capacitor's Browser plugin to bind.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // setup() takes the activity through create, start and resume, so the bridge and its
        // WebView exist before any test runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getBridge().getWebView();
    }

    /** Posts the call to androidBridge and returns the bridge's answer to it, or null if none. */
    JSONObject call(String pluginId, String methodName, JSONObject options) throws Exception {
        // JUnit makes a new instance for each test, so ids restart at 1 in every test. Each call
        // gets its own id, which lets answer tell its reply from an earlier one.
        String callbackId = String.valueOf(++calls);
        JSONObject message = new JSONObject().put("callbackId", callbackId).put("pluginId", pluginId)
                .put("methodName", methodName).put("options", options);
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge"))
                .postMessage(message.toString());
        // Queues a no-op behind the posted call on the bridge's executor and waits up to five
        // seconds for it to run. If the wait times out, the result is ignored and polling still
        // follows.
        CountDownLatch ran = new CountDownLatch(1);
        activity.getBridge().execute(ran::countDown);
        ran.await(5, SECONDS);
        return answer(callbackId);
    }

    /** The bridge's answer to the call with this callback id, if it is the last script evaluated. */
    JSONObject answer(String callbackId) throws Exception {
        // A plugin may answer from a thread of its own: give it a second.
        for (int i = 0; i < 100; i++) {
            // Running the main looper delivers any evaluateJavascript the bridge posted.
            shadowOf(getMainLooper()).idle();
            // Only the last script is checked. If another script is evaluated after the reply, the
            // reply is missed and null is returned.
            JSONObject answer = fromNative(shadowOf(webView).getLastEvaluatedJavascript());
            if (answer != null && callbackId.equals(answer.getString("callbackId"))) {
                return answer;
            }
            // 100 tries of 10 ms each add up to about one second before the method gives up.
            Thread.sleep(10);
        }
        return null;
    }

    /** The bridge's message to the web layer in this script, or null if the script is none. */
    static JSONObject fromNative(String js) throws Exception {
        String prefix = "window.Capacitor.fromNative(";
        // Strips the prefix and the closing parenthesis. For example,
        // window.Capacitor.fromNative({"callbackId":"3"}) gives {"callbackId":"3"}.
        return js != null && js.startsWith(prefix)
                ? new JSONObject(js.substring(prefix.length(), js.length() - 1)) : null;
    }

    /**
     * Used for events the bridge fires with no callback id, once the main looper has run.
     */
    String lastScript() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    static String error(JSONObject answer) throws Exception {
        // An error reply carries its text under error.message; this throws if the reply is a
        // success.
        return answer.getJSONObject("error").getString("message");
    }
}
