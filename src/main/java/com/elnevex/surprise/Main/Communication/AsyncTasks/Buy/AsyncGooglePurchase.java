/*
 * Reports a completed Google Play purchase to the server and reacts to the JSON reply. The caller
 * must call the four-argument onPreExecute before execute; it stores the purchase token and
 * product id, which doInBackground sends along with the user's access token. The callback runs
 * only when the reply has "success" set to true. A false value gives a "failed" toast and a null
 * reply gives an error toast.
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
 * Send a Google Play purchase to the server
 *
 */
public class AsyncGooglePurchase extends AsyncTask<String, Void, String>{

    public Context context;
    private String purchaseToken, productId;
    private String response;
    private Runnable callback;

    public void onPreExecute(Context context, String purchaseToken, String productId, Runnable callback){
        this.context = context;
        this.purchaseToken = purchaseToken;
        this.callback = callback;
        this.productId = productId;
    }

    @Override
    public String doInBackground(String... params) {

        // Without a logged-in user no request is sent and the reply stays null.
        if(GlobalObjects.getUser(context) != null) {

            HashMap<String, Object> hmParams = new HashMap<String, Object>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            // purchaseToken is the Play purchase token, a separate value from the user's access
            // token sent under "token".
            hmParams.put("purchaseToken", purchaseToken);
            hmParams.put("productId", productId);

            try {
                response = AshHttpUrlConnection.sendPostRequest(hmParams, 30, 0, context);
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

                if (jsonObj.has("success")) {
                    boolean success = jsonObj.getBoolean("success");

                    if (success) {

                        callback.run();

                    } else {
                        Toast.makeText(context, context.getString(R.string.failed), Toast.LENGTH_SHORT).show();

                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, so neither toast appears and the callback does
                // not run.
                e.printStackTrace();
            }

        }else{
            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

        }
    }

}
