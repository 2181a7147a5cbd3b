// Stand-in for Firebase Cloud Messaging, which no registry serves: there is no server to keep topic
// subscriptions, so subscribing and unsubscribing succeed and are only kept here, where a test reads
// them through getSubscribedTopics (the stand-in's own member).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** The stand-in's own member: the topics subscribed to so far. */
    public Set<String> getSubscribedTopics() {
        return new LinkedHashSet<String>(topics);
    }
}
