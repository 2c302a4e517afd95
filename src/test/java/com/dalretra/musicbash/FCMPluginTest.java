/*
 * Tests the messaging plugin's token, topic and auto-init methods in one sequence, since each step
 * depends on the one before.
 */
package com.dalretra.musicbash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class FCMPluginTest extends AppTest {

    private JSONObject fcm(String methodName, JSONObject options) throws Exception {
        return call("FCMPlugin", methodName, options);
    }

    @Test
    public void tokensTopicsAndAutoInit() throws Exception {
        String token = fcm("getToken", new JSONObject()).getJSONObject("data").getString("token");
        // Asking twice gives the same token.
        assertEquals(token, fcm("getToken", new JSONObject()).getJSONObject("data").getString("token"));
        assertTrue(fcm("deleteInstance", new JSONObject()).getBoolean("success"));
        // deleteInstance drops the token, so the next request returns a different one.
        assertNotEquals(token, fcm("getToken", new JSONObject()).getJSONObject("data").getString("token"));

        JSONObject news = new JSONObject().put("topic", "news");
        assertEquals("Subscribed to topic news", fcm("subscribeTo", news).getJSONObject("data").getString("message"));
        assertEquals("Unsubscribed from topic news", fcm("unsubscribeFrom", news).getJSONObject("data").getString("message"));
        // A topic containing a space is refused with this exact message.
        assertEquals("Cant subscribe to topicnews today",
                error(fcm("subscribeTo", new JSONObject().put("topic", "news today"))));

        assertTrue(fcm("setAutoInit", new JSONObject().put("enabled", true)).getBoolean("success"));
        assertTrue(fcm("isAutoInitEnabled", new JSONObject()).getJSONObject("data").getBoolean("enabled"));
    }
}
