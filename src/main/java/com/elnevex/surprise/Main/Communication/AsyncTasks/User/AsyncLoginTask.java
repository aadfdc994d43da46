/*
 * Logs in or registers a user in the background and then, on the main thread, either continues the
 * login or shows an error toast. The caller calls the three-argument onPreExecute overload, which
 * shows the progress view, then executes with string parameters whose meaning depends on userType.
 * doInBackground builds the request fields for that type, posts them and saves any user parsed
 * from a 200 reply. onPostExecute then hands the stored access token to a USER_TYPE_TOKEN login,
 * whose own run opens MainActivity or the inactive-account dialog.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Communication.HttpResponse;
import com.elnevex.surprise.Main.Dialog.DialogAccountInactive;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.JSONUtils;
import com.elnevex.surprise.Main.Utils.LanguageUtils;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;

public class AsyncLoginTask extends AsyncTask<String,Void, HttpResponse> {

    /**
     * Holds the raw body of the last reply and is reset at the start of each background run.
     */
    public String loginResponse = "";
    public View reLaProgress;
    public Context context;
    /**
     * Selects how doInBackground reads its parameters and which fields it sends, compared against
     * the User.USER_TYPE_* constants.
     */
    public int userType = 0;
    private String errorMessage = "";
    /**
     * Set on the worker thread when the reply is not HTTP 200 and read in onPostExecute. It is
     * also set there when a token reply holds no user. It is never cleared, which fits because an
     * AsyncTask instance runs only once.
     */
    public boolean causedError = false;

    /**
     * Pre execution 
     * @param reLaProgress The relative layout which handles the progress bar
     * @param context FragmentActivity params
     * @param userType What type of login we are making
     */
    public void onPreExecute(View reLaProgress, Context context, int userType){
    	this.reLaProgress = reLaProgress;
        // This line touches a view, so the overload must be called on the main thread.
        this.reLaProgress.setVisibility(View.VISIBLE);
        this.context = context;
        this.userType = userType;
    }

    /**
     * Background async task
     */
    @Override
    public HttpResponse doInBackground(String... params)
    {
        // get the token
        String token = params[0];

        loginResponse = "";

        HashMap<String, Object> hmParams = new HashMap<>();

        // Each type reads its parameters differently. USER_TYPE_FB and USER_TYPE_TOKEN take a
        // token in params[0], and USER_TYPE_GOOGLE adds a user name in params[1]. USER_TYPE_MYASH
        // and USER_TYPE_SURP take email and password in params[0] and params[1], and
        // USER_TYPE_SURP accepts an optional nickname in params[2]. Any other type sends an empty
        // field map.
        if (userType == User.USER_TYPE_FB)
        {
            hmParams.put("token", token);
            hmParams.put("locale", LanguageUtils.getLocale());
        }
        else if (userType == User.USER_TYPE_GOOGLE)
        {
            String username = params[1];
            hmParams.put("token", token);
            hmParams.put("userName", username);
            hmParams.put("locale", LanguageUtils.getLocale());
        }
        else if (userType == User.USER_TYPE_MYASH)
        {
            String email = params[0];
            String password = params[1];
            String apiKey = "YOUR_API_KEY";

            hmParams.put("email", email);
            hmParams.put("password", password);
            hmParams.put("apiKey", apiKey);
        }
        else if (userType == User.USER_TYPE_SURP)
        {
            String email = params[0];
            String password = params[1];

            hmParams.put("email", email);
            hmParams.put("password", password);
            hmParams.put("locale", LanguageUtils.getLocale());

            // The nickname is sent only when a third, non-null parameter exists, so callers may
            // pass two or three values.
            if (params.length > 2 && params[2] != null) {
                String nickName = params[2];
                hmParams.put("nickName", nickName);
            }
        }
        else if (userType == User.USER_TYPE_TOKEN)
        {
            hmParams.put("token", token);
        }

        // Never null, because a failed request returns the empty HttpResponse built in
        // sendRegisterRequest. Any status other than 200 is treated as an error.
        HttpResponse httpResponse = sendRegisterRequest(userType, hmParams);
        loginResponse = httpResponse.message;

        // check error codes, set bool
        if (httpResponse.statusCode != HttpURLConnection.HTTP_OK)
            causedError = true;
        else
        {
            // Only a 200 reply is parsed, and its user, if there is one, is saved locally before
            // returning.
            User user = JSONUtils.getUserFromJson(loginResponse);

            if (user != null)
                user.saveLocalUser(context);
        }

        return httpResponse;
    }

    /**
     * On post execution
     * @param result The response of the server
     */
    @Override
    public void onPostExecute(HttpResponse result)
    {
        // hide the progress spinner
        if (reLaProgress != null)
            reLaProgress.setVisibility(View.GONE);

        // work with the data
        if (!causedError)
        {
            // A login of any type other than token does not open the app here. It passes the
            // stored access token to AshAsyncTask.doLoginTask with USER_TYPE_TOKEN, reusing the
            // same progress view. MainActivity is started only in the token branch below.
            if (userType != User.USER_TYPE_TOKEN)
            {
                if (GlobalObjects.getUser(context) != null &&
                        GlobalObjects.getUser(context).getAccessToken() != null)
                {
                    AshAsyncTask.doLoginTask(context, reLaProgress, User.USER_TYPE_TOKEN,
                            GlobalObjects.getUser(context).getAccessToken());
                }
            }
            else
            {
                // The token reply is parsed again on the main thread, and a reply without a user
                // sets causedError. The checks below read the stored user regardless of this flag.
                User user = JSONUtils.getUserFromJson(result.message);
                if (user != null)
                    user.saveLocalUser(context);
                else
                    causedError = true;

                // MainActivity opens only for a stored user who has a non-empty token and is not
                // inactive. An inactive user gets DialogAccountInactive instead. With no usable
                // token nothing happens beyond hiding the progress view.
                if (GlobalObjects.getUser(context) != null &&
                        GlobalObjects.getUser(context).getAccessToken() != null &&
                        GlobalObjects.getUser(context).getAccessToken().length() > 0)
                {
                    if (!GlobalObjects.getUser(context).isInactive())
                    {
                        Intent overviewIntent = new Intent(context, MainActivity.class);
                        context.startActivity(overviewIntent);
                    }
                    else
                    {
                        DialogAccountInactive dialogAccountInactive = new DialogAccountInactive(context);
                        dialogAccountInactive.show();
                    }
                }
            }
        }
        else
        {
            // get error code from the response and show an appropriate toast
            result.statusCode = JSONUtils.getErrorCode(result.message);

            // The HTTP status was replaced above by the error code from the reply body, so these
            // branches match the server's own codes. 600 shows the server's message, 601 an
            // existing user, 602 an invalid password, and 403 or 603 a wrong email and password
            // pair. Any other code is shown followed by the general error.
            if (result.statusCode == 600)
            {
                // get error message from the response and show
                Toast.makeText(context, JSONUtils.getErrorMessage(result.message), Toast.LENGTH_SHORT).show();
            }
            else if (result.statusCode == 601)
            {
                // user already exists
                Toast.makeText(context, context.getString(R.string.user_already_exists), Toast.LENGTH_SHORT).show();
            }
            else if (result.statusCode == 602)
            {
                // invalid password entered
                Toast.makeText(context, context.getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
            }
            else if (result.statusCode == 403 || result.statusCode == 603)
            {
                // Combination of email and password is wrong
                Toast.makeText(context, context.getString(R.string.wrong_email_password_combination), Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(context, result.statusCode + " " + context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
        }
    }

    //region sendRegisterRequest

    /**
     * Collector for all the different types of request
     * Based on the userType a different request is built
     *
     * @param USER_TYPE for building an appropriate request
     * @return the server response with its status code
     */
    private static HttpResponse sendRegisterRequest(int USER_TYPE, HashMap<String, Object> hmParams) {
        // Starts as an empty response so the caller still gets an object, not null, when the
        // request throws.
        HttpResponse httpResponse = new HttpResponse();
        try
        {
            httpResponse = AshHttpUrlConnection.sendPostRequestAndReturnStatusCode(hmParams, AshHttpUrlConnection.SEND_REGISTER_REQUEST, USER_TYPE);
        } catch (IOException | JSONException e)
        {
            e.printStackTrace();
        }

        return httpResponse;
    }

    //endregion sendRegisterRequest
}
