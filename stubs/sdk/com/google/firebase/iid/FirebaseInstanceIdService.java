// Stand-in for Firebase instance-id, which can't be had here: the service a subclass overrides
// onTokenRefresh() in. It is an Android Service so that the manifest entry works; it serves no
// binding.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when the token changes.
     */
    public void onTokenRefresh() {
    }
}
