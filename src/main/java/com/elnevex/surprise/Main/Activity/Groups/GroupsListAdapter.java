/*
 * Adapts the globally held group list to an expandable list, where each group is a header row and
 * its members are the child rows. Header rows show the group picture and name and let the
 * signed-in user accept or decline a pending invitation. They also mark a declined membership and
 * open the group editor on tap. Child rows show each member's picture, nickname, status icon and
 * mute marker, and open the contact editor on tap. The constructor reads the group list once and
 * switches between the empty-state panel and the list, so a changed list needs a new adapter.
 */
package com.elnevex.surprise.Main.Activity.Groups;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Contacts.ContactEditActivity;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.Notifier;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;

public class GroupsListAdapter extends BaseExpandableListAdapter {

    private ArrayList<Group> alGroups = new ArrayList<>();
    private Context context;
    private ListView lvGroupListView;

    /**
     * The list view is kept so the child-row buttons can redraw the visible rows.
     */
    public GroupsListAdapter(Context context, RelativeLayout reLaEmptyGroupsList, ListView lvGroupListView) {
        this.context = context;
        this.lvGroupListView = lvGroupListView;
        alGroups = GlobalObjects.getGroupList(context);

        // An empty group list shows the empty-state panel and hides the list; a non-empty one does
        // the reverse.
        if(alGroups.size() < 1) {
            reLaEmptyGroupsList.setVisibility(View.VISIBLE);
            lvGroupListView.setVisibility(View.GONE);
        } else {
            reLaEmptyGroupsList.setVisibility(View.GONE);
            lvGroupListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The observer is not kept, so notifications from this adapter reach no list view.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getGroupCount() {
        return alGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts every member, the signed-in user included, so each becomes a child row.
        return alGroups.get(groupPosition).getMembers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return alGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return alGroups.get(groupPosition).getMembers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return alGroups.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return alGroups.get(groupPosition).getMembers().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Erstellt die View für eine gesamte Gruppe
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new header row is inflated on each call and convertView is not reused, so the
        // accept/decline bar and status icon start from the layout defaults.
        View view = infalInflater.inflate(R.layout.group_view, null);

        final ImageView ivGroupPic = (ImageView) view.findViewById(R.id.ivGroupPic);
        final TextView tvGroupName = (TextView) view.findViewById(R.id.tvGroupName);
        final ImageView ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
        final View liLaNewGroup = view.findViewById(R.id.liLaNewGroup);
        final ImageButton imgBtnAccept = (ImageButton) view.findViewById(R.id.imgBtnAccept);
        final ImageButton imgBtnDecline = (ImageButton) view.findViewById(R.id.imgBtnDecline);

        // Only objects of exactly the Group class get content and handlers; an instance of a
        // subclass leaves the row as inflated.
        if (getGroup(groupPosition).getClass() == Group.class) {
            final Group group = (Group) getGroup(groupPosition);

            // Status of the own user within this group
            for (int j = 0; j < group.getMembers().size(); j++) {
                if (group.getMembers().get(j).getId() == GlobalObjects.getUser(context).getId()) {
                    if (group.getMembers().get(j).getStatus() == Group.STATUS_PENDING) {
                        liLaNewGroup.setVisibility(View.VISIBLE);

                        imgBtnAccept.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // Accept and decline each send their group request and then clear
                                // the new-request notification with id 1, which GroupsActivity
                                // also cancels on resume.
                                AshAsyncTask.doJoinGroup(context, group);

                                Notifier.cancelNewRequest(context, 1);
                            }
                        });

                        imgBtnDecline.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                AshAsyncTask.doLeaveGroup(context, group);

                                Notifier.cancelNewRequest(context, 1);
                            }
                        });
                    } else if (group.getMembers().get(j).getStatus() == Group.STATUS_NOPE) {
                        ivStatus.setVisibility(View.VISIBLE);
                        ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delete));
                    }
                    break;
                }
            }

            ImageUtils.putImageIntoView(context, group.getImageFullPath(), ivGroupPic);
            tvGroupName.setText(group.getName());

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The group editor receives the group id under the key groupId.
                    Intent intent = new Intent(context, GroupEditActivity.class);
                    intent.putExtra("groupId", group.getId());
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Erstellt die View für ein Item einer Gruppe
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh child row is inflated per call, as with the header rows.
        View view = infalInflater.inflate(R.layout.contact_view, null);

        final ImageView ivContactPic = (ImageView) view.findViewById(R.id.ivContactPic);
        final TextView tvContactName = (TextView) view.findViewById(R.id.tvContactName);
        final ImageView ivStatus = (ImageView) view.findViewById(R.id.ivStatus);
        final ImageView ivMuted = (ImageView) view.findViewById(R.id.ivMuted);
        final View liLaNewContact = view.findViewById(R.id.liLaNewContact);
        final ImageButton imgBtnAccept = (ImageButton) view.findViewById(R.id.imgBtnAccept);
        final ImageButton imgBtnDecline = (ImageButton) view.findViewById(R.id.imgBtnDecline);


        final Contact curContact = (Contact) getChild(groupPosition, childPosition);

        ImageUtils.putImageIntoView(context, curContact.getImageFullPath(), ivContactPic);

        // Namen des Kontakts setzen
        tvContactName.setText(curContact.getNickname());

        // Status is matched here by raw values 1 to 4, not by the Group constants used in the
        // header rows. 1 shows the waiting icon and the accept/decline bar, 2 shows the delete
        // icon, 3 shows no icon, and 4 shows the waiting icon without the bar. Any other value
        // leaves the layout defaults.
        switch (curContact.getStatus()) {
            case 1:
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_waiting));
                liLaNewContact.setVisibility(View.VISIBLE);

                imgBtnAccept.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        lvGroupListView.invalidateViews();
                    }
                });

                imgBtnDecline.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        lvGroupListView.invalidateViews();
                    }
                });
                break;
            case 2:
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delete));

                liLaNewContact.setVisibility(View.GONE);
                break;
            case 3:
                ivStatus.setVisibility(View.GONE);

                liLaNewContact.setVisibility(View.GONE);
                break;
            case 4:
                ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_waiting));

                liLaNewContact.setVisibility(View.GONE);
                break;
        }

        // The muted marker is only ever turned on; because every row is new, an unmuted member
        // keeps the layout's default.
        if (curContact.isMuted(context)) {
            ivMuted.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike GroupMembersAdapter, this opens the contact editor for any member without
                // first checking the local contacts.
                Intent intent = new Intent(context, ContactEditActivity.class);
                intent.putExtra("contact", curContact.getId());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Children report as not selectable; taps on them are handled by the click listener that
     * getChildView sets on each child row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, even with no groups; the constructor shows the empty-state
        // panel for that case instead.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
