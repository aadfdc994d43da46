// Stand-in for Firebase messaging, which can't be had here: no push arrives from outside; a push
// is delivered by handing a RemoteMessage to the service's onMessageReceived. It is an Android
// Service so that the manifest entry works; it serves no binding.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for each push delivered to the service.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
