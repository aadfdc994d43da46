package com.elnevex.surprise.Main.User;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Views.FlowLayout;

import java.util.ArrayList;

/**
 * Holds a user's progress counters and the list of unlocked achievement ids. User builds and
 * caches it, and it can be stored in and read back from shared preferences.
 */
public class Rank {
    private int points = 0;
    private int credits = 0;

    /**
     * Process-wide flag, separate from the local variable of the same name in
     * hasNewAchievementCheck. That method never sets it; only setHasNewAchievement does.
     */
    public static boolean hasNewAchievement = false;

    /**
     * Achievement ids. getAchievementById also uses them as positions in the parsed achievement
     * list and in the string arrays.
     */
    private ArrayList<Integer> achievements = new ArrayList<Integer>();

    private int usedCredits = 0;
    private int totalCredits = 0;

    private int sentMessagesCount = 0;
    private int receivedMessagesCount = 0;
    private int sentMessagesToSelfCount = 0; // messages sent to yourself

    private int joinedGroupsCount = 0;
    private int addedContactsPeakCount = 0;
    private int loudPlayedMessagesCount = 0; // set your phone to loud and play a sound

    /**
     * Constructor
     * @param points
     * @param credits
     * @param usedCredits
     * @param creditsEver
     * @param sentMessagesCount
     * @param receivedMessagesCount
     * @param addedContactsPeakCount
     * @param loudPlayedMessagesCount set your phone to loud and play a sound
     * @param sentMessagesToSelfCount
     * @param alAchievements
     */
    public Rank(	int points,
                    int credits,
                    int usedCredits,
                    int creditsEver,
                    int sentMessagesCount,
                    int receivedMessagesCount,
                    int addedContactsPeakCount,
                    int loudPlayedMessagesCount,
                    int sentMessagesToSelfCount,
                    ArrayList<Integer> alAchievements){

        this.points = points;
        this.credits = credits;
        this.usedCredits = usedCredits ;
        this.totalCredits = creditsEver;

        this.sentMessagesCount = sentMessagesCount;
        this.receivedMessagesCount = receivedMessagesCount;
        this.addedContactsPeakCount = addedContactsPeakCount;

        this.loudPlayedMessagesCount = loudPlayedMessagesCount;
        this.sentMessagesToSelfCount = sentMessagesToSelfCount;

        // Java assigns the list by reference, so later changes the caller makes to it show up in
        // this rank.
        this.achievements = alAchievements;
    }

    /**
     * Save the rank locally
     *
     * @param context
     */
    public void saveRankLocally(Context context) {
        SharedPrefsUtils.saveRankInPrefs(context, this);
    }

    /**
     * Get the saved rank from the shared preferences
     *
     * @param context
     * @return
     */
    public static Rank getRankLocally(Context context) {
        return SharedPrefsUtils.getRankFromPrefs(context);
    }

    /**
     * Compare the saved achievements to the current ones. Check if there is a new achievement.
     *
     * @param context
     * @return Returns true if there is a new achievement and false if not.
     */
    public static boolean hasNewAchievementCheck(Context context) {
        // The check compares counts only. An achievement counts as new only when the current list
        // is longer than the saved one, e.g. 3 saved and 4 current. Equal sizes count as nothing
        // new, even when the ids differ.
        ArrayList<Integer> achievementsPrefs = SharedPrefsUtils.getAchievementsFromPrefs(context);
        ArrayList<Integer> achievementsUser = GlobalObjects.getUser(context).getRank().getAchievements(); // current achievements / server achievements
        ArrayList<RankAchievement> alNewAchievements = new ArrayList<>();

        // check if the size changed
        boolean hasNewAchievement = false;
        // A null current list means nothing to compare, so the method returns false.
        if(achievementsUser != null) {
            if(achievementsPrefs != null) {
                if(achievementsPrefs.size() < achievementsUser.size()){
                    // new achievement found  :)
                    hasNewAchievement = true;
                }
            } else{
                // With nothing saved yet, any non-empty current list counts as new.
                if(achievementsUser.size() > 0){
                    hasNewAchievement = true;
                }
            }
        }

        // find the new id
        if(hasNewAchievement) {
            // check which achievement is new
            // compare the server Integers with the local achievement and find the new one
            if (achievementsPrefs != null){
                // Each current id missing from the saved list is looked up in the resource. A
                // failed lookup returns null, and that null is still added.
                for(Integer achieveId : achievementsUser) {
                    // check if current id is in the prefs
                    if(!achievementsPrefs.contains(achieveId)) {
                        RankAchievement rankAchievements = RankAchievement.findRankAchievementById(context, achieveId);
                        alNewAchievements.add(rankAchievements);
                    }
                }
            }else {
                // no prefs and new achievements: add all from this user
                for(Integer achieveId : achievementsUser) {
                    RankAchievement rankAchievements = RankAchievement.findRankAchievementById(context, achieveId);
                    alNewAchievements.add(rankAchievements);
                }
            }
        }

        // save the new achievements
        SharedPrefsUtils.saveAchievementsInPrefs(context, achievementsUser);

        // The current list is saved before the event is raised, so a second call with the same
        // list finds no difference and raises nothing. On first start the event is skipped but the
        // list is still saved, so those achievements are never announced.
        if(alNewAchievements.size() > 0 && !GeneralUtils.isFirstStart(context)) {
            IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(alNewAchievements);
        }

        // Reports whether the list grew, even if the loop found no unknown id.
        return hasNewAchievement;
    }

    /**
     * Setup the rank view
     * @param context
     * @param textViewPoints
     * @param textViewCredits
     * @param textViewUsername
     * @param imgbtnCredits
     */
    public static void setUpRankView(Context context, TextView textViewPoints, TextView textViewCredits, TextView textViewUsername, ImageButton imgbtnCredits){
        // Values come from the global user, not from any Rank instance.
        User user = GlobalObjects.getUser(context);

        // update points
        textViewPoints.setText("" + user.getPoints());

        // update credits
        textViewCredits.setText("" + user.getCredits());

        // update username
        textViewUsername.setText(user.getNickname());

        // setup the button for adding credits
        setUpAddCreditsButton(context, imgbtnCredits);
    }

    /**
     * Setup the onclick listener for the add credits button.
     *
     * @param context
     * @param addCreditsButton
     */
    private static void setUpAddCreditsButton(final Context context, View addCreditsButton){
        // Each call replaces any earlier click listener on the button.
        addCreditsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent purchaseIntent = new Intent(context, PurchaseActivity.class);
                purchaseIntent.putExtra("type", "android.credit");
                context.startActivity(purchaseIntent);
            }
        });
    }

    /**
     * Add the achievement images to the given layout.
     * @param context
     */
    public void addAchievementsToLayout(Context context, FlowLayout layoutAchievements){
        // Converted from dp so each icon is 18 dp square at any screen density.
        final int widthAndHeight = (int) GeneralUtils.getDpSize(context, 18); // size of the achievement image
        final int marginRightLeft = (int) GeneralUtils.getDpSize(context, 2);

        // The resource is parsed once here rather than once per icon.
        ArrayList<RankAchievement> alAchievements = RankAchievement.readJsonAchievementResource(context);

        for(int i = 0; i < achievements.size(); i++) {
            ImageView imgView = new ImageView(context);
            // The view is added before its layout params are read. The parent assigns default
            // params on add, and a view without a parent has none to adjust.
            layoutAchievements.addView(imgView);

            ViewGroup.LayoutParams layout_params = imgView.getLayoutParams();
            layout_params.width = widthAndHeight;
            layout_params.height = widthAndHeight;

            // retrieve the achievement via the id and setup the image with it
            RankAchievement achievement = RankAchievement.getAchievementById(context, achievements.get(i), alAchievements);

            imgView.setLayoutParams(layout_params);
            imgView.setImageDrawable(achievement.getImage(context));
        }
    }

    /*
     * Getter and Setter
     */

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change this rank.
     */
    public ArrayList<Integer> getAchievements() {
        return achievements;
    }

    public void setAchievements(ArrayList<Integer> achievements) {
        this.achievements = achievements;
    }

    public int getUsedCredits() {
        return usedCredits;
    }

    public void setUsedCredits(int usedCredits) {
        this.usedCredits = usedCredits;
    }

    public int getTotalCredits() {
        return totalCredits;
    }

    public void setTotalCredits(int totalCredits) {
        this.totalCredits = totalCredits;
    }

    public int getSentMessagesCount() {
        return sentMessagesCount;
    }

    public void setSentMessagesCount(int sentMessagesCount) {
        this.sentMessagesCount = sentMessagesCount;
    }

    public int getReceivedMessagesCount() {
        return receivedMessagesCount;
    }

    public void setReceivedMessagesCount(int receivedMessagesCount) {
        this.receivedMessagesCount = receivedMessagesCount;
    }

    public int getSentMessagesToSelfCount() {
        return sentMessagesToSelfCount;
    }

    public void setSentMessagesToSelfCount(int sentMessagesToSelfCount) {
        this.sentMessagesToSelfCount = sentMessagesToSelfCount;
    }

    public int getJoinedGroupsCount() {
        return joinedGroupsCount;
    }

    public void setJoinedGroupsCount(int joinedGroupsCount) {
        this.joinedGroupsCount = joinedGroupsCount;
    }

    public int getAddedContactsPeakCount() {
        return addedContactsPeakCount;
    }

    public void setAddedContactsPeakCount(int addedContactsPeakCount) {
        this.addedContactsPeakCount = addedContactsPeakCount;
    }

    public int getLoudPlayedMessagesCount() {
        return loudPlayedMessagesCount;
    }

    public void setLoudPlayedMessagesCount(int loudPlayedMessagesCount) {
        this.loudPlayedMessagesCount = loudPlayedMessagesCount;
    }

    public static boolean isHasNewAchievement() {
        return hasNewAchievement;
    }

    public static void setHasNewAchievement(boolean hasNewAchievement) {
        Rank.hasNewAchievement = hasNewAchievement;
    }

    public static int getNewAchievement() {
        return newAchievement;
    }

    public static void setNewAchievement(int newAchievement) {
        Rank.newAchievement = newAchievement;
    }

    /**
     * the achievement that is new
     */
    private static int newAchievement = 0;
}
