/*
 * Static helpers for composing a message. applyContact toggles a recipient in a caller-owned list
 * capped at MAX_CONTACTS, tells the contacts tab, and redraws the recipient strip as overlapping
 * framed thumbnails. applyGroupLayout draws one group thumbnail the same way. setUpFeature ties a
 * feature switch to purchase checks, and addFeaturesToCommand copies the switches' states into a
 * Command.
 */
package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.Main.Views.SquaredRelativeLayoutLayout;
import com.elnevex.surprise.R;

import java.util.ArrayList;

public class NewMessageActivityHelper {
    /**
     * Cap on chosen recipients. Adding a new contact once the cap is reached shows the
     * only_10_contacts toast and changes nothing.
     */
    public static final int MAX_CONTACTS = 10;

    /**
     * Toggles the contact in arSendToContacts, which is changed in place, and rebuilds the
     * recipient strip from it. contactsChosen is a copy, so callers must take the returned value:
     * it becomes true on an add, false when a removal empties the list, and otherwise comes back
     * as passed. forceApply keeps an already listed contact instead of removing it.
     */
    public static boolean applyContact(android.content.Context context,
                                       Contact contact,
                                       View contactView,
                                       ArrayList<Contact> arSendToContacts,
                                       SquaredRelativeLayoutLayout nutCaseRecipients,
                                       boolean contactsChosen,
                                       ViewPagerSlidingTabContacts contactsTab,
                                       boolean forceApply) {

        boolean contactInList = false;
        // Stays true unless the contact is new and the list is full; only then is the contacts tab
        // left untouched.
        boolean contactListChanged = true;
        //we have to remember the inactiv imageView in the MultilCaseRecipient
        View ivInactiveContacts = nutCaseRecipients.findViewById(R.id.ivInactiveContacts);
        // The active background is set first, and the removal branch swaps in the inactive one if
        // the list ends up empty.
        nutCaseRecipients.setBackgroundDrawable(
                context.getResources()
                        .getDrawable(R.drawable.background_nutcase_green_active));
        //remove the complete list from multi case recipient.
        nutCaseRecipients.removeAllViews();
        // ivInactiveContacts was fetched before removeAllViews, so it is put back as the first
        // child, and the recipient thumbnails are added after it.
        if (ivInactiveContacts != null)
            nutCaseRecipients.addView(ivInactiveContacts);

        for (int i = 0; i < arSendToContacts.size(); i++) {
            if (arSendToContacts.get(i).getId() == contact.getId()) {
                // Without forceApply, a listed contact is removed, which toggles it off; with
                // forceApply it stays. Either way the loop stops at the first match.
                if (!forceApply) {
                    arSendToContacts.remove(i);
                    if (arSendToContacts.size() == 0) {
                        nutCaseRecipients.setBackgroundDrawable(
                                context.getResources()
                                        .getDrawable(R.drawable.background_nutcase_inactive));
                        contactsChosen = false;
                    }
                }
                contactInList = true;
                if (contactView != null) {
                    ViewUtils.fadeIn(context, contactView);
                }
                break;
            }
        }
        // A new contact is added only while fewer than MAX_CONTACTS are listed. With 9 listed it
        // becomes the tenth; with 10, the toast shows and its cell is faded back in.
        if (!contactInList) {
            if (arSendToContacts.size() < MAX_CONTACTS) {
                arSendToContacts.add(contact);
                if (contactView != null)
                    ViewUtils.fadeSmall(context, contactView);
                contactsChosen = true;
            } else {
                contactListChanged = false;
                Toast.makeText(context, context.getString(R.string.only_10_contacts), Toast.LENGTH_LONG).show();
                if (contactView != null) {
                    ViewUtils.fadeIn(context, contactView);
                }
            }
        }
        //if the list was changed, give feedback to the tabs from the contactView.
        if (contactListChanged) {
            // With forceApply the contact is always passed as selected. Otherwise the flag is true
            // when the contact was added (contactInList false) and false when it was removed.
            if (forceApply) ((ViewPagerContactsAdapter) contactsTab.getViewPager().getAdapter()).changeContact(contact, true, false);
            else ((ViewPagerContactsAdapter) contactsTab.getViewPager().getAdapter()).changeContact(contact, !contactInList, false);
        }
        //put the contact receipients into the imagesViews layout.
        int curMargin = 0;
        // Sizes are in pixels: 48dp cells and a 3dp step. Each thumbnail's offset grows by one
        // step, so at density 2 dpMargin is 6 and three contacts sit at offsets 0, 6 and 12 px,
        // stacked with a small shift.
        int dpSize = (int) GeneralUtils.getDpSize(context, 48);
        int dpMargin = (int) GeneralUtils.getDpSize(context, 3);
        for (Contact con : arSendToContacts) {
            FrameLayout frameLayout = new FrameLayout(context);
            ImageView imgCon = new ImageView(context);
            ImageView imgFrame = new ImageView(context);
            ImageUtils.putImageIntoView(context, con.getImageFullPath(), imgCon);
            imgFrame.setImageDrawable(context.getResources().getDrawable(R.drawable.frame));
            // moveTo takes the offset before it grows, so the first thumbnail sits at 0.
            float moveTo = curMargin;
            curMargin += dpMargin;
            frameLayout.addView(imgCon);
            frameLayout.addView(imgFrame);
            nutCaseRecipients.addView(frameLayout);
            // The images have layout params only after being added: FrameLayout.addView gives them
            // defaults, which are then resized to 48dp. The frame and the image share one params
            // object, and the 3dp padding keeps the image inside the frame overlay.
            ViewGroup.LayoutParams params = imgCon.getLayoutParams();
            params.width = dpSize;
            params.height = dpSize;
            imgFrame.setLayoutParams(params);
            imgCon.setPadding(dpMargin, dpMargin, dpMargin, dpMargin);
            imgCon.setLayoutParams(params);
            ViewGroup.LayoutParams paramsFrame = frameLayout.getLayoutParams();
            paramsFrame.width = dpSize;
            paramsFrame.height = dpSize;
            frameLayout.setLayoutParams(paramsFrame);
            ViewUtils.move(context, frameLayout, 0f, moveTo);
        }
        return contactsChosen;
    }

    /**
     * Adds one group thumbnail built like a contact's, at offset 0. Existing children are not
     * cleared first.
     */
    public static void applyGroupLayout(android.content.Context context,
                                        SquaredRelativeLayoutLayout nutCaseRecipients,
                                        Group group) {
        int dpSize = (int) GeneralUtils.getDpSize(context, 48);
        int dpMargin = (int) GeneralUtils.getDpSize(context, 3);
        FrameLayout frameLayout = new FrameLayout(context);
        ImageView imgCon = new ImageView(context);
        ImageView imgFrame = new ImageView(context);
        ImageUtils.putImageIntoView(context, group.getImageFullPath(), imgCon);
        imgFrame.setImageDrawable(context.getResources().getDrawable(R.drawable.frame));
        frameLayout.addView(imgCon);
        frameLayout.addView(imgFrame);
        nutCaseRecipients.addView(frameLayout);
        ViewGroup.LayoutParams params = imgCon.getLayoutParams();
        params.width = dpSize;
        params.height = dpSize;
        imgFrame.setLayoutParams(params);
        imgCon.setPadding(dpMargin, dpMargin, dpMargin, dpMargin);
        imgCon.setLayoutParams(params);
        ViewGroup.LayoutParams paramsFrame = frameLayout.getLayoutParams();
        paramsFrame.width = dpSize;
        paramsFrame.height = dpSize;
        frameLayout.setLayoutParams(paramsFrame);
        ViewUtils.move(context, frameLayout, 0f, 0f);
    }

    /**
     * Only switching on is handled. For a feature not yet bought, AppFeature.createDialog is
     * opened and the switch is turned back off; that calls this listener again with false, which
     * does nothing more. For a bought feature, a toast shows its name, description and count.
     */
    public static void setUpFeature(final android.content.Context context,
                                    final SwitchCompat switchCompatFeature,
                                    final int appFeatureType) {
        switchCompatFeature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    final AppFeature feature = AppFeature.getAppFeature(context, appFeatureType);

                    if (!feature.isBought()) {
                        AppFeature.createDialog(context,
                                appFeatureType);
                        switchCompatFeature.setChecked(false);
                    } else {
                        Toast.makeText(context,
                                feature.getExternalName() + "\n" + feature.getDescription() + " (" + feature.getCount() + ")",
                                Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
    }

    /**
     * Builds the active feature list from the four switches in a fixed order and replaces the
     * command's list. With none checked, an empty list is set.
     */
    public static void addFeaturesToCommand(Command command, SwitchCompat switchFeatureHardToGet,
                                            SwitchCompat switchFeatureEarthquake,
                                            SwitchCompat switchFeatureIncognito,
                                            SwitchCompat switchFeatureWhatWasThat) {
        ArrayList<Integer> alFeatures = new ArrayList<Integer>();
        if (switchFeatureHardToGet.isChecked()) {
            alFeatures.add(AppFeature.HARD_TO_GET);
        }
        if (switchFeatureEarthquake.isChecked()) {
            alFeatures.add(AppFeature.EARTH_QUAKE);
        }
        if (switchFeatureIncognito.isChecked()) {
            alFeatures.add(AppFeature.INCOGNITO);
        }
        if (switchFeatureWhatWasThat.isChecked()) {
            alFeatures.add(AppFeature.INVISIBLE_MESSAGE);
        }
        command.setActiveFeatures(alFeatures);
    }

}
