/*
 * Sends a password change for the stored user in the background and reports the result with a
 * toast. The caller first calls the four-argument onPreExecute overload, which the framework never
 * calls itself, to set the context, both passwords and the success callback, then starts the task.
 * doInBackground posts these with the user's access token, and onPostExecute, on the main thread,
 * sorts the raw reply into one of three outcomes.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Class which handles the asynctask of changePassword
 */
public class AsyncChangePassword extends AsyncTask<String, Void, String> {

    public Context context;
    private String response;

    private String oldPassword;
    private String newPassword;

    public Contact contact;
    private Runnable runnable;

    public void onPreExecute(Context context, String oldPassword, String newPassword, Runnable runnable){
        this.context = context;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.runnable = runnable;
    }

    @Override
    public String doInBackground(String... params) {

        // With no stored user nothing is sent and null is returned, which onPostExecute reports as
        // the general error.
        if(GlobalObjects.getUser(context) != null) {
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            hmParams.put("oldPassword", oldPassword);
            hmParams.put("newPassword", newPassword);

            try {
                response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.CHANGE_PASSWORD, 0, context);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // These are plain substring tests, not JSON parsing. A reply holding both "success" and
        // "true" counts as done and runs the callback, so the callback must be non-null then. One
        // holding "success" alone is shown as a wrong password, and null shows the general error.
        if(response != null && response.contains("success") && response.contains("true")){
            Toast.makeText(context, context.getString(R.string.done), Toast.LENGTH_SHORT).show();
            runnable.run();
        }else if(response != null && response.contains("success")){
            Toast.makeText(context, context.getString(R.string.error_incorrect_password),Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, context.getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
        }
    }
}
