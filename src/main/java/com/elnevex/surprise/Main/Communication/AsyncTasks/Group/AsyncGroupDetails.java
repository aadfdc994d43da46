/*
 * Posts a group's id, name, allCanAdd flag and member list to the server, then saves the group
 * locally. onPreExecute(Context, Group) supplies the context and group before execute().
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Group;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class AsyncGroupDetails extends AsyncTask<String, Void, String> {

    public Context context;
    private String response;
    private Group group;
    public Contact contact;

    public void onPreExecute(Context context, Group group) {
        this.context = context;
        this.group = group;
    }

    /**
     * Send the group's details (id, name, allCanAdd, members) to the server
     */
    @Override
    public String doInBackground(String... strings) {

        if (GlobalObjects.getUser(context) != null) {
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());

            // An id of -1 is left out of the request, so the server receives no id for a group
            // carrying that value.
            if (group.getId() != -1)
                hmParams.put("id", group.getId());

            hmParams.put("name", group.getName());
            hmParams.put("allCanAdd", group.getAllCanAdd());
            hmParams.put("members", group.getMembers());

            try {
                response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.CHANGE_GROUP_DETAILS, 0, context);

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
        // The group is saved locally whatever the response, including null after a missing user or
        // a failed request, so the local copy can differ from the server's.
        group.saveGroupLocally(context);
    }
}
