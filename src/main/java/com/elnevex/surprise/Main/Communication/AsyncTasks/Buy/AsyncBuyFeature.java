/*
 * Buys one app feature by id on the server and, on success, updates the local feature record and
 * reloads server state. The caller must call onPreExecute with the context, feature id and
 * callback before execute. The request is skipped when no user exists, which leaves the reply
 * null. On success the callback is not run here but is handed to the features reload, and the rank
 * is reloaded as well. A false "success" value or a null reply shows a toast and raises a
 * "hideProgress" event to the rank listeners.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Buy;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.RankAndProfile.IRankChangeListener;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buy a specific feature
 *
 */
public class AsyncBuyFeature extends AsyncTask<String, Void, String>{

    public Context context;
    private int id;
    private String response;
    private Runnable callback;

    public void onPreExecute(Context context, int id, Runnable callback){
        this.context = context;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public String doInBackground(String... params) {

        if(GlobalObjects.getUser(context) != null) {
            HashMap<String, Object> hmParams = new HashMap<String, Object>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            hmParams.put("featureId", id);

            try {
                response = AshHttpUrlConnection.sendPostRequest(hmParams, 24, 0, context);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    protected void onPostExecute(String response){



        if(response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);

                // A reply without a "success" key ends the task with no toast and no event, and so
                // does a JSONException.
                if (jsonObj.has("success")) {
                    boolean success = jsonObj.getBoolean("success");

                    if (success) {

                        // Feature id 9 also triggers a reload of the sounds.
                        if(id == 9) {
                            AshAsyncTask.doGetSounds(context);
                        }

                        // The local record is marked bought and enabled and saved with update
                        // before the features and rank reloads are started.
                        AppFeature feature = AppFeature.getAppFeature(context, id);
                        feature.setBought(true);
                        feature.setEnabled(true);
                        feature.update(context);

                        AshAsyncTask.doGetFeatures(context, callback);
                        AshAsyncTask.doGetRank(context, null);

                    } else {
                        Toast.makeText(context, context.getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        IRankChangeListener.RankChangeDispatcher.raiseEvent("hideProgress");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            IRankChangeListener.RankChangeDispatcher.raiseEvent("hideProgress");

        }
    }

}
