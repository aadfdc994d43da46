package com.elnevex.surprise.Main.Communication.AsyncTasks.Contact;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.elnevex.surprise.Main.Activity.Contacts.FindContactListAdapter;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Find the contacts of the user's contacts
 *
 */
public class AsyncFindContactsOfContacts extends AsyncTask<String, Void, Contact[]> {

    public Context context;
    public String response;
    public View reLaProgress;
    private ArrayList<String> alQuery;
    private Contact[] arPendingContacts, arContacts;
    private ListView lvFoundContacts;

    /**
     * This is not the framework hook. Call it on the UI thread before execute(); it shows the
     * progress view right away.
     */
    public void onPreExecute(View reLaProgress, Context context, ListView lvFoundContacts, Contact[] arPendingContacts) {
        this.context = context;
        this.reLaProgress = reLaProgress;
        this.lvFoundContacts = lvFoundContacts;

        this.arPendingContacts = arPendingContacts;
        this.reLaProgress.setVisibility(View.VISIBLE);

    }

    @Override
    public Contact[] doInBackground(String... params) {

        HashMap<String, Object> hmParams = new HashMap<String, Object>();
        // A logged-in user is required, because getUser is dereferenced directly. The token is the
        // only parameter sent.
        hmParams.put("token", GlobalObjects.getUser(context).getAccessToken());



        try {
            response = AshHttpUrlConnection.sendGetRequest(hmParams, AshHttpUrlConnection.FIND_CONTACTS_OF_CONTACTS_REQUEST);

            JSONObject jsonObj = new JSONObject(response);
            JSONArray jsonArray    = jsonObj.getJSONArray("users");

            // An empty "users" array leaves arContacts null.
            if(jsonArray.length() > 0){
                Gson gson = new Gson();
                arContacts = gson.fromJson(jsonArray.toString(), Contact[].class);

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arContacts;
    }

    public void onPostExecute(Contact[] recContact){

        // recContact is unused; the arContacts field holds the same result.
        reLaProgress.setVisibility(View.GONE);

        //Merge the found contacts with the pending contacts
        if(arPendingContacts != null){
            // The arguments are the reverse of AsyncFindContacts: found contacts are the base and
            // pending contacts go in front. For example, found [F1, F2] and pending [P1] gives
            // [P1, F1, F2].
            arContacts = merge(arContacts, arPendingContacts);
        }




        //Show the contacts, if any

        if(arContacts != null){
            //Set the found friends as adapter

            lvFoundContacts.setAdapter(new FindContactListAdapter(context, arContacts));

        }
    }


    /**
     * Merge two contact arrays, leaving out duplicates of the first one
     * @param arBaseContacts the base contacts, may be null
     * @param contacts the contacts to add, may be null
     * @return the merged contacts
     */
    private Contact[] merge(Contact[] arBaseContacts, Contact[] contacts){

        // alOutputContacts is this same list, so a repeated id among the added contacts is kept
        // only once.
        ArrayList<Contact> alBaseContacts = new ArrayList<Contact>();
        Contact[] arOutputContacts = null;

        if(contacts != null) {

            // With no base contacts, the added array is returned as it is, without removing
            // duplicates.
            if(arBaseContacts == null){
                arOutputContacts = contacts;

            }else {


                for (int i = 0; i < arBaseContacts.length; i++) {
                    alBaseContacts.add(arBaseContacts[i]);
                }

                //The output list starts with the base contacts
                ArrayList<Contact> alOutputContacts = alBaseContacts;


                //Check all contacts to add
                for (int i = 0; i < contacts.length; i++) {

                    Contact searchContact = contacts[i];
                    boolean duplicate = false;

                    //Check if the contact is already in the list
                    for (Contact listedContact : alBaseContacts) {

                        //Same id => dont add the contact again
                        if (searchContact.getId() == listedContact.getId()) {
                            duplicate = true;
                            break;
                        }
                    }

                    // Each new contact goes to index 0, so the added contacts appear in reverse
                    // order.
                    if (!duplicate) {
                        //Add it as first element
                        alOutputContacts.add(0, searchContact);
                    }

                }


                //Convert to array (from list)
                arOutputContacts = new Contact[alOutputContacts.size()];
                for (int i = 0; i < arOutputContacts.length; i++) {

                    arOutputContacts[i] = alOutputContacts.get(i);
                }

            }
        }else{

            //Take the base contacts
            arOutputContacts= arBaseContacts;
        }
        return arOutputContacts;
    }


}
