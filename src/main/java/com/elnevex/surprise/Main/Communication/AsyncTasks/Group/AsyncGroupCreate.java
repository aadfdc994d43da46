/*
 * Creates a group on the server from a Group's name and allCanAdd flag, then records the returned
 * group in the locally saved group list and closes the editing screen. onPreExecute(Context,
 * Group, File) must run before execute(). doInBackground parses the reply into a Group and appends
 * it to the stored list. onPostExecute parses the same reply again and adds it only if no stored
 * group already has that id. It then shows a toast and finishes the activity.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Group;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.Groups.GroupEditActivity;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.JSONUtils;
import com.elnevex.surprise.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class communicates with the server to create a group.
 */
public class AsyncGroupCreate extends AsyncTask<String, Void, String> {

    public Context context;
    private String response;
    private Group group;
    private File imageFile;
    public Contact contact;

    public void onPreExecute(Context context, Group group, File imageFile) {
        this.context = context;
        this.group = group;
        this.imageFile = imageFile;
    }

    /**
     * Send http request composed of - token - name - allCanAdd
     */
    @Override
    public String doInBackground(String... strings) {

        if (GlobalObjects.getUser(context) != null) {

            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            hmParams.put("name", group.getName());
            hmParams.put("allCanAdd", group.getAllCanAdd());

            try {
                response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.CREATE_GROUP, 0, context);
                ArrayList<Group> alGroups = SharedPrefsUtils.getLocalGroupList(context);
                // If the reply is not valid group JSON, the exception is thrown before the add, so
                // the stored list stays unchanged while response is still returned to
                // onPostExecute.
                group = JSONUtils.getGroupFromJson(response);
                // Appending here means the group is normally already stored when onPostExecute
                // runs, which is why that method checks ids before adding.
                alGroups.add(group);
                Group.saveLocalGroupList(context, alGroups);

            } catch (IOException err) {
                err.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // A null response (no user, or the request threw) leaves the screen open.
        if (response == null)
            return;
        // The group has just been created, save it and close
        try {
            JSONObject jsonObj = new JSONObject(response);
            Group group = new Group();
            // The id, admin, name and image keys are all required; a missing one throws
            // JSONException, which skips the save, the toast and the finish.
            group.setId(jsonObj.getInt("id"));
            group.setAdmin(jsonObj.getInt("admin"));
            group.setName(jsonObj.getString("name"));
            group.setImage(jsonObj.getString("image"));

            ArrayList<Group> alLocalGroups = SharedPrefsUtils.getLocalGroupList(context);

            boolean addedAlready = false;

            // Linear scan by id: if doInBackground already stored group 42, the reply's id 42
            // matches, so the list is not added to or saved again.
            for (Group tmpGr : alLocalGroups) {
                if (tmpGr.getId() == group.getId()) {
                    addedAlready = true;
                    break;
                }
            }

            if (!addedAlready) {
                alLocalGroups.add(group);

                Group.saveLocalGroupList(context, alLocalGroups);
            }

            // Shown whether or not the group was added here; context must be a GroupEditActivity
            // for the cast on the next line.
            Toast.makeText(context, context.getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
            ((GroupEditActivity) context).finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
