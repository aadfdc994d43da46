package com.elnevex.surprise.Main.Activity.Contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;

/**
 * This class is used to display all information of contacts and provides you with tools to
 * delete contacts or block them for example.
 */
public class ContactEditActivity extends AppCompatActivity {

	Context context;

	boolean deleted = false; // Has been the contact deleted or blocked here (used in onStop())

	AlertDialog dialogDelete; // The Dialog which pops up if you try to delete or block a contact
	ArrayList<Contact> alContactList; // The list of all contacts
	Contact currentContact;

	SwitchCompat
			switchMuted,
			switchBlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_contact);
		context = this;

		// Without a "contact" extra the id defaults to 0, which is then looked up like any other
		// id.
		int contactId = getIntent().getIntExtra("contact", 0);

		// The same list instance is later passed to removeFromContactList, so lookup and removal
		// act on one list.
		alContactList = Contact.getLocalContactList(this);
		currentContact = Contact.getContactById(context, contactId, alContactList);

		setUpViews();
	}

	/**
	 * Sets up all UI Elements like OnClickListeners or load and print images and data.
	 */
	private void setUpViews() {
		GeneralUtils.createFancyTitleView(this, R.string.edit_contact);

		switchMuted = (SwitchCompat) findViewById(R.id.switchMuted);
		switchBlock = (SwitchCompat) findViewById(R.id.switchBlock);
		ImageButton btnDelete = (ImageButton) findViewById(R.id.btnDelete);
		ImageButton btnShare = (ImageButton) findViewById(R.id.btnShare);
		TextView tvFullName = (TextView) findViewById(R.id.tvFullName);
		TextView tvContactEmail= (TextView) findViewById(R.id.tvContactEmail);
		TextView tvContactBirthday = (TextView) findViewById(R.id.tvContactBirthday);
		TextView tvContactName = (TextView) findViewById(R.id.tvContactName);
		ImageView ivContactPic = (ImageView) findViewById(R.id.ivContactPic);
		Button btnNewMessage = (Button) findViewById(R.id.btnNewMessage);

		// Display info
		tvFullName.setText(currentContact.getFirstname() + " " + currentContact.getLastname());
		tvContactEmail.setText(currentContact.getEmail());
		tvContactBirthday.setText("\uD83C\uDF88 " + currentContact.getBirthdayString());
		tvContactName.setText(currentContact.getNickname());
		ImageUtils.putImageIntoView(context, currentContact.getImageFullPath(), ivContactPic);
		switchMuted.setChecked(currentContact.isMuted(context));
		// The block switch mirrors status 2, the value the block dialog sets on confirmation.
		switchBlock.setChecked(currentContact.getStatus() == Contact.ADD_DECLINED);

		// Delete
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createDeleteDialog();
			}
		});

		// Share
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GeneralUtils.recommendContact(context, currentContact.getNickname());
			}
		});

		// Switch between Mute and Unmute
		switchMuted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Mute is only sent when the switch differs from the stored state, so repeated
				// identical events do nothing.
				if (switchMuted.isChecked() != currentContact.isMuted(context))
					currentContact.mute(context, switchMuted.isChecked());
			}
		});

		// Switch between Block and Unblock
		switchBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Checking only opens the dialog; the status changes when the user confirms.
				// Cancelling the dialog unchecks the switch, which also lands here; only a blocked
				// contact (status 2) is then unblocked with 3, so a cancel accepts no request.
				if (b) {
					createBlockDialog();
				} else if (currentContact.getStatus() == Contact.ADD_DECLINED) {
					// Unblocked again: onStop must not remove the contact any more.
					deleted = false;
					AshAsyncTask.doAddContactTask(context, currentContact.getId(), null, Contact.ADD_ACCEPTED);
					currentContact.setStatus(Contact.ADD_ACCEPTED);
				}
			}
		});

		// The new message button is only shown for contacts with status 3, the value accept and
		// unblock set.
		if (currentContact.getStatus() != Contact.ADD_ACCEPTED) {
			btnNewMessage.setVisibility(View.GONE);
		} else {
			btnNewMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent newMessageIntent = new Intent(context, NewMessageActivity.class);
					newMessageIntent.putExtra("sender", currentContact.getId());
					context.startActivity(newMessageIntent);
				}
			});
		}

		// If the contacts birthday is today -> start moving the birthday info
		if (currentContact.hasBirthday())
			ViewUtils.keepMoving(context, tvContactBirthday);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Runs before super.onStop so a deleted or blocked contact leaves the shared list as the
		// activity goes to the background.
		checkChanges();
		super.onStop();
	}

	/**
	 * Called in onStop() - Used to apply changes made to the contact to the local contact list - this makes the changes
	 * appear in all activites where the contact is displayed.
	 */
	private void checkChanges() {
		// If the contact has been deleted or blocked
		if (this.deleted) {
			currentContact.removeFromContactList(alContactList);
		}
	}

	/**
	 * Creates a AlertDialog which asks the user if he or she really wants to block the contact.
	 */
	private void createBlockDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.really_block_contact));
		builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Blocking leaves the contact in the list for now; the flag makes onStop remove
				// it.
				deleted = true;
				AshAsyncTask.doAddContactTask(context, currentContact.getId(), null, Contact.ADD_DECLINED);
				currentContact.setStatus(Contact.ADD_DECLINED);
			}
		});
		builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// dialogDelete holds whichever dialog was created last. Resetting the switch fires
				// its listener with false.
				if (dialogDelete != null) {
					dialogDelete.dismiss();
					switchBlock.setChecked(false);
				}
			}
		});
		// Shared field with the delete dialog; the newer dialog replaces the reference.
		dialogDelete = builder.create();
		dialogDelete.show();
	}

	/**
	 * Creates a AlertDialog which asks the user if he or she really wants to delete the contacts.
	 */
	private void createDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.really_delete_contact));
		builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The contact is removed at once, and the flag repeats the removal in onStop. The
				// activity only closes when doDeleteContact runs the Runnable.
				deleted = true;
				currentContact.removeFromContactList(alContactList);
				AshAsyncTask.doDeleteContact(context, GlobalObjects.getUser(context).getAccessToken(), currentContact.getId(), new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
		builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (dialogDelete != null) dialogDelete.dismiss();
			}
		});
		dialogDelete = builder.create();
		dialogDelete.show();
	}

}
