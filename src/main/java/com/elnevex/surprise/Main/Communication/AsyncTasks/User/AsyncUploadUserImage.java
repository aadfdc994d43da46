/*
 * Uploads an image file for the given token in the background. On the main thread it stores the
 * image name returned by the server on the global user, saves the user locally, loads the image
 * into the given view and raises an "update" rank-change event. The token, file and target view
 * come from the four-argument onPreExecute overload, called before execution.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.User;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.elnevex.surprise.Main.Activity.RankAndProfile.IRankChangeListener;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.ImageUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which handles the asynctask of uploading the image from the logged in user
 */
public class AsyncUploadUserImage extends AsyncTask<String, Void, String> {

    public Context context;
    private String sImage;
    private ImageView imageview;
    private String response;
    private String token;
    public Contact contact;
    private File imageFile;

    public void onPreExecute(Context context, String token, File imageFile, ImageView imageview){
        this.context = context;
        this.token = token;
        this.imageFile = imageFile;
        this.imageview = imageview;
    }

    @Override
    public String doInBackground(String... params) {

        try {
            // Either exception leaves response null, which onPostExecute skips.
            response = AshHttpUrlConnection.sendPostImage(token, imageFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // A missing reply and the literal text "null" are both skipped.
        if (response != null && !response.equals("null")) {
            // The reply is parsed as a JSON array whose first element is a string holding a JSON
            // object with an "image" field. All parsing happens before setImage, so a reply of any
            // other shape throws here and leaves the user and the view unchanged.
            try {
                JSONArray jsonArray = new JSONArray(response);
                sImage = new JSONObject(jsonArray.getString(0)).getString("image");
                GlobalObjects.getUser(context).setImage(sImage);
                GlobalObjects.getUser(context).saveLocalUser(context);
                ImageUtils.putImageIntoViewOnline(context, GlobalObjects.getUser(context).getImageFullPath(), imageview);

                IRankChangeListener.RankChangeDispatcher.raiseEvent("update");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
