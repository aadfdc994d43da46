// Stand-in for Google sign-in (Play services auth), which can't be had here. There is no account
// chooser: the sign-in Intent already carries the answer for the configured account, and the
// caller hands it back as the activity result. The account's e-mail comes from the system
// property stubs.google.account (default "google.user@example.com"), its display name from
// stubs.google.name (default "Google User"); the id token is "google:" + the e-mail.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final String EXTRA_DISPLAY_NAME = "displayName";

    public Intent getSignInIntent(GoogleApiClient client) {
        String email = System.getProperty("stubs.google.account", "google.user@example.com");
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ID_TOKEN, "google:" + email);
        intent.putExtra(EXTRA_DISPLAY_NAME, System.getProperty("stubs.google.name", "Google User"));
        return intent;
    }

    /**
     * A result without an id token (e.g. an empty Intent) is a failed sign-in.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(idToken, data.getStringExtra(EXTRA_DISPLAY_NAME)));
    }
}
