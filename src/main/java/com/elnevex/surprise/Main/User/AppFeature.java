/*
 * Models a purchasable in-app feature that is both a RelativeLayout subclass and a Gson-serialized
 * record, where only the @Expose fields carry data and the transient view references are left out.
 * Feature records start from the raw JSON resource, are kept as a local list through
 * SharedPrefsUtils, and are read back and overwritten by position, so a feature's id must equal
 * its index in that list and in the title and description string arrays. setUpItem binds one
 * record to a row layout and starts a purchase through AshAsyncTask when an unbought row's switch
 * is turned on. Consumable features count down remainingCount in use(), and every state change is
 * written back with update().
 */
package com.elnevex.surprise.Main.User;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.IRankChangeListener;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Dialog.DialogFeatureNeeded;
import com.elnevex.surprise.Main.Dialog.DialogSetMuteTime;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.JSONResourceReader;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFeature extends RelativeLayout {

    // ===========================================================
    // Constants
    // ===========================================================
    transient public static final int CREATOR_OF_GROUPS = 0;
    transient public static final int HARD_TO_GET = 1;
    transient public static final int GOOD_NIGHT = 2;
    transient public static final int SHAKE_ME = 3;
    transient public static final int EARTH_QUAKE = 4;
    transient public static final int CATIZOR = 5;
    transient public static final int INCOGNITO = 6;
    transient public static final int BREAK_INCOGNITO = 7;
    transient public static final int INVISIBLE_MESSAGE = 8;
    transient public static final int EVERYTHING_UNLOCKED = 9;

    // ===========================================================
    // Fields
    // ===========================================================
    transient ImageView ivFeature;
    transient ImageView ivBought;

    transient TextView tvFeatureTitle;
    transient TextView tvFeatureCosts;
    transient TextView tvFeatureDescription;
    transient TextView tvUsedTimes;

    transient SwitchCompat switchFeature;
    transient Button btnMuteTimeButton;
    /**
     * The feature whose data the bound row shows and changes; setUpItem(Context, RelativeLayout)
     * sets it to this instance.
     */
    transient AppFeature appFeature;
    @Expose
    private String image;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private String externalName;
    @Expose
    private int id;
    @Expose
    private int price = 0;

    /**
     * Uses left for a consumable feature; getCount and isBought read it only when isConsumable is
     * true.
     */
    @Expose
    private int remainingCount = 0;
    @Expose
    private boolean isEnabled = false;
    @Expose
    private boolean bought = false;

    public AppFeature(Context context) {
        super(context);
    }

    public AppFeature(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppFeature(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public AppFeature createAppFeature(int id,
                                       String name,
                                       String image,
                                       int price,
                                       boolean bought,
                                       int count,
                                       Context context) {

        String[] arrayName = context.getResources().getStringArray(R.array.feature_titles);
        String[] arrayDesc = context.getResources().getStringArray(R.array.feature_descriptions);

        this.id = id;
        this.name = name;
        this.image = image;
        this.price = price;
        this.bought = bought;
        this.remainingCount = count;
        externalName = arrayName[id];
        description = arrayDesc[id];
        return this;
    }

    public static ArrayList<AppFeature> getRawAppFeatures(Context context) {
        JSONArray ja = null;

        // Read the feature list from the raw JSON resource and create a feature per entry.
        final String BUY_FEATURES = "buy_features";
        try {
            ja = new JSONObject(JSONResourceReader.readJsonResource(
                    context, context.getResources(), R.raw.buy_features)).getJSONArray(BUY_FEATURES);

            // Every entry starts unbought with a count of 0, and the JSON key "cost" becomes the
            // price; ownership comes later, for example through mergeInfo.
            ArrayList<AppFeature> appFeatures = new ArrayList<>();

            for(int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.getJSONObject(i);

                AppFeature feature = new AppFeature(context);

                feature.createAppFeature(
                        j.getInt("id"),
                        j.getString("name"),
                        j.getString("image"),
                        j.getInt("cost"),
                        false,
                        0,
                        context
                );
                appFeatures.add(feature);

            }
            return appFeatures;
        } catch (JSONException e) { e.printStackTrace(); }
        // Reached only when parsing throws a JSONException, so callers get null rather than an
        // empty list.
        return null;
    }

    public void setUpItem(final Context context, final RelativeLayout reLaFeature) {
        setUpItem(reLaFeature, this, context);
    }

    /**
     * Binds the given feature to the row views found under reLaFeature. Title, description, price
     * and image are always set; the rest depends on isBought, which for consumables means a
     * remaining count above zero.
     */
    public void setUpItem(final RelativeLayout reLaFeature, final AppFeature appFeature, final Context context) {
        this.appFeature = appFeature;

        ivFeature = reLaFeature.findViewById(R.id.ivFeature);
        ivBought = reLaFeature.findViewById(R.id.ivBought);
        tvFeatureTitle = reLaFeature.findViewById(R.id.tvFeatureTitle);
        tvFeatureDescription = reLaFeature.findViewById(R.id.tvFeatureDescription);
        tvFeatureCosts = reLaFeature.findViewById(R.id.tvFeatureCosts);
        tvUsedTimes = reLaFeature.findViewById(R.id.tvUsedTimes);
        btnMuteTimeButton = reLaFeature.findViewById(R.id.btnMuteTime);
        switchFeature = reLaFeature.findViewById(R.id.switchFeature);

        String[] arrayName = context.getResources().getStringArray(R.array.feature_titles);
        String[] arrayDesc = context.getResources().getStringArray(R.array.feature_descriptions);

        // The localized title and description are looked up again by id, which overwrites the
        // values stored in this instance.
        externalName = arrayName[appFeature.id];
        description = arrayDesc[appFeature.id];

        // Things I can set regardless of bought or not.
        tvFeatureTitle.setText(externalName);
        tvFeatureDescription.setText(description);
        tvFeatureCosts.setText("" + appFeature.price);
        if(appFeature.getImage(context) != null) {
            ivFeature.setImageDrawable(appFeature.getImage(context));
        }

        // Check if item is bought and set views accordingly.
        if (appFeature.isBought()) setUpBoughtItem(context);
        else {
            ViewUtils.fadeSmall(context, ivFeature);
            ViewUtils.fadeSmall(context, tvFeatureTitle);
            ViewUtils.fadeSmallDarker(context, tvFeatureDescription);

            // Only turning the switch on starts a purchase; turning it off does nothing, so
            // buyFeature can uncheck the switch without triggering this listener again. tvCredits
            // is searched for inside this view, and buyFeature accepts a null result.
            switchFeature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        if (!appFeature.isBought()) {
                            buyFeature(context, (TextView) findViewById(R.id.tvCredits));
                        }
                    }
                }
            });
        }

    }

    /**
     * Shows an owned row: the price is hidden and the row is faded in. Features that cannot be
     * toggled get a switch that is checked and disabled, so it only marks ownership. CATIZOR and
     * GOOD_NIGHT get a live switch whose state is saved.
     */
    private void setUpBoughtItem(final Context context) {
        ViewUtils.makeDisappear(context, tvFeatureCosts);

        ViewUtils.fadeIn(context, ivFeature);
        ViewUtils.fadeIn(context, tvFeatureTitle);
        ViewUtils.fadeIn(context, tvFeatureDescription);

        if (!canBeActivated(appFeature)) {
            switchFeature.setChecked(true);
            switchFeature.setEnabled(false);
        } else {
            // Detach the listener while setting the initial state so it does not fire.
            switchFeature.setOnCheckedChangeListener(null);

            switchFeature.setChecked(appFeature.isEnabled());
            ivBought.setVisibility(View.GONE);
            switchFeature.setVisibility(View.VISIBLE);

            switchFeature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is written to the local list at once, so isEnabled, isActive and
                    // shouldUseCatizor see the new state.
                    appFeature.setEnabled(isChecked);
                    appFeature.update(context);

                    // Show button for choosing mute time
                    if(appFeature.getId() == GOOD_NIGHT) {
                        if(isChecked) {
                            btnMuteTimeButton.setVisibility(View.VISIBLE);

                            // Get saved mute time or null, if not set
                            String fromTime = SharedPrefsUtils.getMuteTime(context, SharedPrefsUtils.PREF_MUTE_TIME_FROM);
                            String untilTime = SharedPrefsUtils.getMuteTime(context, SharedPrefsUtils.PREF_MUTE_TIME_UNTIL);

                            // Print mute time in button
                            if(fromTime != null && fromTime.length() > 2 && untilTime != null && untilTime.length() > 2) {
                                btnMuteTimeButton.setText(fromTime + " - " + untilTime);
                            }

                            // Dialog for setting new mute time.
                            btnMuteTimeButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DialogSetMuteTime dialog = new DialogSetMuteTime(context);
                                    dialog.setChangeThisButton((Button) view);
                                    dialog.show();
                                }
                            });
                        } else {
                            btnMuteTimeButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        // Only consumables can pass this check, because getCount returns -1 for everything else.
        // For example, 3 uses left shows "3" in place of the bought icon.
        if(appFeature.getCount() > 0) {
            tvUsedTimes.setText("" + appFeature.getCount());
            tvUsedTimes.setVisibility(VISIBLE);
            ivBought.setVisibility(GONE);
        }

        // Restores the mute-time button for an already enabled GOOD_NIGHT row when it is bound,
        // because the switch listener only runs on later toggles.
        if(appFeature.getId() == GOOD_NIGHT && appFeature.isEnabled()) {
            btnMuteTimeButton.setVisibility(View.VISIBLE);

            btnMuteTimeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogSetMuteTime dialog = new DialogSetMuteTime(context);
                    dialog.setChangeThisButton((Button) view);
                    dialog.show();
                }
            });

            // Get saved mute time or null, if not set
            String fromTime = SharedPrefsUtils.getMuteTime(context, SharedPrefsUtils.PREF_MUTE_TIME_FROM);
            String untilTime = SharedPrefsUtils.getMuteTime(context, SharedPrefsUtils.PREF_MUTE_TIME_UNTIL);

            // Print mute time in button
            if(fromTime != null && fromTime.length() > 2 && untilTime != null && untilTime.length() > 2) {
                btnMuteTimeButton.setText(fromTime + " - " + untilTime);
            }
        }
    }

    /**
     * True only for the two features that have an on/off setting: CATIZOR and GOOD_NIGHT.
     */
    public static boolean canBeActivated(AppFeature appFeature) {
        return appFeature.getId() == CATIZOR || appFeature.getId() == GOOD_NIGHT;
    }

    /**
     * Consumable features are owned through a remaining-use count rather than the bought flag;
     * these are the six ids listed here.
     */
    public static boolean isConsumable(AppFeature appFeature) {
        return appFeature.getId() == HARD_TO_GET ||
                appFeature.getId() == CATIZOR ||
                appFeature.getId() == INVISIBLE_MESSAGE ||
                appFeature.getId() == INCOGNITO ||
                appFeature.getId() == BREAK_INCOGNITO ||
                appFeature.getId() == EARTH_QUAKE;
    }

    /**
     * Compares the user's credits with the price. When they suffice, it raises "startProgress",
     * asks the server to buy the feature, and in the success callback refreshes the credits label,
     * fetches the feature list again and then raises the current scroll offset. When they fall
     * short, it unchecks the switch and shows the shortfall, for example price 50 and 30 credits
     * shows "(20)". It then opens PurchaseActivity unless that activity is already running.
     */
    private void buyFeature(final Context context, final TextView tvCredits) {
        int currentCredits = GlobalObjects.getUser(context).getCredits();
        if (currentCredits >= appFeature.getPrice()) {
            IRankChangeListener.RankChangeDispatcher.raiseEvent("startProgress");

            AshAsyncTask.doBuyFeature(context, appFeature.getId(), new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.purchase_successful, Toast.LENGTH_SHORT).show();
                    if(tvCredits != null) {
                        tvCredits.setText("" + GlobalObjects.getUser(context).getCredits());
                        ViewUtils.shortHeavyBump(context, tvCredits);
                    }

                    AshAsyncTask.doGetFeatures(context, new Runnable() {
                        @Override
                        public void run() {
                            IRankChangeListener.RankChangeDispatcher.raiseEvent(AppFeature.this.getScrollY());
                        }
                    });
                }
            });
        } else {
            switchFeature.setChecked(false);
            Toast.makeText(context, context.getString(R.string.not_enough_credits) + " (" + (appFeature.getPrice() - currentCredits) + ")", Toast.LENGTH_SHORT).show();
            if(!PurchaseActivity.isRunning) {
                Intent purchaseIntent = new Intent(context, PurchaseActivity.class);
                purchaseIntent.putExtra("type", "android.feature");
                context.startActivity(purchaseIntent);
            }
        }
    }

    /**
     * Picks a random unbought feature from the local list, or returns null when every feature is
     * bought.
     */
    public static AppFeature getRandomAppFeature(final Context context) {
        ArrayList<AppFeature> alAppFeatures = SharedPrefsUtils.getLocalFeatures(context);
        ArrayList<AppFeature> alBuyableFeatures = new ArrayList<>();

        for(AppFeature feature : alAppFeatures) {
            if(!feature.isBought()) {
                alBuyableFeatures.add(feature);
            }
        }

        int featureSize = alBuyableFeatures.size();
        // With no candidates the size is raised to 1 so the modulo below cannot divide by zero;
        // the null return then covers that case.
        if(featureSize == 0) featureSize++;

        // Math.random() lies in [0, 1), so with 4 candidates 0.99 gives index 3. The modulo keeps
        // the index inside the list as well.
        int randomIndex = (int) (Math.random() * featureSize);
        randomIndex = randomIndex % featureSize;

        return alBuyableFeatures.size() > 0 ? alBuyableFeatures.get(randomIndex) : null;
    }

    /**
     * Copies ownership data, meaning bought flag and remaining count, from alAppFeatureInput onto
     * alAppFeatures, pairing items by position. The input list must be at least as long as
     * alAppFeatures. The returned list holds the same objects that were in alAppFeatures, now
     * changed.
     */
    public static ArrayList<AppFeature> mergeInfo(ArrayList<AppFeature> alAppFeatureInput, ArrayList<AppFeature> alAppFeatures) {
        ArrayList<AppFeature> alOutputFeatures = new ArrayList<>();
        for(int i = 0; i < alAppFeatures.size(); i++) {
            AppFeature feature = alAppFeatures.get(i);
            AppFeature input = alAppFeatureInput.get(i);

            feature.remainingCount = input.remainingCount;
            feature.setBought(input.isBought());
            feature.setCount(input.getCount());
            // Inserting at index i equals appending here, because the output list already has
            // exactly i items.
            alOutputFeatures.add(i, feature);
        }

        return alOutputFeatures;
    }

    /**
     * Loads the saved list, replaces the item at this feature's id with this instance, and saves
     * the whole list again. It relies on the list being ordered by id.
     */
    public void update(Context context) {
        ArrayList<AppFeature> alFeatures =  SharedPrefsUtils.getLocalFeatures(context);
        alFeatures.set(this.getId(), this);
        SharedPrefsUtils.saveLocalFeatureList(context, alFeatures);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public boolean isEnabled() {
        // A feature that is not bought always reads as disabled, whatever flag is stored.
        return isBought() ? isEnabled : false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Reads the saved feature by position, so id must be a valid index in the local list.
     */
    public static AppFeature getAppFeature(Context context, int id) {
        ArrayList<AppFeature> alAppFeatures = SharedPrefsUtils.getLocalFeatures(context);
        return alAppFeatures.get(id);
    }

    public int getCount() {
        // Returns -1 for features that are not consumable, so count checks such as getCount() > 0
        // fail for them.
        return isConsumable(this) ? remainingCount : -1;
    }

    public void setCount(int count) {
        this.remainingCount = count;

    }

    public boolean isBought() {
        // For consumables, ownership is derived from the count: 2 uses left means bought, 0 means
        // not bought. The stored flag is used only for features that are not consumable.
        return !isConsumable(this) ? bought : getCount() > 0;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public String getExternalName() {
        return externalName;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public static void createDialog(Context context, int id) {
        DialogFeatureNeeded dialog = new DialogFeatureNeeded(context, id);
        dialog.show();
    }

    /**
     * Turns the image resource name into a drawable from this app's package, and returns null when
     * no name is set.
     */
    public Drawable getImage(final Context context) {
        if(image != null && image.length() > 0) {
            int picId = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
            return context.getResources().getDrawable(picId);
        }
        return null;
    }

    public static void getFeaturesFromServer(final Context context) {
        // Starts a server refresh of the feature list with no callback.
        AshAsyncTask.doGetFeatures(context, null);
    }

    /**
     * Consumes one use. CATIZOR with uses left first plays a random cat sound and shows a short
     * toast when that sound resolves to a resource. The server is then told about the use, and the
     * count goes down by one. A consumable that drops from 1 to 0 is marked unbought and disabled.
     * The result is saved through update, and the method always returns true.
     */
    public boolean use(Context context) {
        if (this.getId() == CATIZOR && getCount() > 0) {
            String sound = Sound.getRandomCatSound();
            int res = Sound.getSoundIdFromString(context, sound);
            if (res != 0) {
                GlobalObjects.setMediaPlayer(MediaPlayer.create(context, res));
                GlobalObjects.getMediaPlayer().start();
                Toast.makeText(context, "\uD83D\uDC31", Toast.LENGTH_SHORT).show();
            }
        }
        AshAsyncTask.doUseFeature(context, getId());
        setCount(getCount() - 1);
        if(getCount() < 1) {
            setBought(false);
            setEnabled(false);
        }
        this.update(context);
        return true;
    }

    /**
     * Tells whether the current local time falls inside the saved mute window. It works only while
     * the feature is enabled and both saved times look like "H:MM".
     */
    public boolean isActive(Context context) {
        if(isEnabled()) {
            String from = SharedPrefsUtils.getMuteTime(context, SharedPrefsUtils.PREF_MUTE_TIME_FROM);
            String to = SharedPrefsUtils.getMuteTime(context, SharedPrefsUtils.PREF_MUTE_TIME_UNTIL);

            if(from.length() > 2 && to.length() > 2 && from.contains(":") && to.contains(":")) {
                int fromHour = Integer.parseInt(from.substring(0,from.indexOf(':')));
                int fromMinute = Integer.parseInt(from.substring(from.indexOf(':') + 1, from.length()));
                int untilHour = Integer.parseInt(to.substring(0, to.indexOf(':')));
                int untilMinute = Integer.parseInt(to.substring(to.indexOf(':') + 1, to.length()));

                Calendar calNow = Calendar.getInstance();
                int nowHour = calNow.get(Calendar.HOUR_OF_DAY);
                int nowMinute = calNow.get(Calendar.MINUTE);

                // A window within one day, for example 08:00 to 17:30: the start is inclusive and
                // the end exclusive, so 12:00 and 08:00 are inside and 17:30 is outside.
                if(fromHour < untilHour) {
                    if ((fromHour < nowHour || (fromHour == nowHour && nowMinute >= fromMinute)) && (nowHour < untilHour || (nowHour == untilHour && nowMinute < untilMinute))) {
                        return true;
                    }
                } else if(fromHour == untilHour) {
                    if(fromHour == nowHour) {
                        if(fromMinute < untilMinute) {
                            if(nowMinute > fromMinute && nowMinute < untilMinute) {
                                return true;
                            }
                        } else {
                            if(nowMinute < fromMinute) {
                                return true;
                            }
                        }
                    }
                } else {
                    // A window that runs past midnight, for example 22:00 to 06:30: 23:15 matches
                    // the first check, 05:59 matches because 5 is before the end hour, 06:10
                    // matches the end-hour minute check, and 07:00 returns false.
                    if(nowHour > fromHour || (nowHour == fromHour && nowMinute >= fromMinute)) {
                        return true;
                    } else if(nowHour < untilHour) {
                        return true;
                    } else if(nowHour == untilHour){
                        if (nowMinute < untilMinute) {
                            return true;
                        }
                    } else if(nowHour < untilHour) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static void clickFeature(final Context context, final int featureId) {
        // Shows the description of the user's copy of this feature as a long toast.
        Toast.makeText(context, GlobalObjects.getUser(context).getFeature(featureId, context).getDescription(), Toast.LENGTH_LONG).show();
    }

    /**
     * Catizor replaces a command's sound only when the device is loud, Catizor is enabled with
     * uses left, the command's sound is neither a cat sound nor "silence.mp3", and the command was
     * sent by someone other than the current user.
     */
    public static boolean shouldUseCatizor(Context context, Command command) {
        return GeneralUtils.isLoud(context) && getAppFeature(context, CATIZOR).isEnabled() && getAppFeature(context, CATIZOR).getCount() > 0
                && !Sound.isCatSound(command.getSound()) && !command.getSound().equals("silence.mp3")
                && command.getSender() != GlobalObjects.getUser(context).getId();
    }

    /**
     * Counts the stored bought flags directly rather than calling isBought, and shows the result
     * as "owned/total", for example "3/10". The text turns cyan once every feature is counted.
     */
    public static void setBoughtFeatureCount(Context context, TextView tvFeatureCount) {
        ArrayList<AppFeature> features = SharedPrefsUtils.getLocalFeatures(context);
        int boughtCount = 0;
        for(int i = 0; i < features.size(); i++){
            if(features.get(i).bought) boughtCount++;
        }

        tvFeatureCount.setText(boughtCount + "/" + features.size());
        if(boughtCount == features.size()) {
            tvFeatureCount.setTextColor(context.getResources().getColor(R.color.material_cyan_300));
        }
    }
}
