// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging, not served here): a() gives this instance's messaging token.
package com.google.firebase.messaging;

import java.util.UUID;

public class FirebaseMessaging {
    private String token;

    /** The messaging token: made once, then the same for every call. */
    public synchronized String a() {
        if (this.token == null) {
            this.token = UUID.randomUUID().toString().replace("-", "");
        }
        return this.token;
    }
}
