/*
 * Invites one user to a group and shows the result in the caller's list screen. On success it
 * records the user in the caller's hmAddContactToGroup map and swaps the add button's icon to a
 * filled check; otherwise it shows an error toast. The caller passes the context, group, user id,
 * map and button through onPreExecute before execute(). This task writes to the map and the button
 * only from onPostExecute, on the UI thread.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Group;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class invites a user to a group.
 */
public class AsyncGroupInvite extends AsyncTask<String, Void, String> {

    public Context context;
    private String response;
    private Group group;
    private int userId;
    private HashMap<Integer, Object>hmAddContactToGroup;
    private ImageButton imgBtnAdd;
    public Contact contact;

    public void onPreExecute(Context context, Group group, int userId, HashMap<Integer, Object> hmAddContactToGroup, ImageButton imgBtnAdd) {
        this.context = context;
        this.group = group;
        this.userId = userId;
        this.imgBtnAdd = imgBtnAdd;
        this.hmAddContactToGroup = hmAddContactToGroup;
    }

    /**
     * Send http request to add a user to a group, composed of
     * <p/>
     * - Group id
     * <p/>
     * - User id
     */
    @Override
    public String doInBackground(String... strings) {

        if (GlobalObjects.getUser(context) != null) {
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            hmParams.put("userId", userId);
            hmParams.put("groupId", group.getId());

            try {
                response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.INVITE_TO_GROUP, 0, context);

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
        if (response != null) {
            try {
                // Mark the contact as added and update the button
                JSONObject jsonObj = new JSONObject(response);

                // Success needs a "success" key whose value is true; a reply such as
                // {"success":false}, or one without the key, shows the error toast instead. A
                // value that is not a boolean or its string form makes getBoolean throw, which
                // lands in the catch below and gives the same toast.
                if (jsonObj.has("success") && jsonObj.getBoolean("success")) {
                    // The map entry for this user id is set to true, so the caller can tell which
                    // contacts were already invited.
                    hmAddContactToGroup.put(userId, true);
                    imgBtnAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_filled));

                } else {
                    Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when response is null, meaning there was no stored user or the request
            // threw.
            Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
        }
    }
}
