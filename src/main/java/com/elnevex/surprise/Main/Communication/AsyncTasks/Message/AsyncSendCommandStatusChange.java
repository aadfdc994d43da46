/*
 * Reports a status change for one individual message to the server in the background. The
 * onPreExecute overload must be called before execute to set the context, message id and status.
 * If the post throws IOException or JSONException, the change is saved as a DelayedStatusChange so
 * it can be retried later. Otherwise UPDATE_LIST is raised from doInBackground itself, which
 * leaves onPostExecute nothing to do.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Message;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.DelayedStatusChange;
import com.elnevex.surprise.Main.User.Contact;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class AsyncSendCommandStatusChange extends AsyncTask<String, Void, String> {

    public Context context;
    public Contact contact;
    private int id;
    private int status;
    private String response;

    public void onPreExecute(Context context, int iId, int status) {
        this.context = context;
        this.id = iId;
        this.status = status;
    }

    @Override
    public String doInBackground(String... params) {
        HashMap<String, Object> hmParams = new HashMap<>();
        hmParams.put( "token", GlobalObjects.getUser( context ).getAccessToken() );
        // The id is sent as given; unlike the group variant, it is not made positive.
        hmParams.put( "messageId", id );
        hmParams.put( "status", status );

        boolean successful = true;
        try {
            response = AshHttpUrlConnection.sendPostRequest( hmParams, AshHttpUrlConnection.SEND_MESSAGE_CHANGE_STATUS, 0, context);
        } catch (IOException e) {
            e.printStackTrace();
            successful = false;
        } catch (JSONException e) {
            e.printStackTrace();
            successful = false;
        }

        if( !successful ) {
            // Add the status change to shared prefs to try it again later
            DelayedStatusChange statChange = new DelayedStatusChange( id, status );
            statChange.save( context );
        } else {
            // Raised on the background thread, since this runs inside doInBackground.
            IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // We don't need to do anything here - it's all handled above
    }

}
