/*
 * Asks the server in the background to delete the stored user's account, sending its access token
 * and the password given to the three-argument onPreExecute overload. The caller must call that
 * overload before starting the task, since the framework never calls it. onPostExecute then shows
 * a done toast or an error toast.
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
 * Class which handles the asynctask of delete account
 */
public class AsyncDeleteAccount extends AsyncTask<String, Void, String> {

    public Context context;
    private String response;

    private String password;

    public Contact contact;
    private Runnable runnable;

    public void onPreExecute(Context context, String password, Runnable runnable){
        this.context = context;
        this.runnable = runnable;
        this.password = password;
    }

    @Override
    public String doInBackground(String... params) {

        // Without a stored user no request goes out and null reaches onPostExecute, which shows
        // the general error.
        if(GlobalObjects.getUser(context) != null) {
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            hmParams.put("password", password);

            try {
                response = AshHttpUrlConnection.sendDeleteRequest(hmParams, AshHttpUrlConnection.DELETE_ACCOUNT);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // Success needs both substrings "success" and "true" in the reply. Only then is the
        // callback run, so it must be non-null in that case.
        if(response != null && response.contains("success") && response.contains("true")){
            Toast.makeText(context, context.getString(R.string.done), Toast.LENGTH_SHORT).show();
            runnable.run();
        }else{
            Toast.makeText(context, context.getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
        }
    }
}
