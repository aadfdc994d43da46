/*
 * Builds a banner of clickable notice rows inside the container liLaInfo of a given view, then
 * slides that view in. Each addInfo call adds rows for one notice type. Contact and group requests
 * replace their earlier row, birthdays come from a JSON string read through Notifier, and the
 * unverified notice clears every row first. Tapping a row fades the banner out and opens the
 * matching screen, while the close button slides it out. addInfo only ever sets the shows flags to
 * true, and any true flag makes it slide the banner in.
 */
package com.elnevex.surprise.Main.Views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Contacts.ContactsActivity;
import com.elnevex.surprise.Main.Activity.Groups.GroupsActivity;
import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.RankAndProfileActivity;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.Notifier;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoView {

    /**
     * Type codes accepted by addInfo; TYPE_HINT has no branch there, so passing it only repeats
     * the slide-in when an earlier call already set a flag.
     */
    public static final int TYPE_CONTACT_REQUEST = 0;
    public static final int TYPE_GROUP_REQUEST = 1;
    public static final int TYPE_HINT = 2;
    public static final int TYPE_BIRTHDAY = 3;
    public static final int TYPE_NOT_VERIFIED = 4;

    private Context context;
    public View infoView;
    private LinearLayout liLaInfo;
    private TextView tvAddRequests, tvGroupRequests;
    /**
     * addInfo sets these when it shows a row type and never resets them; clearing rows leaves them
     * true, so later calls keep sliding the banner in.
     */
    private boolean showsContactRequests = false, showsGroupsRequests = false, showsBirthdays = false, showsNotVerified = false;

    public InfoView(Context context, View infoView) {
        this.context = context;
        this.infoView = infoView;
        this.liLaInfo = infoView.findViewById(R.id.liLaInfo);

        // The listeners in this constructor capture the parameter context, so setContext does not
        // change what they use; the close button reads the field infoView when clicked.
        View btnClose = infoView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.slideOut(context, InfoView.this.infoView);
            }
        });

        // Tapping the banner outside a row opens the contacts screen, whatever rows it holds.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactsIntent = new Intent(context, ContactsActivity.class);
                context.startActivity(contactsIntent);
            }
        });
    }

    public void addInfo(int type) {

        if (type == TYPE_CONTACT_REQUEST) {
            // Drops the previous request row so repeated calls leave at most one; it is matched by
            // identity, and if TYPE_NOT_VERIFIED already cleared it the loop finds nothing.
            if (tvAddRequests != null) {
                for (int i = 0; i < liLaInfo.getChildCount(); i++) {
                    View v = liLaInfo.getChildAt(i);
                    if (v == tvAddRequests) {
                        liLaInfo.removeViewAt(i);
                        break;
                    }
                }
            }
            tvAddRequests = new TextView(context);
            tvAddRequests.setText("➕ "+context.getResources().getString(R.string.new_add_requests));
            liLaInfo.addView(tvAddRequests);

            tvAddRequests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners made in addInfo read the fields context and infoView at click
                    // time, so setters called afterwards take effect.
                    ViewUtils.fadeOut(context, infoView);
                    Intent contactsIntent = new Intent(context, ContactsActivity.class);
                    context.startActivity(contactsIntent);
                }
            });

            showsContactRequests = true;


        } else if (type == TYPE_GROUP_REQUEST) {
            // Same replace-then-add step as for contact requests, keeping a single group
            // invitation row.
            if (tvGroupRequests != null) {
                for (int i = 0; i < liLaInfo.getChildCount(); i++) {
                    View v = liLaInfo.getChildAt(i);
                    if (v == tvGroupRequests) {
                        liLaInfo.removeViewAt(i);
                        break;
                    }
                }
            }

            tvGroupRequests = new TextView(context);
            tvGroupRequests.setText("➕ "+context.getResources().getString(R.string.new_group_invitation));
            liLaInfo.addView(tvGroupRequests);

            tvGroupRequests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.fadeOut(context, infoView);
                    Intent contactsIntent = new Intent(context, GroupsActivity.class);
                    context.startActivity(contactsIntent);
                }
            });

            showsGroupsRequests = true;
        } else if (type == TYPE_BIRTHDAY) {

            // The birthday string is read first, and only then is cancelNewRequest called for the
            // same key 2.
            String birthdays = Notifier.getNewRequestsString(context, 2);
            Notifier.cancelNewRequest(context, 2);
            // get every contact
            if (!birthdays.equals("")) {
                try {
                    JSONArray jsonArray = new JSONArray(birthdays);

                    // Each element needs id, nickname and age; for
                    // [{"id":7,"nickname":"kim","age":30}] one row reads the symbol prefix, "kim",
                    // the has_birthday_today text and "(30)", tagged with 7. A missing key throws
                    // JSONException: rows added before it stay, but showsBirthdays is not set.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            int id = jsonObj.getInt("id");
                            String nickname = jsonObj.getString("nickname");
                            int age = jsonObj.getInt("age");

                            TextView textView = new TextView(context);
                            textView.setText("\uD83C\uDF88 "+nickname+" "
                                    +context.getResources().getString(R.string.has_birthday_today)+" (" + age+")");
                            liLaInfo.addView(textView);

                            // The contact id travels in the view tag and is sent to
                            // NewMessageActivity as the "sender" extra.
                            textView.setTag(id);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ViewUtils.fadeOut(context, infoView);
                                    Intent newMessageIntent = new Intent(context, NewMessageActivity.class);
                                    int contactId = (int) v.getTag();
                                    if (v.getTag() != null) {
                                        newMessageIntent.putExtra("sender", contactId);
                                    }
                                    context.startActivity(newMessageIntent);
                                }
                            });

                        }
                        // Set only when the array has at least one element and every element
                        // parsed; an empty array adds nothing.
                        showsBirthdays = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (type == TYPE_NOT_VERIFIED) {

            // remove all
            liLaInfo.removeAllViews();

            // Every earlier row was removed just above, so this notice stands alone until later
            // calls add rows after it.
            TextView textView = new TextView(context);
            int daysLeft = GlobalObjects.getUser(context).getDaysLeft();
            String textNotVerified = context.getResources().getString(R.string.verify_account_days);
            // "%d" is replaced as plain text, so with 5 days left the placeholder becomes "5"; a
            // string without "%d" is shown unchanged.
            textNotVerified = textNotVerified.replace("%d", ""+daysLeft);

            textView.setText("❗ " + textNotVerified);
            liLaInfo.addView(textView);
            showsNotVerified = true;

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.fadeOut(context, infoView);
                    Intent intentProfile = new Intent(context, RankAndProfileActivity.class);
                    context.startActivity(intentProfile);
                }
            });


        }


        // Once any flag is true, every call reaches this slide-in, including calls that added no
        // row.
        if (showsGroupsRequests || showsContactRequests || showsBirthdays || showsNotVerified) {
            try {
                // If sliding in throws, the catch retries on the UI thread, which requires context
                // to be a MainActivity; bringToFront first puts the banner above its siblings.
                ViewUtils.slideIn(context, infoView);
            } catch (Exception e) {
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoView.bringToFront();
                        ViewUtils.slideIn(context, infoView);
                    }
                });

            }


        }



    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public View getView() {
        return infoView;
    }

    /**
     * Replaces only the reference; liLaInfo and the constructor's click handlers stay tied to the
     * first view.
     */
    public void setView(View view) {
        this.infoView = view;
    }

    public LinearLayout getLiLaInfo() {
        return liLaInfo;
    }

    /**
     * The removal loops in addInfo search whichever container is set when they run.
     */
    public void setLiLaInfo(LinearLayout liLaInfo) {
        this.liLaInfo = liLaInfo;
    }

    public boolean isShowsContactRequests() {
        return showsContactRequests;
    }

    /**
     * Setting this back to false lets addInfo skip the slide-in, provided every other flag is
     * false too.
     */
    public void setShowsContactRequests(boolean showsContactRequests) {
        this.showsContactRequests = showsContactRequests;
    }

    public boolean isShowsGroupsRequests() {
        return showsGroupsRequests;
    }

    public boolean isShowsBirthdays() {
        return showsBirthdays;
    }

    public void setShowsGroupsRequests(boolean showsGroupsRequests) {
        this.showsGroupsRequests = showsGroupsRequests;
    }
}
