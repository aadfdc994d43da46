/*
 * Builds one list row per group member for a ListView. Each row shows the member's avatar,
 * nickname, membership status icon and mute marker. Every call to getView inflates a fresh row and
 * wires its handlers. A tap opens the contact editor only for members already in the user's
 * contacts, while a tap on the add icon sends an add-contact request for members who are not. For
 * admins, a long press reveals a remove button that kicks the member from the group given at
 * construction. The member list and admin flag are set once in the constructor.
 */
package com.elnevex.surprise.Main.Activity.Groups;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Contacts.ContactEditActivity;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupMembersAdapter extends BaseAdapter {

    /**
     * Rows in display order, replaced by the constructor argument. That argument may be null, a
     * case that getCount, getItem and getViewTypeCount each check for.
     */
    private ArrayList<Contact> alGroupMembers = new ArrayList<>();
    private Context context;
    private ListView lvContactList;
    private Group group;
    private boolean changedContact = false;
    private String changedContactEmail = "";
    private boolean addToGroup = false;
    /**
     * Set once in the constructor; getView attaches the long-press remove handler only when this
     * is true.
     */
    private boolean isAdmin = false;

    private HashMap<String, Object> hmAddContactToGroup = new HashMap<>();


    public GroupMembersAdapter(Context context, ListView lvContactList, Group group, ArrayList<Contact> alGroupMembers, boolean isAdmin) {
        this.context = context;
        this.alGroupMembers = alGroupMembers;
        this.lvContactList = lvContactList;
        this.group = group;
        this.isAdmin = isAdmin;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is never used, so no icon or
        // listener from another member's row can carry over.
        final Contact curContact = alGroupMembers.get(position);
        View view = infalInflater.inflate(R.layout.contact_view, null);

        final ImageView ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
        final ImageView ivMuted = (ImageView) view.findViewById(R.id.ivMuted);
        final View liLaNewContact = view.findViewById(R.id.liLaNewContact);

        // Pending shows the waiting icon and hides the new-contact bar. Joined hides both the
        // status icon and the bar. NOPE shows the delete icon and leaves the bar as the layout
        // defines it. Any other status changes nothing here.
        switch (curContact.getStatus()) {
            case Group.STATUS_PENDING:
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_waiting));
                liLaNewContact.setVisibility(View.GONE);
                break;
            case Group.STATUS_JOINED:
                ivStatus.setVisibility(View.GONE);
                liLaNewContact.setVisibility(View.GONE);
                break;
            case Group.STATUS_NOPE:
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delete));
                break;
        }

        // A muted member only gets the muted marker. Otherwise, every member but the signed-in
        // user is looked up in the local contacts. An id of -1 from that lookup marks a member not
        // yet saved, who gets a visible add icon even if the switch above hid the icon for a
        // joined member.
        if (curContact.isMuted(context)) {
            ivMuted.setVisibility(View.VISIBLE);
        } else {
            if (curContact.getId() != GlobalObjects.getUser(context).getId()) {
                Contact contact = Contact.getContactById(context, curContact.getId());

                // Member is not yet in the own contact list: offer to add
                if (contact.getId() == -1) {
                    ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add));
                    ivStatus.setVisibility(View.VISIBLE);
                    ivStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hiding the icon right after sending the request keeps the same row
                            // from sending it twice.
                            AshAsyncTask.doAddContactTask(context, curContact.getId(), null, Contact.ADD_ACCEPTED);

                            ivStatus.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }


        final ImageView ivContactPic = (ImageView) view.findViewById(R.id.ivContactPic);
        final TextView tvContactName = (TextView) view.findViewById(R.id.tvContactName);

        ImageUtils.putImageIntoView(context, curContact.getImageFullPath(), ivContactPic);

        tvContactName.setText(curContact.getNickname());

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The contact is looked up again at tap time, so a contact added since the row was
                // built can be opened. Members still missing from the contacts (id -1) do nothing
                // on tap.
                Contact contact = Contact.getContactById(context, curContact.getId());

                if (contact.getId() != -1) {
                    Intent intent = new Intent(context, ContactEditActivity.class);
                    intent.putExtra("contact", curContact.getId());
                    context.startActivity(intent);
                }

            }
        });

        // The remove button stays hidden until a long press. Returning true consumes the gesture,
        // so the plain click handler does not also open the contact editor.
        if (isAdmin) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Here view is the long-pressed row, so the button found is the one inside
                    // this member's row.
                    Button btnRemove = (Button) view.findViewById(R.id.btnRemove);
                    btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AshAsyncTask.doKickUserFromGroup(context, group, curContact.getId());
                        }
                    });

                    btnRemove.setVisibility(View.VISIBLE);
                    return true;
                }
            });
        }

        return view;
    }

    /**
     * Observers are not stored, so change notifications from this adapter reach no list view.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return alGroupMembers == null ? 0 : alGroupMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return alGroupMembers == null ? null : alGroupMembers.get(position);
    }

    /**
     * Every row reports id 0, which fits hasStableIds returning false.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Each position is its own view type. With 3 members the types are 0, 1 and 2 and
     * getViewTypeCount returns 3. An empty or null list still reports 1 type, the least a list
     * view accepts.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return alGroupMembers != null && alGroupMembers.size() >= 1 ? alGroupMembers.size() : 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Rows report as disabled for the list's own item handling; taps go to the listeners that
     * getView sets on each row.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public HashMap<String, Object> getHmAddContactToGroup() {
        return hmAddContactToGroup;
    }
}
