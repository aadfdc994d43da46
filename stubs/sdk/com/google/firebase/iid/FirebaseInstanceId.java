// Stand-in for Firebase instance-id, which can't be had here: the token is an id generated on first
// use and kept in memory; deleting the instance drops it, so the next getToken() makes a new one.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /**
     * @throws IOException as the SDK's does; the in-memory stand-in never fails
     */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
