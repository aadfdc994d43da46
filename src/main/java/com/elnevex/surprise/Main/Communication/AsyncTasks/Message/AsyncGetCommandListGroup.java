/*
 * Group counterpart of the individual command-list fetch. It reads the group "since" timestamp
 * (flag true), calls the group command-list endpoint, parses the reply with the group flag and
 * merges it into the group list before raising UPDATE_LIST. onPreExecute(Context) is a plain
 * overload that must be called before execute so that context is set. No request timing is
 * measured, so setLocalTime passed to the parser is always false.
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

public class AsyncGetCommandListGroup extends AsyncTask<String, Void, ArrayList<Command>> {

    public Context context;
    public String response;
    public ArrayList<Command> alCommandList;

    public void onPreExecute(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<Command> doInBackground(String... params) {
        if (GlobalObjects.getUser(context) != null) {
            String token = GlobalObjects.getUser(context).getAccessToken();
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", token);
            hmParams.put("since", SharedPrefsUtils.getCommandListTimeStamp(context, true));
            try {
                String sCommandList = AshHttpUrlConnection.sendGetRequest( hmParams, AshHttpUrlConnection.GET_GROUP_COMMAND_LIST );
                // The third argument true marks these as group commands; the final false means the
                // parser is never asked to set local time here.
                alCommandList = JSONUtils.getCommandListFromJson(context, sCommandList, true, false);
                return alCommandList;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on a missing user or IOException; onPostExecute passes the null on with the
        // group flag and still raises UPDATE_LIST.
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Command> alCommandList) {
        Command.addCommandsToCommandList(context, alCommandList, true);
        IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);
    }

}
