package com.elnevex.surprise.Main.Communication.AsyncTasks.Contact;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.Contacts.FindContactListAdapter;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Find contacts after email or nickname
 *
 */
public class AsyncFindContacts extends AsyncTask<String, Void, Contact[]> {

    public Context context;
    public String response;
    public View reLaProgress;
    private ArrayList<String> alQuery;
    private Contact[] arPendingContacts, arContacts;
    private ListView lvFoundContacts;

    /**
     * This is not the framework hook. Call it on the UI thread before execute(); it shows the
     * progress view, which onPostExecute hides again.
     */
    public void onPreExecute(View reLaProgress, Context context, ListView lvFoundContacts, ArrayList<String> alQuery, Contact[] arPendingContacts) {
        this.context = context;
        this.reLaProgress = reLaProgress;
        this.lvFoundContacts = lvFoundContacts;
        this.alQuery = alQuery;
        this.arPendingContacts = arPendingContacts;
        this.reLaProgress.setVisibility(View.VISIBLE);

    }

    @Override
    public Contact[] doInBackground(String... params) {

        JSONArray jsonArraySearchQuery = new JSONArray();
        for(int i = 0; i < alQuery.size(); i++){
            jsonArraySearchQuery.put(alQuery.get(i));
        }

        HashMap<String, Object> hmParams = new HashMap<String, Object>();
        // A logged-in user is required, because getUser is dereferenced directly.
        hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());
        // The terms go in as JSON text, for example ["nick1","nick2"].
        hmParams.put("nicknamesOrEmails", jsonArraySearchQuery.toString());


        try {
            response = AshHttpUrlConnection.sendGetRequest(hmParams, AshHttpUrlConnection.FIND_CONTACTS_REQUEST);

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jsonArray    = jsonObj.getJSONArray("users");

            // An empty "users" array leaves arContacts null rather than an empty array.
            if(jsonArray.length() > 0){
                Gson gson = new Gson();
                arContacts = gson.fromJson(jsonArray.toString(), Contact[].class);

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is null on no match or on an exception, and onPostExecute handles both the same
        // way.
        return arContacts;
    }

    public void onPostExecute(Contact[] recContact){

        // onPostExecute reads the arContacts field rather than recContact; both hold the same
        // array.
        reLaProgress.setVisibility(View.GONE);

        //Merge the pending contacts with the found contacts through the search
        if(arPendingContacts != null){
            // Pending contacts form the base, and search hits are added in front of them.
            arContacts = merge(arPendingContacts, arContacts);
          }



        //If there was ONE person searched for and did not find anyone
        if(alQuery.size() == 1 && (arContacts == null || arContacts.length == 0)) {
            // Only a single-term search reports "no contact found". A multi-term search without
            // results leaves the list as it was.
            Toast.makeText(context, context.getString(R.string.no_contact_found), Toast.LENGTH_SHORT).show();

        //Otherwise show the contacts, if any
        }else if(arContacts != null){
            //Set the found friends as adapter

           lvFoundContacts.setAdapter(new FindContactListAdapter(context, arContacts));

        }
    }


    /**
     * Merge the pending contacts with the search results
     * @param arContactsPendingGoogleFriends the pending contacts
     * @param contacts the search results, may be null
     * @return the merged contacts, or the pending contacts if there are no search results
     */
    private Contact[] merge(Contact[] arContactsPendingGoogleFriends, Contact[] contacts){

        // alOutputContacts is this same list, so each added hit is also checked against later
        // hits, and a repeated id is kept only once.
        ArrayList<Contact> alPending = new ArrayList<Contact>();
        Contact[] arOutputContacts = null;

        // The caller passes non-null pending contacts. Without search hits, that pending array
        // itself is returned.
        if(contacts != null) {

            for (int i = 0; i < arContactsPendingGoogleFriends.length; i++) {
                alPending.add(arContactsPendingGoogleFriends[i]);
            }

            //The output list starts with the pending contacts
            ArrayList<Contact> alOutputContacts = alPending;


            //Search all searched contacts
            for(int i = 0; i < contacts.length; i++){

                Contact searchContact = contacts[i];
                boolean duplicate = false;

                //Check if the searched contact is the same as a pending contact
                for(Contact contactPend : alPending){

                    //The searched user has the same id as a pending contact => dont add the new searched contact
                    if(searchContact.getId() == contactPend.getId()){
                        duplicate = true;
                        break;
                    }
                }

                // Each new hit goes to index 0, so hits end up in reverse order. For example,
                // pending [P1], hits [S1, S2] gives [S2, S1, P1].
                if(!duplicate){
                    //Add it as first element
                    alOutputContacts.add(0, searchContact);
                }

            }


            //Convert to array (from list)
            arOutputContacts = new Contact[alOutputContacts.size()];
            // This copies the list into a new array of the same size.
            for(int i = 0; i < arOutputContacts.length; i++){

                arOutputContacts[i] = alOutputContacts.get(i);
            }


        }else{

            //Take the pending contacts
            arOutputContacts= arContactsPendingGoogleFriends;
        }
        return arOutputContacts;
    }



}
