// Stand-in for the TwinPush SDK's notification model com.twincoders.twinpush.sdk.notifications.PushNotification (SDK not served).
package com.twincoders.twinpush.sdk.notifications;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PushNotification implements Serializable {
    private final String id, title, message;
    private final HashMap<String, Object> customProperties;

    public PushNotification(String id, String title, String message, Map<String, Object> customProperties) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.customProperties = new HashMap<>(customProperties);
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public Map<String, Object> getCustomProperties() { return customProperties; }

    @Override
    public String toString() {
        return "PushNotification{id=" + id + ", title=" + title + ", message=" + message + ", customProperties=" + customProperties + "}";
    }
}
