// Stand-in for the Facebook login SDK, which can't be had here: the "me" request answers the
// signed-in account (id, e-mail, name) from the token, on the main thread, as the SDK does. The
// name comes from the system property stubs.facebook.name (default "Facebook User").
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * A "fields" parameter (comma-separated) limits the answer to those fields.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    JSONObject account = new JSONObject();
                    account.put("id", accessToken.email);
                    account.put("email", accessToken.email);
                    account.put("name", System.getProperty("stubs.facebook.name", "Facebook User"));

                    String fields = parameters.getString("fields");
                    if (fields == null) {
                        me = account;
                    } else {
                        for (String field : fields.split(",")) {
                            me.putOpt(field.trim(), account.opt(field.trim()));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("GraphRequest", "me request failed: " + e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
