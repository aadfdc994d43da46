// Stand-in for Google Plus (Play services), which can't be had here: the stand-in's sign-in keeps
// no default account (each sign-in reads the configured one, see GoogleSignInApi), so clearing it
// has nothing to clear.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    private Plus() {
    }

    public static final class AccountApi {

        private AccountApi() {
        }

        public static void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
