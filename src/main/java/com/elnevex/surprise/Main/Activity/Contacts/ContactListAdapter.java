/*
 * Builds one row per contact for a ListView, in one of two modes fixed at construction. In invite
 * mode each row gets an add/check button that hands the contact id, the group, the shared
 * selection map and the button to AshAsyncTask.doInviteToGroup. In normal mode each row shows the
 * contact's status icon, accept/decline buttons for incoming requests and a mute marker. Every
 * row, in both modes, opens ContactEditActivity for its contact when tapped. Rows are inflated
 * fresh on each getView call, and each position has its own view type.
 */
package com.elnevex.surprise.Main.Activity.Contacts;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.SharedPrefs.Notifier;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used to display contacts as a list
 */
public class ContactListAdapter extends BaseAdapter {

	private Context context;

	public ArrayList<Contact> contactList = new ArrayList<>(); // The contacts to display
	/**
	 * Keyed by contact id; getView only checks whether an id is present to choose the check icon
	 * over the add icon, and the map itself is passed on to doInviteToGroup.
	 */
	private HashMap<Integer, Object> hmAddContactToGroup = new HashMap<>(); // All selected contacts
	private Group group; // The group the contacts are assigned to
	private ListView lvContactList;
	/**
	 * Chooses the row layout in getView: contact_view_add when true, contact_view otherwise.
	 */
	private boolean invite = false; // Are the contacts added to a group? (-> add buttons instead of status)

	public ContactListAdapter(Context context, RelativeLayout reLaEmptyContactList, ListView lvContactList, Group group, ArrayList<Contact> alContacts, boolean invite) {
		this.context = context;
		this.contactList = alContacts;
		this.lvContactList = lvContactList;
		this.group = group;
		this.invite = invite;

		// Show/hide a info if no contacts are available to display (added) or not
		if (!invite) {
			// The empty-state panel is hidden and the list shown only if the panel is currently
			// visible, so a list that is already showing is left alone.
			if (contactList != null && contactList.size() >= 1) {
				if (reLaEmptyContactList != null && reLaEmptyContactList.getVisibility() == View.VISIBLE) {
					reLaEmptyContactList.setVisibility(View.GONE);
					lvContactList.setVisibility(View.VISIBLE);
				}
			} else {
				reLaEmptyContactList.setVisibility(View.VISIBLE);
				lvContactList.setVisibility(View.GONE);
			}
		} else {
			// Is already in group?
			if (contactList != null && group != null && group.getMembers() != null) {
				// The field is replaced by the filtered list, so positions, getCount and
				// getViewTypeCount cover only contacts not yet in the group.
				contactList = Group.removeAllMembersFromList(contactList, group.getMembers());
			}
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater infalInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View view;
		// Indexes the possibly filtered contactList, which matches the count reported by getCount.
		final Contact curContact = contactList.get(position);

		// If the contacts are displayed for inviting them to a group
		if (invite) {
			view = infalInflater.inflate(R.layout.contact_view_add, null);
			final ImageButton imgBtnAdd = (ImageButton) view.findViewById(R.id.imgBtnAdd);

			// If selected (hashmap contains id) display as selected else prepare button for select click
			if (hmAddContactToGroup.containsKey(curContact.getId()))
				imgBtnAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_filled));
			else {
				imgBtnAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add));
			}

			// Select/Deselect contacts for assignment to a group
			imgBtnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The returned state of the selection map and the button icon is left to
					// doInviteToGroup; this listener itself changes nothing locally.
					AshAsyncTask.doInviteToGroup(context, group, curContact.getId(), hmAddContactToGroup, imgBtnAdd);
				}
			});

		} else {
			view = infalInflater.inflate(R.layout.contact_view, null);

			final ImageView
				ivStatus = (ImageView) view.findViewById(R.id.ivStatus),
				ivMuted = (ImageView) view.findViewById(R.id.ivMuted);
			View
				liLaNewContact = view.findViewById(R.id.liLaNewContact);
			final ImageButton
				imgBtnAccept = (ImageButton) view.findViewById(R.id.imgBtnAccept),
				imgBtnDecline = (ImageButton) view.findViewById(R.id.imgBtnDecline);

			// Display state / status  of contact (requested, accepted, rejected)
			switch (curContact.getStatus()) {
				case Contact.ADD_REQUESTED:
					ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_waiting));
					// Accept and decline are offered only when no group is given, as in
					// ContactsActivity, which passes null.
					if (group == null) {
						liLaNewContact.setVisibility(View.VISIBLE);
						imgBtnAccept.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Sends the new status, updates the local object, then
								// invalidateViews redraws the rows. On redraw this contact takes
								// the ADD_ACCEPTED branch, which hides the buttons.
								AshAsyncTask.doAddContactTask(context, curContact.getId(), null, Contact.ADD_ACCEPTED);
								curContact.setStatus(Contact.ADD_ACCEPTED);
								lvContactList.invalidateViews();
								Notifier.cancelNewRequest(context, 0);
							}
						});
						imgBtnDecline.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Same order as accept. After the redraw, the row shows the delete
								// icon through the ADD_DECLINED branch.
								AshAsyncTask.doAddContactTask(context, curContact.getId(), null, Contact.ADD_DECLINED);
								curContact.setStatus(Contact.ADD_DECLINED);
								lvContactList.invalidateViews();
								Notifier.cancelNewRequest(context, 0);
							}
						});
					}
					break;
				case Contact.ADD_DECLINED:
					ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delete));
					liLaNewContact.setVisibility(View.GONE);
					break;
				case Contact.ADD_ACCEPTED:
					// Accepted contacts show no status icon at all, rather than a neutral one.
					ivStatus.setVisibility(View.GONE);
					liLaNewContact.setVisibility(View.GONE);
					break;
				case Contact.ADD_PENDING:
					ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_waiting));
					liLaNewContact.setVisibility(View.GONE);
					break;
			}

			// The marker is only ever turned on here; because each row is inflated fresh, an
			// unmuted contact keeps the layout's default visibility.
			if (curContact.isMuted(context))
				ivMuted.setVisibility(View.VISIBLE);

		}

		final ImageView ivContactPic = (ImageView) view.findViewById(R.id.ivContactPic);
		final TextView tvContactName = (TextView) view.findViewById(R.id.tvContactName);

		ImageUtils.putImageIntoView(context, curContact.getImageFullPath(), ivContactPic);

		// Set name, image and click listener to the contacts
		tvContactName.setText(curContact.getNickname());
		// The id goes under the "contact" key, which ContactEditActivity.onCreate reads with
		// getIntExtra, falling back to 0.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ContactEditActivity.class);
				intent.putExtra("contact", curContact.getId());
				context.startActivity(intent);
			}
		});
		return view;
	}
	/**
	 * With no observer registered, notifyDataSetChanged never reaches the ListView. Changes show
	 * up only through invalidateViews or a new adapter, as ContactsActivity creates on each
	 * resume.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return contactList == null ? 0 : contactList.size();
	}

	@Override
	public Object getItem(int i) {
		return contactList == null ? null : contactList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every item reports id 0, which is consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getItemViewType(int i) {
		// Each position is its own view type; for example, 5 contacts give types 0 to 4, matching
		// getViewTypeCount of 5.
		return i;
	}

	@Override
	public int getViewTypeCount() {
		// Never below 1, so an empty or null list still reports one view type.
		return contactList != null && contactList.size() >= 1  ? contactList.size() : 1;
	}

	@Override
	public boolean isEmpty() {
		// Always false, so the ListView's own empty view never appears; the constructor handles
		// the empty state through reLaEmptyContactList instead.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int i) {
		// Rows are not selectable through the ListView itself; the click listeners set on each row
		// view in getView handle all taps.
		return false;
	}

	/**
	 * Returns the live map, so callers see selections made later through the row buttons.
	 */
	public HashMap<Integer, Object> getHmAddContactToGroup() {
		return hmAddContactToGroup;
	}
}
