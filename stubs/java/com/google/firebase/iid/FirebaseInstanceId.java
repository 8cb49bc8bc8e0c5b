package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (see README, "Stand-ins"): Google's servers can't be had
 * here. It hands out one token for the life of the installed app's process.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Returns a random UUID at once; Firebase's token can still be null.
     */
    public String getToken() {
        return token;
    }
}
