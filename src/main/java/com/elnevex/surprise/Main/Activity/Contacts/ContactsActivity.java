/*
 * Shows the locally stored contacts, with buttons leading to contact search and to groups. The
 * adapter and listeners are rebuilt on every resume, and again when a new intent carries an
 * "update" extra. Because of this, a contact that ContactEditActivity removed from the local list
 * in onStop is gone when the user returns here. onCreate only looks up the views, and setUpViews
 * relies on them having been found first.
 */
package com.elnevex.surprise.Main.Activity.Contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnevex.surprise.Main.Activity.Groups.GroupsActivity;
import com.elnevex.surprise.Main.SharedPrefs.Notifier;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.Main.Views.CustomFontTextView;
import com.elnevex.surprise.R;

/**
 * This class displays all current contacts and provides users with a button for inviting new contacts and
 * listens to click events on each of them for showing all information about the contact (ContactEditActivity).
 */
public class ContactsActivity extends AppCompatActivity {

	private ListView lvContactList;
	private ContactListAdapter contactListAdapter;
	private CustomFontTextView btnShowGroups;
	private ImageButton btnContactsAddContact;
	private RelativeLayout reLaEmptyContactList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		GeneralUtils.createFancyTitleView(this, R.string.contacts);
		lvContactList = (ListView) findViewById(R.id.lvContactList);
		btnContactsAddContact = (ImageButton) findViewById(R.id.btnContactsAddContact);

		reLaEmptyContactList = (RelativeLayout) findViewById(R.id.reLaEmptyContactList);
		btnShowGroups = (CustomFontTextView) findViewById(R.id.btnShowGroups);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilds only for intents that carry extras and an "update" key; other intents leave the
		// current list unchanged.
		if (intent.getExtras() != null && intent.hasExtra("update"))
			setUpViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter is needed to show changes, since ContactListAdapter ignores data-set
		// observers.
		setUpViews();
		Notifier.cancelNewRequest(this, 0);

		// When Notifier reports new requests for the given key, the groups button is animated to
		// draw attention.
		if (Notifier.getNewRequests(getContext(), 1) > 0)
			ViewUtils.getAttention(getContext(), btnShowGroups);
	}

	/**
	 * Sets up all UI Elements like OnClickListeners or load and print images and data.
	 */
	private void setUpViews() {

		// A null group with invite false selects the normal mode: status icons, accept/decline for
		// requests, and toggling of the empty-state panel.
		contactListAdapter = new ContactListAdapter(this, reLaEmptyContactList, lvContactList, null, Contact.getLocalContactList(this), false);
		lvContactList.setAdapter(contactListAdapter);

		btnContactsAddContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), FindContactsActivity.class);
				startActivity(intent);
			}
		});

		btnShowGroups.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), GroupsActivity.class);
				startActivity(intent);
			}
		});
	}

	private Context getContext() {
		return this;
	}
}
