// Stand-in for Firebase Cloud Messaging (not served by Maven Central; delivery needs Google's push service, so the host hands messages to the app's service).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
