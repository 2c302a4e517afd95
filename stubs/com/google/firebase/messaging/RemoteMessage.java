/* Stand-in for Firebase Cloud Messaging's RemoteMessage (messaging service): a received message. */
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Map;

public class RemoteMessage {

    private final String messageId;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Takes the values directly, while Firebase builds a RemoteMessage from a Bundle and apps
     * usually make one through RemoteMessage.Builder.
     */
    public RemoteMessage(String messageId, Map<String, String> data, Notification notification) {
        this.messageId = messageId;
        this.data = data;
        this.notification = notification;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String clickAction;
        private final Uri link;

        public Notification(String title, String body, String clickAction, Uri link) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }

        public Uri getLink() {
            return link;
        }
    }
}
