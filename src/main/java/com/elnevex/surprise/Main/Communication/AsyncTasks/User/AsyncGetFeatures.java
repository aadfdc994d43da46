/*
 * Fetches the feature list for the stored user and parses it in the background. On the main thread
 * it merges that list with the locally saved features, writes the merged list back to shared
 * preferences and then runs the optional callback. The two-argument onPreExecute overload must be
 * called first. The parsed list travels from doInBackground to onPostExecute through the
 * alAppFeatureInput field.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.Utils.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class which handles the asynctask of getting the features
 */
public class AsyncGetFeatures extends AsyncTask<String, Void, String> {
    Context context;
    String response;
    Runnable runnable;
    /**
     * Holds the parsed server features, written on the worker thread and read in onPostExecute. It
     * stays null if no user is stored.
     */
    ArrayList<AppFeature> alAppFeatureInput;

    /**
     * On pre execute
     * @param context instance from caller
     * @param runnable the runnable to handle the callback
     */
    public void onPreExecute(Context context, Runnable runnable){
        this.context = context;
        this.runnable = runnable;
    }

    @Override
    protected String doInBackground(String... strings) {
        if(GlobalObjects.getUser(context) != null) {
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            // Starts empty, and stays empty if the request throws, so onPostExecute skips the
            // merge. Without a user it stays null, which is skipped as well.
            response = "";

            try {
                response = AshHttpUrlConnection.sendGetRequest(hmParams, AshHttpUrlConnection.GET_FEATURE_LIST);
                alAppFeatureInput = JSONUtils.getFeaturesFromJSON(response);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if(response != null && !response.equals("")) {
            ArrayList<AppFeature> alAppFeatureModelInput = SharedPrefsUtils.getLocalFeatures(context);

            // process
            if (alAppFeatureModelInput != null && alAppFeatureInput != null) {
                ArrayList<AppFeature> alFeatureOutput = AppFeature.mergeInfo(alAppFeatureInput, alAppFeatureModelInput);

                // save
                SharedPrefsUtils.saveLocalFeatureList(context, alFeatureOutput);

                if(runnable != null){
                    runnable.run();
                }
            }
        }
    }
}
