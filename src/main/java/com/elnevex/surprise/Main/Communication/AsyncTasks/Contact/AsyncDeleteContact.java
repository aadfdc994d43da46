/*
 * Deletes a contact on the server and, on success, removes it from the shared contact list and
 * from local storage. The three-argument onPreExecute must be called first with the context, the
 * contact's user id and a runnable. The access token is passed as the first execute argument. On
 * success onPostExecute shows a "deleted" toast and runs the runnable; otherwise it shows an error
 * toast.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Contact;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Delete a contact from the list
 *
 */
public class AsyncDeleteContact extends AsyncTask<String, Void, Boolean> {

    public Context context;
    public Contact contact;
    public boolean deleted = false;
    private int userId;
    private Runnable runnable;

    public void onPreExecute (Context context, int userId, Runnable deleteRunnable){
        this.context = context;
        this.runnable = deleteRunnable;
        this.userId = userId;

    }

    @Override
    public Boolean doInBackground(String... params) {

        // The token comes from the execute arguments rather than from GlobalObjects, so calling
        // execute() with no argument throws.
        String token = params[0];
        HashMap<String, Object> hmParams = new HashMap<String, Object>();
        hmParams.put("token", token);
        hmParams.put("userId", userId);


        try {
            String response = AshHttpUrlConnection.sendDeleteRequest(hmParams, AshHttpUrlConnection.DELETE_CONTACT);

            // Success is judged by the reply text containing "true" anywhere, not by parsing it as
            // JSON.
            if(response.contains("true")){

                this.deleted = true;
            //Remove the Contact from the list
                ArrayList<Contact> alContacts = GlobalObjects.getContactList(context);


                // Only the first entry with a matching id is removed before the loop stops, so the
                // removal cannot make it skip an element. Example: ids [3, 7, 9] with userId 7
                // remove index 1 and leave [3, 9].
                for(int i = 0; i < alContacts.size(); i++){

                    //Remove the deleted Contact from the list
                    if(alContacts.get(i).getId() == userId){
                        alContacts.remove(i);
                        break;
                    }
                }

                //Save the contact list in GlobalObjects and locally
                Contact.saveLocalContactList(context, alContacts);
                 GlobalObjects.alContactList = alContacts;



            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return deleted;
    }

    public void onPostExecute(Boolean deleted){


        if(deleted){

            Toast.makeText(context, context.getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            runnable.run();

        }else{

            Toast.makeText(context, R.string.error_occured, Toast.LENGTH_SHORT).show();
        }
    }
}
