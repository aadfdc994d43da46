/*
 * Holds one account's profile (id, login data, names, tokens, avatar, user type) together with the
 * usage counters that feed the ranking system. Instances are persisted through SharedPrefsUtils,
 * and saveLocalUser also makes the instance the global user in GlobalObjects. getRank lazily
 * builds a Rank from the counters, and setRank copies a Rank's values back into them. The sound,
 * vibrate and mute settings are not fields: their accessors read and write shared preferences
 * directly. Sound categories are loaded lazily from preferences, with a background fetch when none
 * are stored.
 */
package com.elnevex.surprise.Main.User;

import android.content.Context;
import android.net.Uri;

import com.elnevex.surprise.Main.Command.SoundCategory;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;

import java.util.ArrayList;

/**
 * The User class contains the user information like email and password.
 */
public class User {
    public static final int USER_TYPE_FB = 1;
    public static final int USER_TYPE_GOOGLE = 2;
    public static final int USER_TYPE_MYASH = 3;
    public static final int USER_TYPE_SURP = 0;
    public static final int USER_TYPE_TOKEN = 5;

    /**
     * Transient, so serialization that honours the modifier skips these two fields; after
     * reloading they are null, and getRank and getAlSoundCategory rebuild them on first use.
     */
    private transient Rank rank;
    private transient ArrayList<SoundCategory> alSoundCategory;

    private int id = 0;
    private String email = "?";
    private String password = "?";
    private String nickname = "?";

    private String firstName = "?";
    private String lastName = "?";

    /**
     * Exposed as getAccessToken/setAccessToken, not under the field's own name.
     */
    private String token = ""; // surprise token!
    private String pushToken = "";
    private String image = ""; // path to the image or URI
    private String os = "Android";

    /**
     * The default userType of 0 is the same value as USER_TYPE_SURP.
     */
    private int points = 0,
                credits = 0,
                userType = 0;

    private String birthday = "";

    /**
     * With these defaults (verified, daysTillDeletion -1), isInactive is false for a fresh user;
     * this class has no setter for daysTillDeletion or daysLeft.
     */
    private boolean isVerified = true;
    private int daysTillDeletion = -1;

    private int usedCredits = 0;
    private int totalCredits = 0;

    /**
     * Maps to Rank's sentMessagesCount in both getRank and setRank.
     */
    private int sendMessagesCount = 0;
    private int receivedMessagesCount = 0;
    private int sentMessagesToSelfCount = 0; // messages sent to yourself
    private int joinedGroupsCount = 0;
    private int addedContactsPeakCount = 0;
    private int loudPlayedMessagesCount = 0; // set your phone to loud and play a sound
    private int daysLeft = 0;
    private int authType = 0;

    /**
     * Retrieve the local user.
     * @return Returns the user.
     */
    public static User getLocalUser(Context context){
        return SharedPrefsUtils.getUser(context);
    }

    /**
     * Get a fake user for debugging.
     * @return
     */
    public static User getFakeUser(){
        // Every other field keeps its declared default, such as "?" for the password and 0 for the
        // id.
        User user = new User();
        user.setEmail("default@default.de");
        user.setNickname("Nickname");

        return user;
    }

    /**
     * Save the user at shared preferences.
     * @param context
     * @return Returns true if saved successfully or false.
     */
    public boolean saveLocalUser(Context context) {
        // The global reference is replaced before saving; the method returns true without checking
        // whether the save succeeded.
        GlobalObjects.setUser(this);
        SharedPrefsUtils.saveUser(context, this);

        return true;
    }

    /**
     * Creates a new user with default values.
     * 
     * @param context
     * @return
     */
    public static User createDefaultUser(Context context){
        // The context is not used; this is the same as new User().
        return new User();
    }
    
    /**
     * Retrieve the rank from this user.
     * @return
     */
    public Rank getRank(){
    	// The Rank is built once and then cached. Later User setters do not reach it: after
    	// getRank() then setPoints(50), getRank().getPoints() still returns the old value until
    	// setRank is called.
    	if(rank == null){
    		// The arguments follow the Rank constructor order. The loud-played count is passed as
    		// 0 and the achievement list starts empty, so a freshly built Rank reports no
    		// achievements.
    		rank = new Rank(points, credits, usedCredits, getTotalCredits(), sendMessagesCount, receivedMessagesCount, addedContactsPeakCount, 0, sentMessagesToSelfCount, new ArrayList<Integer>());
    	}
    	
		return rank;
	}

    /**
     * Convert this user to a contact and return it.
     *
     * @return Returns the converted contact.
     */
    public Contact convertToContact(){
        // Only id, email, nickname and image are copied; tokens, counters and rank stay behind.
        Contact contact = new Contact();
        contact.setId(id);
        contact.setEmail(email);
        contact.setNickname(nickname);
        contact.setImage(image);

        return contact;
    }

    /**
     * Delete the user data
     * @param context
     */
    public void delete(Context context) {
        // Only the stored data is cleared through logOut; the fields of this object are left
        // unchanged.
        SharedPrefsUtils.logOut(context);
    }

    /*
     * Getter and setter
     */

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAccessToken() {
        return token;
    }

    public void setAccessToken(String token) {
        this.token = token;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getImage() {
        return image;
    }

    public String getImageFullPath(){
        // Appends the stored file name to the server base. For example, image "a.png" gives ashURL
        // + "/avatars/a.png", and an empty image leaves the URL ending in "/avatars/".
        return AshHttpUrlConnection.ashURL + "/avatars/" + image;
    }
    public void setImage(String image) {
        this.image = image;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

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
     * With the default empty image this parses an empty string, not a null.
     */
    public Uri parseImage() {
        return Uri.parse(getImage());
    }

    /**
     * save to shared prefs.
     * @param alwaysLoud
     */
    public void setAlwaysLoud(Context context, boolean alwaysLoud) {
        // The flag is kept only in preferences, so every User instance sees the same value.
        SharedPrefsUtils.setIsAlwaysLoud(context, alwaysLoud);
    }

    /**
     * retrieve from shared prefs.
     * @return
     */
    public boolean isAlwaysLoud(Context context) {
        return SharedPrefsUtils.getIsAlwaysLoud(context);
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

    public int getSendMessagesCount() {
        return sendMessagesCount;
    }

    public void setSendMessagesCount(int sendMessagesCount) {
        this.sendMessagesCount = sendMessagesCount;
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

    /**
     * The rank must be non-null, because its getters are called right away. This method copies
     * nine values back into the user. The loud-played count and the achievements stay only inside
     * the cached Rank.
     */
    public void setRank(Rank rank){
        this.rank = rank;

        /*
         * map values from rank to user class
         */
        usedCredits = rank.getUsedCredits();
        totalCredits = rank.getTotalCredits();
        sendMessagesCount = rank.getSentMessagesCount();
        receivedMessagesCount = rank.getReceivedMessagesCount();
        sentMessagesToSelfCount = rank.getSentMessagesToSelfCount();
        joinedGroupsCount = rank.getJoinedGroupsCount();
        addedContactsPeakCount = rank.getAddedContactsPeakCount();
        points = rank.getPoints();
        credits = rank.getCredits();
    }

    /**
     * These static getters only return the USER_TYPE constants.
     */
    public static int getUserTypeFb() {
        return USER_TYPE_FB;
    }

    public static int getUserTypeGoogle() {
        return USER_TYPE_GOOGLE;
    }

    public static int getUserTypeMyash() {
        return USER_TYPE_MYASH;
    }

    public static int getUserTypeSurp() {
        return USER_TYPE_SURP;
    }

    public static int getUserTypeToken() {
        return USER_TYPE_TOKEN;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    /**
     * Retrieve the available sound categories from the user.
     */
    public ArrayList<SoundCategory> getAlSoundCategory(Context context) {
        // Stored categories are tried first, and only while nothing is cached in memory.
        if(alSoundCategory == null){
            alSoundCategory = SharedPrefsUtils.getLocalSoundCategory(context);
        }

        if(alSoundCategory == null){
            // When preferences hold nothing, a background fetch is started and an empty list is
            // returned. That list is not cached, so the next call checks preferences again, and
            // items added to it are lost.
            AshAsyncTask.doGetSounds(context);
            return new ArrayList<>();
        }

        return alSoundCategory;
    }

    public void setAlSoundCategory(ArrayList<SoundCategory> alSoundCategory) {
        this.alSoundCategory = alSoundCategory;
    }

    /**
     * The user's own state is not used; the lookup depends only on the context and the feature
     * type.
     */
    public AppFeature getFeature(int featureType, Context context) {
        return AppFeature.getAppFeature(context, featureType);
    }

    /**
     * Check if vibration is allowed.
     * @return
     */
    public boolean isVibrateAllowed(Context context) {
        return SharedPrefsUtils.getVibrateAllowed(context);
    }

    /**
     * Set vibration if allowed or not.
     * @param vibrateAllowed
     */
    public void setVibrateAllowed(Context context, boolean vibrateAllowed) {
        SharedPrefsUtils.setVibrateAllowed(context, vibrateAllowed);
    }

    /**
     * Check if app is muted by user.
     * @return
     */
    public boolean isAppMuted(Context context) {
        return SharedPrefsUtils.getAppMuted(context);
    }

    /**
     * Set is app muted.
     * @param muted
     */
    public void setAppMuted(Context context, boolean muted) {
        SharedPrefsUtils.setAppMuted(context, muted);
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public int getDaysTillDeletion() {
        return daysTillDeletion;
    }

    /**
     * Checks if the account is not verified and scheduled for deletion.
     * @return
     */
    public boolean isInactive() {
        // Both conditions must hold. With isVerified false and daysTillDeletion 0 the account is
        // inactive; with daysTillDeletion -1, or with isVerified true, it is not.
        return !isVerified && this.daysTillDeletion>=0;
    }
}
