package com.elnevex.surprise.Main.SharedPrefs;

import android.content.Context;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;

import java.util.ArrayList;

/**
 * A server request that could not be sent, kept in the shared prefs until sendDelayedRequests
 * sends it again. type is the request code of AshHttpUrlConnection; params are its arguments in
 * order. Only USE_FEATURE (param: the feature id) is kept so far.
 */
public class DelayedServerRequest {

    private int type;
    private ArrayList<Integer> params = new ArrayList<>();

    public void putType(int type) {
        this.type = type;
    }

    public void putParam(int param) {
        params.add(param);
    }

    /**
     * Appends this request to the stored list.
     */
    public void save(Context context) {
        synchronized (DelayedServerRequest.class) {
            ArrayList<DelayedServerRequest> alRequests = SharedPrefsUtils.getDelayedRequests(context);
            alRequests.add(this);
            SharedPrefsUtils.setDelayedRequests(context, alRequests);
        }
    }

    /**
     * Empties the stored list and sends every request again. A request that fails again is kept
     * again by its task.
     */
    public static void sendDelayedRequests(Context context) {
        ArrayList<DelayedServerRequest> alRequests;
        synchronized (DelayedServerRequest.class) {
            alRequests = SharedPrefsUtils.getDelayedRequests(context);
            if (alRequests.isEmpty()) return;
            SharedPrefsUtils.setDelayedRequests(context, new ArrayList<DelayedServerRequest>());
        }

        for (DelayedServerRequest request : alRequests) {
            if (request.type == AshHttpUrlConnection.USE_FEATURE && request.params.size() > 0) {
                AshAsyncTask.doUseFeature(context, request.params.get(0));
            }
        }
    }
}
