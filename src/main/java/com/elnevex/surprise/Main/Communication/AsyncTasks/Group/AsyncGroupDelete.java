/*
 * Asks the server to delete a group by id and, when the reply confirms it, removes the group from
 * the in-memory GlobalObjects.alGroupList and closes the current screen. onPreExecute(Context,
 * Group) must be called before execute(). With no stored user, or if the request throws, the
 * response stays null and nothing changes.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Group;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class AsyncGroupDelete extends AsyncTask<String, Void, String> {

    public Context context;
    private String response;
    private Group group;
    public Contact contact;

    public void onPreExecute(Context context, Group group) {
        this.context = context;
        this.group = group;
    }

    @Override
    public String doInBackground(String... params) {

        if (GlobalObjects.getUser(context) != null) {
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            hmParams.put("groupId", group.getId());

            try {
                response = AshHttpUrlConnection.sendDeleteRequest(hmParams, AshHttpUrlConnection.DELETE_GROUP);

            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // Only a delete that the server confirmed is applied.
        if (response == null || !response.contains("true"))
            return;
        // An index loop, so that the matching entry can be removed by position and the loop left
        // right away. The activity finishes only when a group with the same id is found, and
        // context must be an Activity.
        for(int i =0; i<GlobalObjects.alGroupList.size();i++) {
            if (GlobalObjects.alGroupList.get(i).getId() == group.getId()) {
                GlobalObjects.alGroupList.remove(i);

                ((Activity) context).finish();
                break;
            }
        }
    }
}
