/*
 * Fills a grid with contact cells and tracks which contacts are selected, keyed by contact id.
 * getView inflates a cell for each position, restores its selected look from hmSelected and
 * records a ContactWithView for it. A click toggles the flag and passes that record to
 * ISoundSelectListener's dispatcher. changeContact lets other code set the state of a contact
 * whose cell is visible. Selection lives in the maps rather than in the views, so it survives
 * redraws as long as ids stay the same.
 */
package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Contacts.ContactWithView;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

import java.util.HashMap;

public class ContactViewAdapter extends BaseAdapter {

    /**
     * Grid positions index straight into this array; getView skips filling a null entry and
     * returns its cell blank.
     */
    Contact[] contactList;
    /**
     * Holds the latest ContactWithView built for each contact id and is rewritten on every
     * getView. The click handler and changeContact read it back and update its selected flag
     * before dispatching it.
     */
    HashMap<Integer, ContactWithView> hmContactsAndViews;
    /**
     * Selection state per contact id. No entry means the contact was never toggled; otherwise it
     * holds the last state set by a click or by changeContact. It outlives the cell views, so
     * getView can restore the look after a redraw.
     */
    HashMap<Integer, Boolean> hmSelected = new HashMap<Integer, Boolean>();
    Context context;
    GridView gridView;

    public ContactViewAdapter(android.content.Context context,
                              Contact[] contactList,
                              GridView gridView) {
        this.contactList = contactList;
        this.context = context;
        this.gridView = gridView;
        this.hmContactsAndViews = new HashMap<Integer, ContactWithView>();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh cell is inflated on every call and convertView is not reused, so each redraw
        // replaces the stored view for that contact.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contactView = mInflater.inflate(R.layout.activity_new_message_contacts_contact, null);

        final Contact curCon = contactList[position];
        if (curCon != null) {

            TextView textView = (TextView) contactView.findViewById(R.id.tvContactName);
            textView.setText(curCon.getNickname());

            ImageView imageView = (ImageView) contactView.findViewById(R.id.imgContact);
            //put the image...
            ImageUtils.putImageIntoView(context, curCon.getImageFullPath(), imageView);
            //check if this contact is selected.
            ContactWithView curConView = new ContactWithView();
            curConView.contact = curCon;
            curConView.view = contactView;

            // A true entry shrinks the new cell with fadeSmallNow and marks the record selected,
            // and no entry marks it unselected. A false entry sets neither.
            if (this.hmSelected.get(curCon.getId()) != null) {
                if (this.hmSelected.get(curCon.getId())) {
                    ViewUtils.fadeSmallNow(context, contactView);
                    curConView.selected = true;
                }
            } else curConView.selected = false;

            this.hmContactsAndViews.put(curCon.getId(), curConView);

            contactView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Toggles the stored flag: the first click, with no
                                                // entry, sets true and later clicks invert it,
                                                // giving true, false, true. The cell is not restyled
                                                // here; the updated record goes to whichever
                                                // listener the dispatcher holds, if any.
                                                if (hmSelected.get(curCon.getId()) != null)
                                                    hmSelected.put(curCon.getId(), !hmSelected.get(curCon.getId()));
                                                else
                                                    hmSelected.put(curCon.getId(), true);
                                                ContactWithView curConView = hmContactsAndViews.get(curCon.getId());
                                                curConView.selected = hmSelected.get(curCon.getId());
                                                hmContactsAndViews.put(curCon.getId(), curConView);

                                                ISoundSelectListener.SoundSelectedDispatcher.raiseEvent(hmContactsAndViews.get(curCon.getId()));
                                            }
                                        }
            );
        }
        return contactView;
    }

    /**
     * Finds the contact by id and acts only if its cell is a current child of the grid. The
     * child index is the adapter position less the grid's first visible position.
     */
    public void changeContact(Contact contact, boolean selected, boolean raiseEvent) {
        // Position i maps to child i minus the first visible position. With positions 6 to 14
        // shown, the contact at 8 is child 2. An off-screen contact gives null, and then nothing
        // changes, not even its stored flag.
        for (int i = 0; i < getCount(); i++) {
            if (contactList[i].getId() == contact.getId()) {
                if (gridView.getChildAt(i - gridView.getFirstVisiblePosition()) != null) {
                    if (selected) {
                        hmSelected.put(contact.getId(), selected);
                        // The redraw calls getView again, which reads the new true flag and
                        // shrinks the cell. The stored record exists because getView built the
                        // visible cell.
                        gridView.invalidateViews();
                        // With raiseEvent false, only the flag and the look change; the stored
                        // record's selected field and the listener are left alone.
                        if(raiseEvent) {
                            ContactWithView cwv = hmContactsAndViews.get(contact.getId());
                            cwv.selected = selected;
                            hmContactsAndViews.put(contact.getId(), cwv);

                            ISoundSelectListener.SoundSelectedDispatcher.raiseEvent(hmContactsAndViews.get(contact.getId()));
                        }
                    } else {
                        // Deselecting stores the flag, updates the stored entry and fades the
                        // visible cell back in without a redraw.
                        hmSelected.put(contact.getId(), selected);
                        ContactWithView cwv = hmContactsAndViews.get(contact.getId());
                        cwv.selected = selected;
                        hmContactsAndViews.put(contact.getId(), cwv);
                        ViewUtils.fadeIn(context, gridView.getChildAt(i - gridView.getFirstVisiblePosition()));
                    }
                }
                break;
            }
        }
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the grid shows no cells.
        return contactList != null ? contactList.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return contactList[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    public Contact[] getContactList() {
        return contactList;
    }

    public void setContactList(Contact[] contactList) {
        // Only swaps the array. The grid is not told to refresh, and the id-keyed selection maps
        // are kept.
        this.contactList = contactList;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public HashMap<Integer, ContactWithView> getHmContactsAndViews() {
        return hmContactsAndViews;
    }

    public void setHmContactsAndViews(HashMap<Integer, ContactWithView> hmContactsAndViews) {
        this.hmContactsAndViews = hmContactsAndViews;
    }
}
