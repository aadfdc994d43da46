/*
 * Leaves a group on the server and, on a reply containing "true", deletes the group from local
 * storage and raises the group update event so listeners refresh. onPreExecute(Context, Group)
 * must be called before execute(). A null response after a failed request changes nothing.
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
import java.util.HashMap;

import org.json.JSONException;

/**
 * This class communicates with the server to leave a group
 */
public class AsyncGroupLeave extends AsyncTask<String, Void, String> {

    public Context context;
    private String response;
    private Group group;
    public Contact contact;

    public void onPreExecute(Context context, Group group) {
        this.context = context;
        this.group = group;
    }

    /**
     * Remove yourself from a group
     */
    @Override
    public String doInBackground(String... strings) {
        HashMap<String, Object> hmParams = new HashMap<>();
        // Only the token and the group id are sent; reading the token needs the context set by
        // onPreExecute beforehand.
        hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
        hmParams.put("groupId", group.getId());

        try {
            response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.LEAVE_GROUP, 0, context);

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // The group has been left, delete it locally and notify listeners
        if (response != null && response.contains("true")) {
            // Deletion runs before the event is raised, so listeners are notified after the local
            // change.
            group.deleteLocally(context);
            IGroupUpdateListener.GroupUpdateDispatcher.raiseEvent("update");
        }
    }
}
