// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which no registry serves: not the real push service.
// Built from the message's Bundle: "from", the data fields, and the notification part under "gcm.notification.*".
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    static final String NOTIFICATION_PREFIX = "gcm.notification.";
    final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!key.equals("from") && !key.startsWith(NOTIFICATION_PREFIX) && value instanceof String)
                data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet())
            if (key.startsWith(NOTIFICATION_PREFIX))
                return new Notification(bundle.getString(NOTIFICATION_PREFIX + "title"), bundle.getString(NOTIFICATION_PREFIX + "body"));
        return null;
    }

    public static class Notification {
        final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        @Override
        public String toString() {
            return title + ": " + body;
        }
    }
}
