// Stand-in for Google Play services, which can't be had here: the client only keeps whether it is
// connected; the stand-in's sign-in needs no connection (see GoogleSignInApi).
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class GoogleApiClient {

    private boolean connected;

    private GoogleApiClient() {
    }

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    /**
     * Auto-management is never enabled on this stand-in's client, so there is nothing to stop.
     */
    public void stopAutoManage(FragmentActivity activity) {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * The stand-in serves only the sign-in API and its options ask for nothing it doesn't give
         * anyway, so nothing is kept.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
