/*
 * Sends a purchase request with the user's access token on a background thread and reacts to the
 * JSON reply on the UI thread. The caller must call the three-argument onPreExecute first to
 * supply the context and the callback. The callback runs only when the reply has "success" set to
 * true. A false value shows a "failed" toast, a null reply shows an error toast, and a reply
 * without a "success" key does nothing.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Buy;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buy credits
 *
 */
public class AsyncBuyCredits extends AsyncTask<String, Void, String>{

    public Context context;
    private int credits;
    private String response;
    private Runnable callback;

    public void onPreExecute(Context context, int credits, Runnable callback){
        this.context = context;
        this.callback = callback;
        this.credits = credits;
    }

    @Override
    public String doInBackground(String... params) {

        HashMap<String, Object> hmParams = new HashMap<String, Object>();
        // The token is added only when a user exists, but the request is sent either way.
        if(GlobalObjects.getUser(context) != null) {

            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
        }


        try {
            response = AshHttpUrlConnection.sendPostRequest(hmParams, 22, 0, context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays null when either exception is thrown, which onPostExecute reports with the error
        // toast.
        return response;
    }

    protected void onPostExecute(String response){


        if(response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);

                if (jsonObj.has("success")) {
                    boolean success = jsonObj.getBoolean("success");

                    if (success) {

                        callback.run();
                    } else {
                        Toast.makeText(context, context.getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

        }
    }

}
