/*
 * Buys a list of sounds in one server request and reports the outcome. The three-argument
 * onPreExecute must be called first; it copies each Sound's id into arraySoundIds, so later
 * changes to the list do not alter the request. doInBackground sends those ids as a JSON array
 * together with the access token, or sends nothing when no user exists. The user's rank is
 * reloaded whenever the reply has a "success" key, and the callback runs only when that key is
 * true.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Buy;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buy sounds
 *
 */
public class AsyncBuySound extends AsyncTask<String, Void, String>{

    public Context context;
    private ArrayList<Sound> alSounds;
    private String response;
    private Runnable callback;
    private int[] arraySoundIds;

    public void onPreExecute(Context context, ArrayList<Sound> alSounds, Runnable callback){
        this.context = context;
        this.alSounds = alSounds;
        this.callback = callback;

        // Example: sounds with ids 4 and 11 give arraySoundIds {4, 11}, which are sent as the JSON
        // array [4,11].
        arraySoundIds = new int[alSounds.size()];
        for(int i = 0; i < alSounds.size(); i++){

            arraySoundIds[i] = alSounds.get(i).getId();
        }

    }

    @Override
    public String doInBackground(String... params) {

        if(GlobalObjects.getUser(context) != null) {
        HashMap<String, Object> hmParams = new HashMap<String, Object>();

        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < arraySoundIds.length; i++){

           jsonArray.put(arraySoundIds[i]);
        }


        hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
        hmParams.put("soundIds", jsonArray);

        try {
            response = AshHttpUrlConnection.sendPostRequest(hmParams, 22, 0, context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }

        // Null when no user exists or either exception was thrown; onPostExecute then shows the
        // error toast.
        return response;
    }

    protected void onPostExecute(String response){


        if(response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);

                if (jsonObj.has("success")) {
                    // If the value cannot be read as a boolean, getBoolean throws JSONException,
                    // which skips the rank reload and both toasts.
                    boolean success = jsonObj.getBoolean("success");
                    //Reload the user's rank
                    AshAsyncTask.doGetRank(context, null);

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
