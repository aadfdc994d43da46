// Stand-in for the Facebook login SDK, which can't be had here: the handle a login callback is
// registered with. The stand-in's sign-in completes at once (see LoginManager) instead of coming
// back as an activity result, so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private CallbackManager() {
    }

    /**
     * @return true if the result was a Facebook sign-in result; never, in this stand-in
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
