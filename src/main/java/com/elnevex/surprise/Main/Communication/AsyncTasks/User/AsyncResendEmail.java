/*
 * Asks the server in the background to resend the confirmation email for the stored user, sending
 * its access token and the current locale. On the main thread it turns the reply into either the
 * callback or a toast. The two-argument onPreExecute overload sets the context and the optional
 * callback and must be called before execution.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Communication.HttpResponse;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.Utils.JSONUtils;
import com.elnevex.surprise.Main.Utils.LanguageUtils;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Class which handles the asynctask of resend an email
 */
public class AsyncResendEmail extends AsyncTask<String, Void, HttpResponse> {

    public Context context;
    private Runnable runnable;

    public void onPreExecute(Context context, Runnable runnable){
        this.context = context;
        this.runnable = runnable;
    }

    @Override
    public HttpResponse doInBackground(String... params) {
        // Starts as an empty response so onPostExecute always receives an object. This also holds
        // when no user is stored or the request throws, and its status code then comes from
        // HttpResponse's default.
        HttpResponse response = new HttpResponse();

        if(GlobalObjects.getUser(context) != null) {
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            hmParams.put("locale", LanguageUtils.getLocale());

            try {
                response = AshHttpUrlConnection.sendPostRequestAndReturnStatusCode(hmParams, AshHttpUrlConnection.RESEND_CONFIRMATION, 0);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    @Override
    public void onPostExecute(HttpResponse response) {
        boolean success = false;
        // Success needs both HTTP 200 and a body that JSONUtils.isSuccess accepts. A non-null
        // callback then replaces the check-your-mail toast rather than adding to it.
        if(response.statusCode == HttpURLConnection.HTTP_OK)
        {
            success = JSONUtils.isSuccess(response.message);
            if (success)
            {
                if(runnable != null)
                {
                    runnable.run();
                }
                else
                {
                    Toast.makeText(context, context.getString(R.string.check_your_mail), Toast.LENGTH_LONG).show();

                }
            }
        }

        // On failure the toast depends on the status. 403 still shows the check-your-mail text and
        // 600 shows the done text. Any other code, including a 200 whose body is not a success,
        // shows that code before the general error, for example "200 " followed by it.
        if (!success)
        {
            if(response.statusCode == 403)
            {
                Toast.makeText(context, context.getString(R.string.check_your_mail), Toast.LENGTH_LONG).show();
            }
            else if (response.statusCode == 600)
            {
                Toast.makeText(context, context.getString(R.string.done), Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(context, response.statusCode + " "  + context.getString(R.string.error_occured),Toast.LENGTH_LONG).show();
            }
        }
    }
}
