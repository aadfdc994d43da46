// Stand-in for the Facebook login SDK, which can't be had here: it only records that the SDK was
// initialised; sign-ins complete inside the stand-in (see LoginManager).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
