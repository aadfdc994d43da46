/*
 * Lets the user look up other users by a typed query and share an invitation to the app. On open,
 * the list shows pending contacts from the local contact list. A search passes the query, progress
 * bar and list view to AshAsyncTask.doFindContactTask, which fills the list. Views are bound in
 * setUpViews, which must run after setContentView.
 */
package com.elnevex.surprise.Main.Activity.Contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;

public class FindContactsActivity extends AppCompatActivity {

    private Button btnSearch;
    private Button btnInvite;
    private ProgressBar progressBarFindContacts;
    private EditText edEnterSearchQuery;
    private ListView lvFoundContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_contacts);

        GeneralUtils.createFancyTitleView(this, R.string.find_contacts);

        setUpViews();


    }

    private void setUpViews() {

        btnSearch = ((Button) findViewById(R.id.btnSearch));
        progressBarFindContacts = ((ProgressBar) findViewById(R.id.progressBarFindContacts));
        edEnterSearchQuery = ((EditText)findViewById(R.id.edEnterSearchQuery));
        btnInvite = ((Button)findViewById(R.id.btnInvite));
        lvFoundContacts = ((ListView)findViewById(R.id.lvFoundContacts));

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });


        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralUtils.shareApp(getThis());
            }
        });

        // Fills the list before any search, so pending contacts are visible right away.
        showFirstResults();


    }



    /**
     * An empty query does nothing: no task starts and the keyboard stays open.
     */
    private void startSearch() {

        ArrayList<String> alSearch = new ArrayList<>();

        String searchQuery = edEnterSearchQuery.getText().toString();

        if (searchQuery.length()>0){
            // The task takes a list of queries, so the single query is wrapped in a one-element
            // list.
            alSearch.add(searchQuery);
            AshAsyncTask.doFindContactTask(getContext(), progressBarFindContacts, alSearch, lvFoundContacts, null);
            GeneralUtils.hideKeyboard(getContext(), btnSearch);
        }

    }

    private void showFirstResults() {

        ArrayList<Contact> alContacts = Contact.getLocalContactList(getContext());
        // Narrows the locally stored contacts to the pending ones, as an array for
        // FindContactListAdapter.
        Contact[] arContacts = Contact.getPendingContacts(alContacts);
        FindContactListAdapter fcla = new FindContactListAdapter(getContext(), arContacts);
        lvFoundContacts.setAdapter(fcla);

    }

    /**
     * Both return the activity itself, for use inside anonymous listeners where this is the
     * listener.
     */
    private Context getContext(){
        return this;
    }

    public FindContactsActivity getThis(){
        return this;
    }




}
