/*
 * Sends a contact status change for one user id to the server and updates the find-contact row
 * that started it. The four-argument onPreExecute must be called first with the context, the row
 * view, the status to send and the target id. The server replies with the whole contact list,
 * which is stored both locally and in GlobalObjects. The add counts as successful only if the
 * target id appears in that list. onPostExecute then shows a toast and, on success, turns the
 * row's add button into a check mark.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Contact;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.JSONUtils;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Add contact to contactlist
 *
 */
public class AsyncAddContact extends AsyncTask<String, Void, Integer> {

    public Context context;
    public Contact contact;
    public ArrayList<Contact> alContactList;
    /**
     * Result codes held in the added field and returned as the task's Integer result.
     */
    private final int ADDED = 1;
    private final int ERROR = 0;
    private final int ADDED_ALREADY = 2;
    /**
     * The search result row whose status text and add button are changed when the add succeeds.
     */
    private View findContactView;
    /**
     * This stays -1 when there is no user or building the request throws JSONException, and
     * onPostExecute then shows nothing.
     */
    public int added = -1;
    private int addStatusToBeSent = 0;
    private int id = 0;

    //The possible add states
    public static final int ADD_UNKNOWN = 0, ADD_REQUESTED = 1, ADD_DECLINED = 2 , ADD_ACCEPTED = 3;
    private int addContact = AsyncAddContact.ADD_UNKNOWN;


    public void onPreExecute (Context context, View findContactView, int addStatusToBeSent, int id){
        this.context = context;
        this.findContactView = findContactView;
        this.addStatusToBeSent = addStatusToBeSent;
        this.id = id;
    }

    @Override
    public Integer doInBackground(String... params) {
        if(GlobalObjects.getUser(context) != null) {


            HashMap<String, Object> hmParams = new HashMap<String, Object>();
            hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
            hmParams.put("id", id);
            hmParams.put("status", this.addStatusToBeSent);


            try {
                String response = AshHttpUrlConnection.sendPostRequest(hmParams, AshHttpUrlConnection.ADD_CONTACT_REQUEST, 0, context);

                // Example: with id 42, a returned list containing a contact with id 42 sets added
                // to ADDED (1); a list without it, or a reply that parses to null, sets ERROR (0).
                this.alContactList = JSONUtils.getContactListFromJson(response);

                //Save the contact list in GlobalObjects and locally, unless it failed to parse
                if(alContactList != null) {
                    Contact.saveLocalContactList(context, alContactList);
                    GlobalObjects.alContactList = alContactList;
                }

                if(alContactList != null) {
                    if (Contact.getContactById(context, id, alContactList) != null) {
                        added = ADDED;


                    } else {
                        added = ERROR;
                    }
                }else{
                    added = ERROR;
                }


            } catch (IOException e) {
                e.printStackTrace();
                // A network failure is reported to the user with the could-not-add toast.
                added = ERROR;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return added;
    }

    protected void onPostExecute(Integer added){


        // Both conditions are needed: an ADDED result with a null row view shows neither a toast
        // nor a row change.
        if(added == ADDED && findContactView != null){

            Toast.makeText(context, context.getString(R.string.contact_added), Toast.LENGTH_SHORT).show();
            findContactView.findViewById(R.id.tvStatus).setVisibility(View.GONE);

            ((ImageButton)findContactView.findViewById(R.id.btnFindContactAdd)).setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_filled));

            ((TextView)findContactView.findViewById(R.id.tvStatus)).setText(Contact.getStatusString(context, Contact.getContactById(context, this.id, GlobalObjects.getContactList(context)).getStatus()));
            // Removing the click listener leaves the check-marked button without any action.
            findContactView.findViewById(R.id.btnFindContactAdd).setOnClickListener(null);

        }else if(added == ERROR){

            Toast.makeText(context, context.getString(R.string.could_not_add_contact), Toast.LENGTH_SHORT).show();

        }else if(added == ADDED_ALREADY){

            Toast.makeText(context, context.getString(R.string.had_added_contact), Toast.LENGTH_SHORT).show();
        }
    }
}
