/*
 * Removes a user from a group on the server. On a reply containing "true", it drops that member
 * from the group's list, saves the group locally and has the GroupEditActivity rebuild its views.
 * onPreExecute(Context, Group, int) supplies the context, group and user id before execute(), and
 * context must be a GroupEditActivity.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Group;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Activity.Groups.GroupEditActivity;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AsyncGroupKick extends AsyncTask<String, Void, String> {

    public Context context;
    private String response;
    private Group group;
    private int userToKick;
    public Contact contact;

    public void onPreExecute(Context context, Group group, int iUserId) {
        this.context = context;
        this.group = group;
        this.userToKick = iUserId;
    }

    /**
     * Remove a user from a group
     */
    @Override
    public String doInBackground(String... strings) {

        HashMap<String, Object> hmParams = new HashMap<>();
        hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
        hmParams.put("groupId", group.getId());
        // The id passed as iUserId to onPreExecute is sent as userToKick and is later matched
        // against member ids.
        hmParams.put("userToKick", userToKick);

        try {
            response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.KICK_FROM_GROUP, 0, context);

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // The user has been kicked, remove him locally and refresh the views
        if (response != null && response.contains("true")) {
            ArrayList<Contact> members = group.getMembers();

            // Only the first member whose id matches is removed, after which the method returns;
            // if none matches, nothing is saved or refreshed.
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getId() == userToKick) {
                    members.remove(i);
                    group.saveGroupLocally(context);
                    ((GroupEditActivity) context).group = group;
                    ((GroupEditActivity) context).setUpViews();
                    return;
                }
            }
        }
    }
}
