// Stand-in for Firebase Cloud Messaging, which no registry serves: a message is its data map (and the
// notification part the payload's gcm.notification keys give).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Firebase, whose getData leaves out the keys that start with gcm. or google., this stub's
 * getData keeps every key, including the gcm.notification ones that getNotification reads.
 */
public class RemoteMessage {
    private final String to;
    private final Map<String, String> data;

    RemoteMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public String getTo() {
        return to;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        if (data.containsKey("gcm.notification.title") || data.containsKey("gcm.notification.body")) {
            return new Notification(data.get("gcm.notification.title"), data.get("gcm.notification.body"));
        }
        return null;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<String, String>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> values) {
            data.clear();
            data.putAll(values);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, data);
        }
    }
}
