package com.elnevex.surprise.Main.Communication.Firebase;

import android.content.Context;

/**
 * Used to redirect the Call to the setUpFirebase method when tokenRefresh is needed
 */
public class FirebaseUtils {

    /**
     * Refreshes Firebase token
     * @param context application context
     */
    public static void setUpFireBase(Context context){
        // The service object is created by hand only to call its Context overload. It was not
        // started by the system.
        MyFirebaseInstanceIDService firebaseInstanceIDService = new MyFirebaseInstanceIDService();
        firebaseInstanceIDService.onTokenRefresh(context);
    }
}
