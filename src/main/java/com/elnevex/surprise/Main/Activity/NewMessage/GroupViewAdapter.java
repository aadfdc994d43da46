/*
 * Fills a grid with group cells built from a recycled layout and a ViewHolder, showing each
 * group's name, image and a join marker. The selected group is held in curSelectedGroup:
 * changeGroup sets or clears it and redraws, and getView styles each cell from it. Clicking a
 * joined group sends it to ISoundSelectListener's dispatcher, clicking an unjoined one opens
 * GroupsActivity, and a long press opens the group editor. hmGroupImageView limits image loading
 * to cells whose ImageView shows a different group.
 */
package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Groups.GroupEditActivity;
import com.elnevex.surprise.Main.Activity.Groups.GroupsActivity;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupViewAdapter extends BaseAdapter {

    /**
     * Public, and set by changeGroup. getView compares group ids against it, so a different object
     * with the same id still counts as selected.
     */
    public Group curSelectedGroup = null;
    ArrayList<Group> groupList;
    Context context;
    GridView gridView;
    /**
     * Maps a group id to the ImageView that shows that group's image, so a cell is not loaded
     * again on each redraw.
     */
    HashMap<Integer, ImageView> hmGroupImageView;

    public GroupViewAdapter(android.content.Context context,
                            ArrayList<Group> groupList,
                            GridView gridView) {
        this.hmGroupImageView = new HashMap<Integer, ImageView>();
        this.groupList = groupList;
        this.context = context;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return groupList != null ? groupList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled. A cell is inflated and given a ViewHolder only when convertView is
        // null; otherwise its tag holds the ViewHolder from that first inflation.
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.activity_new_message_contacts_contact, parent, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvContactName = (TextView) rowView.findViewById(R.id.tvContactName);
            viewHolder.imgContact = (ImageView) rowView.findViewById(R.id.imgContact);
            viewHolder.ivJoin = (ImageView) rowView.findViewById(R.id.ivJoin);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        final Group curGroup = groupList.get(position);
        holder.tvContactName.setText(curGroup.getName());

        // The image is loaded only when this cell's ImageView does not show it yet; a recycled
        // cell's ImageView is first dropped from the group it showed before.
        if (hmGroupImageView.get(curGroup.getId()) != holder.imgContact) {
            // Example: cell A showed group 3, so the map is {3: A}. When A is bound to group 5,
            // get(5) is null, so A's entry is removed, the image is loaded, and the map becomes
            // {5: A}.
            hmGroupImageView.values().remove(holder.imgContact);
            curGroup.putImageIntoView(context, holder.imgContact);
            hmGroupImageView.put(curGroup.getId(), holder.imgContact);
        }

        // Every bind passes each cell through either fadeSmall or beIn, so a recycled cell's look
        // is set again for the group it now shows.
        if (curSelectedGroup != null) {
            if (curSelectedGroup.getId() == curGroup.getId()) {
                ViewUtils.fadeSmall(context, rowView);
            } else {
                ViewUtils.beIn(context, rowView);
            }
        } else {
                ViewUtils.beIn(context, rowView);
        }

        // Listeners are replaced on every bind so they capture the group now shown. An unjoined
        // group shows the join icon and its click opens GroupsActivity. A joined group hides the
        // icon and its click sends the Group to the dispatcher's listener.
        if (!curGroup.isUserJoinedMember(context)) {
            holder.ivJoin.setVisibility(View.VISIBLE);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentGroups = new Intent(context, GroupsActivity.class);
                    context.startActivity(intentGroups);
                }
            });
        } else {
            holder.ivJoin.setVisibility(View.GONE);
            rowView.setOnClickListener(new View.OnClickListener() {

                                           @Override
                                           public void onClick(View view) {
                                               ISoundSelectListener.SoundSelectedDispatcher.raiseEvent(curGroup);
                                           }

                                       }
            );
        }

        // Opens the editor for this group, passing its id as "groupId". Returning true consumes the
        // long press, so no click follows it.
        rowView.setOnLongClickListener(new View.OnLongClickListener() {

                                           @Override
                                           public boolean onLongClick(View view) {
                                               Intent intentEditGroups = new Intent(context, GroupEditActivity.class);
                                               intentEditGroups.putExtra("groupId", curGroup.getId());
                                               context.startActivity(intentEditGroups);
                                               return true;
                                           }

                                       }
        );

        return rowView;
    }

    /**
     * With selected set the group becomes the selection; without it the selection is cleared
     * whatever group is passed. The grid is redrawn only when the group is in the list.
     */
    public void changeGroup(Group group, boolean selected) {

        // The field is set before the search, so the selection changes even when the group is not
        // in the list.
        if (selected) {
            curSelectedGroup = group;
        } else curSelectedGroup = null;

        for (int i = 0; i < getCount(); i++) {
            if (groupList.get(i).getId() == group.getId()) {
                // The child index is the position less the first visible position: with positions
                // 4 to 12 shown, the group at 7 is child 3. A visible selected cell fades at once,
                // and invalidateViews then rebinds every cell from the new field.
                if (gridView.getChildAt(i - gridView.getFirstVisiblePosition()) != null) {
                    if (selected) {
                        ViewUtils.fadeSmall(context, gridView.getChildAt(i - gridView.getFirstVisiblePosition()));
                    }
                }
                gridView.invalidateViews();
                break;
            }
        }
    }

    /**
     * Caches the three views found at inflation. It is stored as the cell's tag, so rebinding
     * skips findViewById.
     */
    private static class ViewHolder {
        TextView tvContactName;
        ImageView imgContact;
        ImageView ivJoin;

    }

}
