/*
 * Fetches the user's individual command list from the server in the background and merges it into
 * the locally stored list. The caller must call the onPreExecute(Context) overload before execute,
 * because doInBackground reads context from it; this overload is not the framework callback.
 * doInBackground sends the access token plus the stored "since" timestamp and parses the reply.
 * onPostExecute then runs on the UI thread, merges the result and raises UPDATE_LIST so listeners
 * redraw.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Message;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.Utils.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncGetCommandList extends AsyncTask<String, Void, ArrayList<Command>> {

    public Context context;
    public String response;
    public ArrayList<Command> alCommandList;

    public void onPreExecute(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<Command> doInBackground(String... params) {
        // With no stored user, no request is made and null is returned.
        if (GlobalObjects.getUser(context) != null) {
            String token = GlobalObjects.getUser(context).getAccessToken();
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", token);
            hmParams.put("since", SharedPrefsUtils.getCommandListTimeStamp(context, false));
            long startTime = System.currentTimeMillis();
            try {
                String sCommandList = AshHttpUrlConnection.sendGetRequest(hmParams, AshHttpUrlConnection.GET_COMMAND_LIST);
                long endTime = System.currentTimeMillis();
                boolean setLocalTime = false;
                // The setLocalTime flag passed to the parser depends on the round-trip time. For
                // example, a start of 10000 ms and an end of 10650 ms gives 650, which is under
                // one second, so the flag is true; a 1200 ms round trip leaves it false.
                if (endTime - startTime < 1000) {
                    setLocalTime = true;
                }
                alCommandList = JSONUtils.getCommandListFromJson(context, sCommandList, false, setLocalTime);
                return alCommandList;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no user or the request threw IOException; onPostExecute still runs
        // with null and raises UPDATE_LIST.
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Command> alCommandList) {
        Command.addCommandsToCommandList(context, alCommandList, false);
        IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);
    }
}
