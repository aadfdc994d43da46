/*
 * Requests a password reset email in the background for the address passed to onPreExecute, with
 * no logged-in user needed. On the main thread it shows either a check-your-mail toast or the
 * server's error. The caller sets the context, the email and two optional callbacks through the
 * four-argument onPreExecute overload before starting the task.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.JSONUtils;
import com.elnevex.surprise.Main.Utils.LanguageUtils;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Class which handles the asynctask of reset the password
 */
public class AsyncResetPassword extends AsyncTask<String, Void, String> {

    public Context context;
    private String response;

    private String email;

    public Contact contact;
    private Runnable callback, cancelCallback;

    public void onPreExecute(Context context, String email, Runnable callback, Runnable cancelCallback){
        this.context = context;
        this.email = email;
        this.callback = callback;
        this.cancelCallback = cancelCallback;
    }

    @Override
    public String doInBackground(String... params) {

        HashMap<String, Object> hmParams = new HashMap<>();
        hmParams.put("email", email);
        hmParams.put("apiKey", "YOUR_API_KEY");
        hmParams.put("locale", LanguageUtils.getLocale());

        try {
            // A thrown request leaves response null, which onPostExecute treats as a failure.
            response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.RESET_PASSWORD, 0, context);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // Any reply containing the substring "email" counts as success, and then both callbacks
        // run, callback first. On failure only callback runs, so cancelCallback fires solely on
        // success.
        if(response != null && response.contains("email")){
            Toast.makeText(context, context.getString(R.string.check_your_mail), Toast.LENGTH_SHORT).show();

            if(callback != null){
                callback.run();
            }

            if(cancelCallback != null){
                cancelCallback.run();
            }
        }else{
            // A null response (the request threw) shows the general error text.
            String errorMessage = response != null ? JSONUtils.getErrorMessage(response) : context.getString(R.string.error_occured);
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();

            if(callback != null){
                callback.run();
            }
        }
    }
}
