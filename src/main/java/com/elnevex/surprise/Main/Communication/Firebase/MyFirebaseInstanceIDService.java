package com.elnevex.surprise.Main.Communication.Firebase;

import android.content.Context;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

/**
 * Registration token to be sent to the server
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called by Firebase when the token changes. A null token sends nothing.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        if (refreshedToken != null){
            sendRegistrationToServer(refreshedToken);
        }

    }

    /**
     * Sends the Token to the server if a user is logged in and has an AccessToken eg. is
     * logged in
     * @param refreshedToken refreshed Token
     */
    private void sendRegistrationToServer(String refreshedToken) {
        // Nothing is sent or stored unless a user with an access token exists, so a token
        // refreshed before login is not saved here.
        if (GlobalObjects.getUser(this) != null && GlobalObjects.getUser(this).getAccessToken() != null){
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", GlobalObjects.getUser(this).getAccessToken());
            hmParams.put("firebaseToken", refreshedToken);

            AshAsyncTask.doUpdateUser(this, hmParams);
            SharedPrefsUtils.saveFirebaseToken(this, refreshedToken);
        }
    }

    /**
     * Same flow as onTokenRefresh(), but with a caller-supplied context. It is used when this
     * object was created outside the system.
     */
    public void onTokenRefresh(Context context) {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        if (refreshedToken != null){
            sendRegistrationToServer(refreshedToken, context);
        }
    }


    /**
     * SendRegistrationToServer for a passed context
     * @param refreshedToken refreshed Token
     * @param context application context
     */
    private void sendRegistrationToServer(String refreshedToken, Context context) {
        // Mirrors sendRegistrationToServer(String) with the given context instead of this service.
        // Keep both in step.
        if (GlobalObjects.getUser(context) != null && GlobalObjects.getUser(context).getAccessToken() != null){
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            hmParams.put("firebaseToken", refreshedToken);

            AshAsyncTask.doUpdateUser(context, hmParams);
            SharedPrefsUtils.saveFirebaseToken(context, refreshedToken);
        }
    }
}
