/*
 * Fetches the signed-in user's contact list from the server on a background thread. Back on the UI
 * thread it raises notifications for new requests, saves the list locally and publishes it in
 * GlobalObjects.alContactList. The caller must call onPreExecute(Context) itself before execute(),
 * because it is an overload and not the framework hook, and doInBackground reads context to find
 * the user and the access token.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Contact;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncGetContactList extends AsyncTask<String, Void, ArrayList<Contact>> {

    public Context context;
    public String response;
    public ArrayList<Contact> alContactList;
    public Contact contact;

    public void onPreExecute(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<Contact> doInBackground(String... params) {

        // With no stored user, no request is sent and null is returned, which onPostExecute treats
        // as nothing to do; an IOException ends the same way.
        if (GlobalObjects.getUser(context) != null) {

            String token = GlobalObjects.getUser(context).getAccessToken();
            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("token", token);

            try {

                String sContactList = AshHttpUrlConnection.sendGetRequest(hmParams, AshHttpUrlConnection.GET_CONTACT_LIST);
                return JSONUtils.getContactListFromJsonUsers(sContactList);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(ArrayList<Contact> alContactList) {

        if (alContactList != null) {
            this.alContactList = alContactList;
            // Runs before the local save and the global assignment below, so getContactList is
            // read before either of them is updated.
            Contact.notifyOnNewRequests(context, alContactList, GlobalObjects.getContactList(context));
            Contact.saveLocalContactList(context, alContactList);
            GlobalObjects.alContactList = alContactList;
        }
    }
}
