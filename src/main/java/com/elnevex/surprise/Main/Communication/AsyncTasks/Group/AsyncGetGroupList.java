/*
 * Downloads the user's group list on a background thread, saves it locally on success and then
 * runs an optional callback on the UI thread. The caller must call onPreExecute(Context, Runnable)
 * before execute(), because doInBackground needs the context for the access token; the runnable
 * may be null.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Group;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncGetGroupList extends AsyncTask<String, Void, ArrayList<Group>> {

    public Context context;
    public String response;
    public ArrayList<Group> alGroupList;
    private Runnable runnable;

    public void onPreExecute(Context context, Runnable runnable) {
        this.context = context;
        this.runnable = runnable;
    }

    @Override
    public ArrayList<Group> doInBackground(String... params) {

        if (GlobalObjects.getUser(context) != null) {

            String token = GlobalObjects.getUser(context).getAccessToken();
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", token);

            try {
                String sGroupList = AshHttpUrlConnection.sendGetRequest(hmParams, AshHttpUrlConnection.GET_GROUP_LIST);
                // The field is set here on the worker thread, and onPostExecute assigns it again
                // with the same list it receives.
                alGroupList = JSONUtils.getGroupListFromJson(sGroupList);
                return alGroupList;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Group> alGroupList) {

        if (alGroupList != null) {
            this.alGroupList = alGroupList;
            Group.saveLocalGroupList(context, alGroupList);
            // The callback runs only after a successful fetch and save, so a missing user or a
            // failed request never triggers it.
            if (runnable != null)
                runnable.run();
        }
    }
}
