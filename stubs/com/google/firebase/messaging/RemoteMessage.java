/*
 * Stand-in of Firebase Cloud Messaging (Google Play services do not run here), holding only the
 * members the app calls. Written from the app's callers.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A message as delivered to FirebaseMessagingService.onMessageReceived. A test builds one with a
 * public constructor and passes it to onMessageReceived on the created service.
 */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** A data-only message with no sender. */
    public RemoteMessage(Map<String, String> data) {
        this(null, data, null);
    }

    /**
     * @param from         the sender (getFrom), or null
     * @param data         the data payload, copied; null means empty
     * @param notification the notification payload, or null for a data-only message
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; never null. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification payload, or null when the message has none. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
