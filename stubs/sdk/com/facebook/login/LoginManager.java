// Stand-in for the Facebook login SDK, which can't be had here: a sign-in completes at once for
// the account configured by the system property stubs.facebook.account (default
// "facebook.user@example.com"), every permission asked for counts as granted, and the result goes
// to the callback registered last. The access token is "facebook:" + the account's e-mail.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    /** The session's token; null when nobody is signed in. */
    private AccessToken accessToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String email = System.getProperty("stubs.facebook.account", "facebook.user@example.com");
        accessToken = new AccessToken("facebook:" + email, email);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken, new HashSet<>(permissions)));
        }
    }

    public void logOut() {
        accessToken = null;
    }
}
