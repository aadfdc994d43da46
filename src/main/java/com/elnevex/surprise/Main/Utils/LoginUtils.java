/*
 * Static sign-out helpers for Facebook and Google sign-in, plus a shortcut that opens MainActivity
 * when GlobalObjects already holds a user with an email. The class keeps no state, and the Google
 * helper builds its options and client anew on each call.
 */
package com.elnevex.surprise.Main.Utils;

import android.content.Context;
import android.content.Intent;

import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public class LoginUtils {

    /**
     * Logs out only when the Facebook SDK reports it is initialized. It returns true in every
     * case, so callers cannot tell from the result whether a logout took place.
     */
    public static boolean callFacebookLogout(Context context) {
        if(FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
            LoginManager.getInstance().logOut();
        }
        return true;
    }

    public static void callGoogleLogout(Context context) {
        // The options ask for the email and an ID token for GOOGLEPLUS_CLIENTID, and they
        // configure the client built next.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(GOOGLEPLUS_CLIENTID)
                .build();

        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // check if already connected , then disconnect it
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Web client id passed to requestIdToken in callGoogleLogout.
     */
    private static final String GOOGLEPLUS_CLIENTID =
            "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Does nothing when no user or no email is set, which leaves the caller on its current screen.
     */
    public static void quickOfflineLogin(Context c ) {
        // Quick offline-live mechanism:

        if(GlobalObjects.user != null && GlobalObjects.user.getEmail() != null) {
            // A known user can go straight to the main activity
            Intent overviewIntent = new Intent(c, MainActivity.class);
            c.startActivity(overviewIntent);
        }
    }
}
