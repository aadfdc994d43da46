/*
 * Builds the three pages of a contact picker (all contacts, recently used contacts and groups),
 * inflating each page's grid when the pager asks for it and attaching a new list adapter to it.
 * The grids and adapters of built pages are kept in fields, so changeContact and changeGroup can
 * pass selection changes to whichever adapters exist. addContact and addGroup look up their item
 * after a Handler delay and then go through those same change methods. Page titles are icons drawn
 * by an ImageSpan, not text.
 */
package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import com.elnevex.surprise.Main.Activity.Contacts.ContactsActivity;
import com.elnevex.surprise.Main.Activity.Groups.GroupsActivity;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

public class ViewPagerContactsAdapter extends PagerAdapter{
    /**
     * Id of the chosen group, or -1 when no group is chosen; changeGroup toggles it.
     */
    private int chosenGroupId = -1;
    /**
     * These values serve both as page positions and as fillContacts types: 0 is all contacts, 1
     * recent contacts, 2 groups.
     */
    private static final int ALL = 0;
    private static final int RECENT = 1;
    private static final int GROUPS = 2;
    /**
     * Only the length is read, so getCount reports three pages; the strings are never shown
     * because getPageTitle returns icons.
     */
    private static String[] titles = { "Page 1", "Page 2", "Page 3" };
    private Context context;
    private Contact[] contactList;
    private ContactViewAdapter contactViewAdapter;
    private ContactViewAdapter contactViewAdapterRecently;
    private GroupViewAdapter groupViewAdapter;
    public GridView gvContacts;
    public GridView gvContactsRecently;
    public GridView gvContactsGroups;
    PagerTabStrip pager_tab_strip;

    public ViewPagerContactsAdapter(Context context, Contact[] contacts) {
        this.context = context;
        this.contactList = contacts;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ViewGroup layout;
        LayoutInflater inflater = LayoutInflater.from(context);
        if(position == ALL) {
            layout = (ViewGroup) inflater.inflate(R.layout.activity_new_message_contacts_grid_contacts, collection, false);
            gvContacts = (GridView) layout.findViewById(R.id.gvContacts);
            // fillContacts reads gvContacts, so the grid field has to be assigned before this
            // call.
            fillContacts(ALL);

            ImageButton btnEdit = (ImageButton) layout.findViewById(R.id.btnEdit);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.fadeIn(context, v);
                    Intent intentEditContacts = new Intent(context, ContactsActivity.class);
                    context.startActivity(intentEditContacts);
                }
            });
        } else if (position == RECENT){
            // The recent page reuses the all-contacts layout and its grid id but keeps its grid in
            // a separate field.
            layout = (ViewGroup) inflater.inflate(R.layout.activity_new_message_contacts_grid_contacts, collection, false);
            gvContactsRecently = (GridView) layout.findViewById(R.id.gvContacts);
            fillContacts(RECENT);

            ImageButton btnEdit = (ImageButton) layout.findViewById(R.id.btnEdit);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.fadeIn(context, v);
                    Intent intentEditContacts = new Intent(context, ContactsActivity.class);
                    context.startActivity(intentEditContacts);
                }
            });
        } else {
            // Any position other than 0 and 1 lands here; with three pages that is only position
            // 2.
            layout = (ViewGroup) inflater.inflate(R.layout.activity_new_message_contacts_grid_groups, collection, false);
            gvContactsGroups = (GridView) layout.findViewById(R.id.gvContactsGroups);
            fillContacts(GROUPS);

            ImageButton btnEdit = (ImageButton) layout.findViewById(R.id.btnEdit);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentEditGroups = new Intent(context, GroupsActivity.class);
                    context.startActivity(intentEditGroups);
                }
            });
        }

        // The layout itself is returned as the page key, which is what isViewFromObject compares
        // against.
        collection.addView(layout);
        return layout;
    }

    /**
     * Each call builds a new adapter and replaces the one in its field. A TYPE matching none of
     * the three constants does nothing.
     */
    private void fillContacts(int TYPE) {
        if(TYPE == ALL) {
            contactViewAdapter = new ContactViewAdapter(context, contactList, gvContacts);
            gvContacts.setAdapter(contactViewAdapter);
        } else if(TYPE == RECENT){
            // The recent list is fetched again on every call, so a refill reflects the current
            // list.
            contactViewAdapterRecently = new ContactViewAdapter(context, Contact.getRecentlyUsedContacts(context), gvContactsRecently);
            gvContactsRecently.setAdapter(contactViewAdapterRecently);
        } else if (TYPE == GROUPS) {
            groupViewAdapter = new GroupViewAdapter(context, GlobalObjects.getGroupList(context), gvContactsGroups);
            gvContactsGroups.setAdapter(groupViewAdapter);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Drawable image;
        if(position == ALL) {
            image = context.getResources().getDrawable(R.drawable.ic_contacts);
        } else if(position == RECENT) {
            image = context.getResources().getDrawable(R.drawable.ic_recent_contacts);
        } else {
            image = context.getResources().getDrawable(R.drawable.ic_contact_groups);
        }
        // Both sizes come from GeneralUtils.getDpSize; if they came out as 96 and 16, the bounds
        // below would be (0, -16, 96, 80), a 96-pixel square raised by 16.
        int ImageSize = (int) GeneralUtils.getDpSize(context, 48);
        int ImageMargin = (int) GeneralUtils.getDpSize(context, 8);

        // The negative top and the reduced bottom shift the icon up by the margin without changing
        // its height.
        image.setBounds( 0, -ImageMargin, ImageSize, ImageSize-ImageMargin );

        // Replace blank spaces with image icon
        ImageSpan imageSpan = new ImageSpan(image);
        // The string has two spaces, but the span covers only the first, so the second stays as a
        // blank gap after the icon.
        SpannableString sb = new SpannableString("  ");
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public GridView getGvContacts() {
        return gvContacts;
    }

    public GridView getGvContactsRecently() {
        return gvContactsRecently;
    }

    public GridView getGvContactsGroups() {
        return gvContactsGroups;
    }

    /**
     * Nothing happens until the recent page's adapter exists, even when the all-contacts adapter
     * is already built. The group adapter is only redrawn and is not given the contact.
     */
    public void changeContact(Contact contact, boolean selected, boolean sendEvent) {
        if (contactViewAdapterRecently != null) {
            contactViewAdapterRecently.changeContact(contact, selected, sendEvent);

            if(contactViewAdapter != null) {
                contactViewAdapter.changeContact(contact, selected, sendEvent);
            }
            if(groupViewAdapter != null) {
                groupViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Choosing the already chosen group again forces selected off, which clears the choice. The
     * groups page must already be built, since groupViewAdapter is used without a check.
     */
    public void changeGroup(Group group, boolean selected) {
        // Choosing the already chosen group again forces selected off, which clears the choice.
        if(chosenGroupId == group.getId()) {
            selected = false;
        }
        groupViewAdapter.changeGroup(group, selected);
        if(selected) {
            chosenGroupId = group.getId();
        } else {
            chosenGroupId = -1;
        }
        
        // Both contact pages are rebuilt only once the all-contacts grid exists.
        if(gvContacts != null) {
            fillContacts(ALL);
            fillContacts(RECENT);
        }
    }

    public void addContact(final int contactId) {
        // The no-argument Handler binds to the calling thread's Looper, so the caller needs a
        // thread that has one; the lookup and selection run 500 ms later on that thread.
        Handler han = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Contact con = Contact.getContactById(context, contactId, GlobalObjects.getContactList(context));
                changeContact(con, true, true);
            }
        };
        han.postDelayed(run, 500);
    }

    public void addGroup(final int groupId) {
        Handler han = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // After changeGroup returns, the id is set to this group again, including the case
                // where changeGroup toggled it off and stored -1.
                Group group = Group.getGroupById(context, groupId);
                changeGroup(group, true);
                chosenGroupId = group.getId();
            }
        };
        han.postDelayed(run, 200);
    }
}
