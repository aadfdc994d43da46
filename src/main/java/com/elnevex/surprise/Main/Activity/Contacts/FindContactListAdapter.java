/*
 * Shows one row per contact, with the avatar, nickname, status text and an action button whose
 * icon and click handling depend on the contact's status. Accept and add clicks go to
 * AshAsyncTask.doAddContactTask with the row view, so that task can update the row. A decline
 * updates the contact and the row in place. Each row is inflated anew, and every list item is
 * disabled, so only the buttons inside a row respond to taps.
 */
package com.elnevex.surprise.Main.Activity.Contacts;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.SharedPrefs.Notifier;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.R;

public class FindContactListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Can be null: getCount then reports zero, but getItem indexes it directly, so it is only
     * reached for positions below getCount.
     */
    public Contact[] arContacts;


    public FindContactListAdapter(Context pContext, Contact[] arFoundContacts) {
        this.context = pContext;
        this.arContacts = arFoundContacts;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Contact curContact = (Contact)getItem(position);


        // convertView is ignored, so every call inflates a new row and no row view is reused.
        final View rowView = infalInflater.inflate(R.layout.find_contact_view, null);

        ImageView ivFindContact = ((ImageView)rowView.findViewById(R.id.ivFindContact));
        ImageUtils.putImageIntoView(context, curContact.getImageFullPath(), ivFindContact);
        final TextView tvFindContactName = ((TextView)rowView.findViewById(R.id.tvFindContactName));
        final TextView tvStatus = ((TextView)rowView.findViewById(R.id.tvStatus));
        final ImageButton btnFindContactAdd = ((ImageButton)rowView.findViewById(R.id.btnFindContactAdd));
        final ImageButton btnFindContactDecline = ((ImageButton)rowView.findViewById(R.id.btnFindContactDecline));

        tvFindContactName.setText(curContact.getNickname());

        // Hidden by default; only the ADD_REQUESTED case shows the decline button again.
        btnFindContactDecline.setVisibility(View.GONE);

        // The status picks the icon and any listener. ADD_ACCEPTED, ADD_PENDING and unknown
        // statuses leave the add button with no click listener set here.
        switch (curContact.getStatus()){
            case Contact.ADD_UNKNOWN:
                btnFindContactAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_plus2));
                btnFindContactAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Passes rowView so the task can change this row, and ADD_ACCEPTED as the
                        // status to request.
                        AshAsyncTask.doAddContactTask(context, curContact.getId(), rowView, Contact.ADD_ACCEPTED);

                    }
                });
                break;
            case Contact.ADD_ACCEPTED:
                btnFindContactAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_filled));
                break;
            case Contact.ADD_DECLINED:
                btnFindContactAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_plus2));
                btnFindContactAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AshAsyncTask.doAddContactTask(context, curContact.getId(), rowView, Contact.ADD_ACCEPTED);

                    }
                });

                break;
            case Contact.ADD_PENDING:
                btnFindContactAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_waiting));
                break;
            // An incoming request: the add button accepts it and the separate decline button
            // rejects it.
            case Contact.ADD_REQUESTED:
                btnFindContactDecline.setVisibility(View.VISIBLE);
                btnFindContactAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_filled));
                btnFindContactAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AshAsyncTask.doAddContactTask(context, curContact.getId(), rowView, Contact.ADD_ACCEPTED);
                        btnFindContactDecline.setVisibility(View.GONE);

                    }
                });

                btnFindContactDecline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Passes null instead of the row, so the row is updated by hand below: the
                        // status becomes ADD_DECLINED, the status text is refreshed, the decline
                        // button is hidden and the plus icon is shown. The accept listener stays
                        // attached, so a later tap on the add button still sends ADD_ACCEPTED.
                        AshAsyncTask.doAddContactTask(context, curContact.getId(), null, Contact.ADD_DECLINED);
                        curContact.setStatus(Contact.ADD_DECLINED);

                        Notifier.cancelNewRequest(context, 0);

                        tvStatus.setText(Contact.getStatusString(context, curContact.getStatus()));
                        btnFindContactDecline.setVisibility(View.GONE);
                        btnFindContactAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_plus2));
                    }
                });

                break;
            default:
                btnFindContactAdd.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_filled));
                break;
        }

        // Set after the switch from the contact's current status, so every case gets a status
        // line.
        tvStatus.setText(Contact.getStatusString(context, curContact.getStatus()));


        return rowView;
    }

    /**
     * Together with isEnabled, this makes every row unclickable as a list item, while the buttons
     * inside the row still get their clicks.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    /**
     * Observers are dropped, so notifyDataSetChanged never reaches the ListView. To change what is
     * shown, set a new adapter, as FindContactsActivity does.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {

        return arContacts != null ? arContacts.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return arContacts[i];
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, and hasStableIds says ids are not stable.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
