// Stand-in for Firebase Cloud Messaging (not served here): no push service is reached; the
// topics this install is subscribed to are kept in memory for the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<Void>();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return new Task<Void>();
    }

    public void setAutoInitEnabled(boolean enabled) {
    }

    /** The topics subscribed to now. */
    public Set<String> getSubscribedTopics() {
        return new LinkedHashSet<String>(topics);
    }
}
