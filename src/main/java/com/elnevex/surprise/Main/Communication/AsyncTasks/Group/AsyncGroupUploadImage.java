/*
 * Uploads an image file for a group on a background thread. When the server answers with the new
 * image name, it stores the name on the group, saves the group locally and loads the image into
 * the given ImageView. onPreExecute must be called first; it copies the group's id at that moment,
 * so the upload uses that id even if the group object changes later.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Group;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.ImageUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGroupUploadImage extends AsyncTask<String, Void, String> {

    public Context context;
    private String response;
    private String token;
    private File imageFile;
    private int groupId;
    private ImageView imageView;
    private Group group;
    public Contact contact;

    public void onPreExecute(Context context, String token, File imageFile, ImageView imageView, Group group){
        this.context = context;
        this.token = token;
        this.imageFile = imageFile;
        this.imageView = imageView;
        this.groupId = group.getId();
        this.group = group;
    }

    /**
     * Upload a group image
     */
    @Override
    public String doInBackground(String... strings) {

        try {
            // Uses the token passed to onPreExecute as given; no stored user is looked up here.
            response = AshHttpUrlConnection.sendPostImageGroup(token, groupId, imageFile);

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {

        try {

            // The literal string "null" is treated like a missing response. Otherwise the reply
            // must be a JSON array whose first element is an object, or a string holding one, with
            // an "image" key, e.g. ["{\"image\":\"abc.jpg\"}"]. Any other shape throws
            // JSONException and leaves the group and the view unchanged.
            if (response != null && !response.equals("null")) {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObject = new JSONObject(jsonArray.getString(0));
                String sImage = jsonObject.getString("image");
                group.setImage(sImage);
                group.saveGroupLocally(context);
                // The full path is read after setImage, so the view loads the newly uploaded
                // image.
                ImageUtils.putImageIntoView(context, group.getImageFullPath(), imageView);

            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }
}
