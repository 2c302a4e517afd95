/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (messaging service; not served by any
 * registry here). Topic names are checked as FCM checks them; nothing is sent anywhere.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Starts false, while Firebase turns auto-init on by default unless the manifest turns it off.
     */
    private volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return checkTopic(topic);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return checkTopic(topic);
    }

    private static Task<Void> checkTopic(String topic) {
        return Tasks.call(() -> {
            if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]+")) {
                throw new IllegalArgumentException("Invalid topic name: " + topic);
            }
            return null;
        });
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
