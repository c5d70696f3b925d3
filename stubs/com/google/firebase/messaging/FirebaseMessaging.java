// Stand-in for Firebase Cloud Messaging (not served by Maven Central; delivery needs Google's push service, so the host hands messages to the app's service).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

// The token is made once per install and kept in this stand-in's own preferences. The app's
// context comes from its Application, as Firebase's own start-up provider would hand it over.
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final SharedPreferences store;
    public final Set<String> topics = new HashSet<>();

    private FirebaseMessaging(Context context) {
        store = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging(com.app.aza.app.G.context.getApplicationContext());
        return instance;
    }

    public Task<String> getToken() {
        String token = store.getString("token", null);
        if (token == null)
            keep(token = UUID.randomUUID().toString());
        return new Task<>(token, null);
    }

    void keep(String token) {
        store.edit().putString("token", token).apply();
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Only recorded in memory; the real call registers the subscription with FCM and completes
        // later.
        topics.add(topic);
        return new Task<>(null, null);
    }
}
