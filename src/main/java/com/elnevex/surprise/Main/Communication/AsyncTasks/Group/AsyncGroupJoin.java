/*
 * Asks the server to join a group and, when the reply contains "true", marks the current user's
 * entry in the group's member list as joined and saves the group locally. onPreExecute(Context,
 * Group) must be called before execute(). The group update event is raised in every case, so
 * listeners refresh even after a failed join.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Group;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Activity.Groups.IGroupUpdateListener;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AsyncGroupJoin extends AsyncTask<String, Void, String> {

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
                response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.JOIN_GROUP, 0, context);

            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null when there is no user or the request threw; onPostExecute then leaves the group as
        // it was.
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // Only a join that the server accepted marks the own entry as joined.
        if (response != null && response.contains("true")) {
            ArrayList<Contact> members = group.getMembers();
            // Every member for whom isUser(context) holds is set to STATUS_JOINED. The same list
            // object is set back on the group, and the group is saved once for each match.
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).isUser(context)) {
                    Contact con = members.get(i);
                    con.setStatus(Group.STATUS_JOINED);
                    group.setMembers(members);
                    group.saveGroupLocally(context);
                }
            }
        }

        // Outside the success check, so listeners are told to refresh whether the join worked or
        // not.
        IGroupUpdateListener.GroupUpdateDispatcher.raiseEvent("update");
    }
}
