/*
 * Posts a caller-built map of user fields in the background. Unless the map carries a
 * firebaseToken entry, it saves the user returned by the server and raises NEW_PROFILE so
 * listeners refresh. The map is handed over through the two-argument onPreExecute overload, which
 * must run before the task starts.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.JSONUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class AsyncUpdateUserDetails extends AsyncTask<String, Void, String> {

    public Contact contact;
    private Context context;
    public HashMap<String, Object> hmParams;
    public String response;

    public void onPreExecute(Context context, HashMap<String, Object> hmParams){
        this.context = context;
        this.hmParams = hmParams;

    }

    @Override
    public String doInBackground(String... params) {
        // With no map nothing is sent and response stays null.
        if (hmParams != null)
        {
            try {
                response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.UPDATE_USER_DETAILS, 0, context);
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
        super.onPostExecute(response);

        // When a token is send we don't need a user object
        if (!hmParams.containsKey("firebaseToken"))
        {
            // A null or unparsable reply yields no user, so nothing is saved, but NEW_PROFILE is
            // still raised.
            User user = JSONUtils.getUserFromJson(response);
            if (user != null && context != null)
            {
                user.saveLocalUser(context);
            }

            IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.NEW_PROFILE);
        }
    }
}
