package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Started by the logout. Deletes this device's Firebase instance id, so the push token the server
 * holds for the logged-out user no longer reaches this device. The next login finds no stored
 * push token and registers a new one (MainActivity.syncOnce).
 */
public class AsyncDeleteFirebaseToken extends AsyncTask<Void, Void, Void> {

    @Override
    public Void doInBackground(Void... params) {
        // Blocking network call, hence off the main thread. A failure leaves the old token in place.
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
