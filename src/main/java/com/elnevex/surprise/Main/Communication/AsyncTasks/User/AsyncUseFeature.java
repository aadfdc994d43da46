/*
 * Asks the web server to use a feature and reports the outcome on the UI thread. The caller first
 * calls the two-argument onPreExecute to store the context and feature id, then executes the task.
 * doInBackground posts the stored access token and feature id. onPostExecute shows a toast when
 * the server reports failure. With no response at all, it saves the request as a
 * DelayedServerRequest.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.DelayedServerRequest;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the web server to use a feature
 */
public class AsyncUseFeature extends AsyncTask<String, Void, String> {

    /**
     * Stays null when the request throws, and that null is what routes onPostExecute into its
     * error branch.
     */
    private String response;
    public Context context;
    private int id;

    /**
     * An overload, not the AsyncTask callback, so the framework never calls it: callers must
     * invoke it before execute, or doInBackground reads a null context and an id of 0.
     */
    public void onPreExecute(Context context, int id){
        this.context = context;
        this.id = id;
    }

    @Override
    public String doInBackground(String... params) {
        HashMap<String, Object> hmParams = new HashMap<>();
        // The user object must already exist for this context; its access token authenticates the
        // request.
        hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
        hmParams.put("featureId", id);

        try {
            response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.USE_FEATURE, 0 ,context);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {

        if (response != null){
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(response);
                // A reply without a "success" key, or with success true, shows nothing; only an
                // explicit false gets the failure toast.
                if (jsonObj.has("success")) {
                    boolean success = jsonObj.getBoolean("success");

                    if (!success){
                        Toast.makeText(context, context.getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            // Stores the USE_FEATURE type and the feature id, so the failed call is kept rather
            // than lost.
            DelayedServerRequest request = new DelayedServerRequest();
            request.putType(AshHttpUrlConnection.USE_FEATURE);
            request.putParam(id);
            request.save(context);
        }

    }

}
