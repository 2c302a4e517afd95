/*
 * Starts the app and calls one method on each of five plugins with empty options. Any answer,
 * success or error, passes, so the test only proves that each plugin is registered and replies.
 */
package com.dalretra.musicbash;

import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;

public class AppStartTest extends AppTest {

    @Test
    public void startRegistersThePluginsAndEachAnswersACall() throws Exception {
        String[][] calls = {{"SharePlugin", "share"}, {"SpotifyConnectorPlugin", "requestAccess"},
                {"LoginPlugin", "loginByEmailLink"}, {"FCMPlugin", "isAutoInitEnabled"},
                {"AppleMusicPlugin", "playSongsByIds"}};
        for (String[] pluginMethod : calls) {
            assertNotNull(pluginMethod[0], call(pluginMethod[0], pluginMethod[1], new JSONObject()));
        }
    }
}
