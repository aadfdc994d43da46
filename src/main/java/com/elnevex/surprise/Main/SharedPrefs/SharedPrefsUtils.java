/*
 * Stores and reads the app's local state in two private SharedPreferences files. The main file
 * holds the user and the contact, group, command, sound and feature lists as Gson JSON strings,
 * next to plain flags, counters and int timestamps. The second file holds only the privacy-policy
 * acceptance. Each getter reopens its file through the Context, reads one key and, for JSON,
 * parses it with a TypeToken of the stored type. Most getters return an empty list or a default
 * when the key is missing, and a few (getVolume, getLocalSounds, getLocalFeatures,
 * hasShownCreditDialog, checkBirthday) also write a default or a marker on first use. Setters
 * write through an Editor with apply(), so later reads in the same process already see the new
 * value.
 */
package com.elnevex.surprise.Main.SharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Command.SoundCategory;
import com.elnevex.surprise.Main.Command.TimeComparator;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncDeleteFirebaseToken;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.User.Rank;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.LoginUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * All members are static and the class keeps no instance state, so each call opens the preferences
 * again through the Context it is given.
 */
public class SharedPrefsUtils {

    /**
     * Main preferences file; logOut clears every key in it, including volume, flags and
     * timestamps, not only the account data.
     */
    private static final String PREFS_NAME = "com.elnevex.Surprise.prefs";
    /**
     * Kept as a separate file so that the privacy-policy acceptance survives logOut's clear().
     */
    private static final String PREF_PRIVACY = "com.elnevex.Surprise.privacyprefs";
    private static final String TAG = "%%% - SPU";

    private static final String PREF_ACHIEVEMENTS = "achievements";
    private static final String PREF_RANK = "rank";
    private static final String PREF_COMMAND_LIST = "command_list";
    private static final String PREF_GROUP_COMMAND_LIST = "group_command_list";
    private static final String PREF_STATUS_CHANGES = "status_changes";
    private static final String PREF_CONTACT_LIST = "contact_list";
    private static final String PREF_GROUP_LIST = "group_list";
    private static final String PREF_MUTED_LIST = "muted";
    private static final String PREF_USER = "user";
    private static final String PREF_DELAYED_REQUESTS = "delayed_requests";

    private static final String PREF_SOUND_CATEGORIES = "sound_categories";
    private static final String PREF_SOUNDS = "sounds";
    private static final String PREF_APP_FEATURES = "app_features";

    /**
     * Two independent int timestamps, one for direct commands and one for group commands, chosen
     * by the isGroupMessage flag in the getter and setter below.
     */
    private static final String PREF_COMMAND_TIME_STAMP = "command_time_stamp";
    private static final String PREF_GROUP_COMMAND_TIME_STAMP = "group_command_time_stamp";

    private static final String PREF_FIREBASE_TOKEN = "firebase_token";
    private static final String PREF_FIRST_START = "first_start";
    private static final String PREF_VIBRATE_ALLOWED = "vibrate_allowed";
    private static final String PREF_ALWAYS_LOUD = "always_loud";
    private static final String PREF_APP_MUTED = "app_muted";
    private static final String PREF_BIRTHDAY = "birthday_check";
    private static final String PREF_DEV_MODE_ON = "dev_mode";

    private static final String PREF_CREDIT_DIALOG = "credit_dialog";

    /**
     * Public so that callers can pass them to setMuteTime and getMuteTime, which take the key
     * itself.
     */
    public static final String PREF_MUTE_TIME_UNTIL = "mute_time_until";
    public static final String PREF_MUTE_TIME_FROM = "mute_time_from";

    private static final String PREF_LOCAL_TIME_DEVIATION = "localTimeDeviation";

    private static final String PREF_PRIVACY_ACCEPTED = "accepted";

    /**
     * Returns null when context is null or when no user was saved, because Gson parses the empty
     * default string to null. Otherwise each call builds a new User object, so changes to it are
     * kept only after saveUser.
     */
    public static User getUser(Context context) {
        User user = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                Gson gson = new Gson();
                String json = prefs.getString(PREF_USER, "");
                user = gson.fromJson(json, User.class);
            }
        }
        return user;
    }

    /**
     * Overwrites the whole stored user with the JSON of the given object. A null user is written
     * as JSON null, which getUser reads back as null, and a null context writes nothing.
     */
    public static void saveUser(Context context, User user) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            Gson gson = new Gson();
            String json = gson.toJson(user);
            prefsEditor.putString(PREF_USER, json);
            prefsEditor.apply();
        }
    }

    /**
     * Returns the stored direct commands ordered by TimeComparator. If nothing is stored, or if
     * parsing or sorting throws, the catch returns an empty list, so callers never receive null.
     */
    public static ArrayList<Command> getLocalCommandList(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotCommandList = prefs.getString(PREF_COMMAND_LIST, "");
        Type token = new TypeToken<ArrayList<Command>>(){}.getType();

        ArrayList<Command> commandList;
        try {
            commandList = new Gson().fromJson(gotCommandList, token);
            if(commandList == null) commandList = new ArrayList<>();
            Collections.sort(commandList, new TimeComparator());
        }
        catch (Exception e){
            commandList = new ArrayList<>();
        }

        return commandList;
    }

    /**
     * Sorts the caller's list in place before writing, so the caller sees the new order too, and
     * replaces the whole stored list rather than merging into it.
     */
    public static void saveLocalCommandList(Context context, ArrayList<Command> commandList){

        Collections.sort(commandList, new TimeComparator());
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<ArrayList<Command>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(commandList, listType);
        prefsEditor.putString( PREF_COMMAND_LIST, json);
        prefsEditor.apply();
    }

    /**
     * Replaces the whole stored list, since nothing here merges. To add one entry, read the list
     * with getDelayedCommandStatusChanges, add to it and save it back.
     */
    public static void saveDelayedCommandStatusChanges(Context context, ArrayList<DelayedStatusChange> commandStatusChangeList){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<ArrayList<DelayedStatusChange>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(commandStatusChangeList, listType);
        prefsEditor.putString( PREF_STATUS_CHANGES, json);
        prefsEditor.apply();
    }

    /**
     * Removes the key, after which getDelayedCommandStatusChanges returns an empty list.
     */
    public static void clearDelayedCommandStatusChanges(Context context){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove(PREF_STATUS_CHANGES);
        prefsEditor.apply();
    }

    /**
     * A missing key gives an empty list. There is no try block here, unlike the command-list
     * getters, so malformed JSON throws from Gson to the caller.
     */
    public static ArrayList<DelayedStatusChange> getDelayedCommandStatusChanges(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotCommandStatusChangeList = prefs.getString(PREF_STATUS_CHANGES, "");
        Type token = new TypeToken<ArrayList<DelayedStatusChange>>(){}.getType();

        ArrayList<DelayedStatusChange> commandStatusChangeList
                = new Gson().fromJson(gotCommandStatusChangeList, token);

        if(commandStatusChangeList == null) commandStatusChangeList = new ArrayList<>();

        return commandStatusChangeList;
    }


    /**
     * Empty list when no contacts are stored. Each call parses new objects, so edits to them are
     * kept only after saveLocalContactList.
     */
    public static ArrayList<Contact> getLocalContactList(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotContactList = prefs.getString(PREF_CONTACT_LIST, "");
        Type token = new TypeToken<ArrayList<Contact>>(){}.getType();
        ArrayList<Contact> contactList = new Gson().fromJson(gotContactList, token);

        if(contactList == null) contactList = new ArrayList<>();

        return contactList;
    }

    public static void saveLocalContactList(Context context, ArrayList<Contact> contactList){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<ArrayList<Contact>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(contactList, listType);
        prefsEditor.putString( PREF_CONTACT_LIST, json);
        prefsEditor.apply();
    }

    /**
     * Empty list when no groups are stored; like the contact list, the objects are new on each
     * call.
     */
    public static ArrayList<Group> getLocalGroupList(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotGroupList = prefs.getString(PREF_GROUP_LIST, "");
        Type token = new TypeToken<ArrayList<Group>>(){}.getType();
        ArrayList<Group> groupList = new Gson().fromJson(gotGroupList, token);

        if(groupList == null) groupList = new ArrayList<>();

        return groupList;
    }


    /**
     * Replaces the stored group list with the JSON of groupList.
     */
    public static void saveLocalGroupList(Context context, ArrayList<Group> groupList){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<ArrayList<Contact>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(groupList, listType);
        prefsEditor.putString( PREF_GROUP_LIST, json);
        prefsEditor.apply();
    }

    /**
     * Returns the stored Integer list, or an empty list when the key is unset.
     */
    public static ArrayList<Integer> getMutedList(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotMutedList = prefs.getString(PREF_MUTED_LIST, "");
        Type token = new TypeToken<ArrayList<Integer>>(){}.getType();
        ArrayList<Integer> mutedList = new Gson().fromJson(gotMutedList, token);

        if(mutedList == null) mutedList = new ArrayList<>();

        return mutedList;
    }

    /**
     * Replaces the whole stored Integer list.
     */
    public static void saveMutedList(Context context, ArrayList<Integer> mutedList) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<ArrayList<Integer>>() {}.getType();

        Gson gson = new Gson();
        String json = gson.toJson(mutedList, listType);
        prefsEditor.putString( PREF_MUTED_LIST, json);
        prefsEditor.apply();
    }

    /**
     * Ends the session in three steps. It wipes the whole main file, then drops the lists held in
     * GlobalObjects, then starts the asynchronous token deletion and the Facebook and Google
     * sign-outs. The privacy-policy flag is in PREF_PRIVACY and is not touched.
     */
    public static void logOut(Context context){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.clear();
        // commit() writes the cleared file synchronously, so the stored user and tokens are gone
        // before the asynchronous token deletion and the provider logouts start. The held user
        // and lists go too, so LoginActivity finds no user to log back in with.
        prefsEditor.commit();
        GlobalObjects.user = null;
        GlobalObjects.alContactList = null;
        GlobalObjects.alGroupList = null;

        new AsyncDeleteFirebaseToken().execute();

        LoginUtils.callFacebookLogout(context);
        LoginUtils.callGoogleLogout(context);

        prefsEditor.apply();
    }

    /**
     * A stored 200 counts as unset, the same as a missing key. For example, a fresh install reads
     * 200, saves 50 and returns 50, and later calls read 50 directly. The result is 0 only when
     * prefs is null.
     */
    public static int getVolume(Context context){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int gotVolume = 0;
        if (prefs != null){
            // 200 marks a volume that was never set; default to 50
            gotVolume = prefs.getInt("volume", 200);
            if(gotVolume == 200) {
                saveVolume(context, 50);
                gotVolume = 50;
            }
        }

        return gotVolume;
    }

    /**
     * Stores the value unchecked. getVolume returns any value other than 200 as it is.
     */
    public static void saveVolume(Context context, int volume){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("volume", volume);
        prefsEditor.apply();
    }

    /**
     * Removes only the entry of the given type; the other two types stay stored.
     */
    public static void cancelNotify(Context context, int notifyType){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // notifyType 0 is an add request, 1 a group request and 2 a birthday request. Any other
        // value changes nothing. The same three keys appear in saveNotify and getNotify and must
        // match there.
        if(notifyType == 1) {
            prefsEditor.remove("notify_new_group_request");
        }
        else if(notifyType == 0) {
            prefsEditor.remove("notify_new_add_request");
        }
        else if(notifyType == 2) {
            prefsEditor.remove("notify_birthday_request");
        }
        prefsEditor.apply();
    }

    /**
     * Keeps one description per type, so a second call with the same type overwrites the first. An
     * unknown type writes nothing but still applies an empty edit.
     */
    public static void saveNotify(Context context, int notifyType, String description) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if(notifyType == 1) {
            prefsEditor.putString("notify_new_group_request", description);
        }
        else if(notifyType == 0) {
            prefsEditor.putString("notify_new_add_request", description);
        }
        else if(notifyType == 2) {
            prefsEditor.putString("notify_birthday_request", description);
        }
        prefsEditor.apply();

    }

    /**
     * Reads without removing the entry; cancelNotify clears it. The type codes match saveNotify.
     */
    public static String getNotify(Context context, int notifyType) {

        // Stays null for an unknown notifyType or when no notification of that type is stored.
        String notify = null;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (notifyType == 0) {
                notify = prefs.getString("notify_new_add_request", null);
            }
            else if (notifyType == 1) {
                notify = prefs.getString("notify_new_group_request", null);
            }
            else if (notifyType == 2) {
                notify = prefs.getString("notify_birthday_request", null);
            }
        }

        return notify;

    }

    /**
     * Returns an empty string when no token is stored or prefs is null.
     */
    public static String getFirebaseToken(Context context){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null) return "";
        return prefs.getString(PREF_FIREBASE_TOKEN, "");
    }

    /**
     * Overwrites any earlier token; logOut's clear removes it.
     */
    public static void saveFirebaseToken(Context context, String firebaseToken){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putString(PREF_FIREBASE_TOKEN, firebaseToken);
        prefsEditor.apply();
    }


    /**
     * Returns 0 when the chosen key was never set. For the null-prefs fallback, 60*60*24*10 is
     * 864000, so at 1000000000 epoch seconds the result is 999136000.
     */
    public static int getCommandListTimeStamp(Context context, boolean isGroupMessage){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int returnStamp;

        if (prefs != null) {
            if(isGroupMessage) returnStamp = prefs.getInt(PREF_GROUP_COMMAND_TIME_STAMP, 0);
            else returnStamp = prefs.getInt(PREF_COMMAND_TIME_STAMP, 0);
        }
        else {
            // ten days before now, in seconds
            returnStamp = GeneralUtils.safeLongToInt(System.currentTimeMillis()/1000L) - (60*60*24*10);
        }

        return returnStamp;
    }

    /**
     * Writes only the key chosen by isGroupMessage and leaves the other timestamp unchanged.
     * Values are int seconds, like the fallback in getCommandListTimeStamp.
     */
    public static void setCommandListTimeStamp(Context context, int timestamp, boolean isGroupMessage) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if(isGroupMessage){
            prefsEditor.putInt(PREF_GROUP_COMMAND_TIME_STAMP, timestamp);
            prefsEditor.apply();
        }
        else {
            prefsEditor.putInt(PREF_COMMAND_TIME_STAMP, timestamp);
            prefsEditor.apply();
        }
    }

    /**
     * When no rank is stored, returns a new default Rank built from fixed starting values. That
     * default is not saved until saveRankInPrefs is called.
     */
    public static Rank getRankFromPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotRank = prefs.getString(PREF_RANK, "");
        Type token = new TypeToken<Rank>(){}.getType();
        Rank rank = new Gson().fromJson(gotRank, token);

        if(rank == null) rank = new Rank(1, 1, 0, 0, 0, 0,
                0, 0, 0, null);

        return rank;
    }

    public static void saveRankInPrefs(Context context, Rank rank) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<Rank>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(rank, listType);
        prefsEditor.putString( PREF_RANK, json);
        prefsEditor.apply();
    }

    /**
     * Unlike the other list getters, this returns null when nothing is stored: Gson parses the
     * empty default to null, and no empty list is put in its place.
     */
    public static ArrayList<Integer> getAchievementsFromPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotAchievements = prefs.getString(PREF_ACHIEVEMENTS, "");
        Type token = new TypeToken<ArrayList<Integer>>(){}.getType();
        return new Gson().fromJson(gotAchievements, token);
    }

    /**
     * Replaces the stored achievement list with the JSON of achievements.
     */
    public static void saveAchievementsInPrefs(Context context, ArrayList<Integer> achievements) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<ArrayList<Integer>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(achievements, listType);
        prefsEditor.putString( PREF_ACHIEVEMENTS, json);
        prefsEditor.apply();
    }

    /**
     * Stores the categories, then hands the same list object to the user held by
     * GlobalObjects.getUser and to Sound.saveAllSounds. This keeps the stored categories, the
     * in-memory user and the sound list built from them in step.
     */
    public static void saveLocalSoundCategory(Context context, ArrayList<SoundCategory> alOutput){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<ArrayList<SoundCategory>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(alOutput, listType);
        prefsEditor.putString( PREF_SOUND_CATEGORIES, json);
        prefsEditor.apply();

        GlobalObjects.getUser(context).setAlSoundCategory(alOutput);
        Sound.saveAllSounds(context, alOutput);

    }

    public static ArrayList<SoundCategory> getLocalSoundCategory(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotSoundCat = prefs.getString(PREF_SOUND_CATEGORIES, "");
        Type token = new TypeToken<ArrayList<SoundCategory>>(){}.getType();
        ArrayList<SoundCategory> alSoundCat = new Gson().fromJson(gotSoundCat, token);

        if(alSoundCat == null) alSoundCat = new ArrayList<>();

        return alSoundCat;
    }

    /**
     * Replaces the stored flat sound list. Unlike saveLocalSoundCategory, it updates nothing else.
     */
    public static void saveLocalSounds(Context context, ArrayList<Sound> alOutput){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<ArrayList<Sound>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(alOutput, listType);
        prefsEditor.putString( PREF_SOUNDS, json);
        prefsEditor.apply();

    }

    /**
     * Returns the stored sounds, building them first from the categories if none are stored.
     */
    public static ArrayList<Sound> getLocalSounds(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotSounds = prefs.getString(PREF_SOUNDS, "");
        Type token = new TypeToken<ArrayList<Sound>>(){}.getType();
        ArrayList<Sound> alSounds = new Gson().fromJson(gotSounds, token);


        // When nothing is stored, this rebuilds the sounds from the stored categories (on a fresh
        // install, before the first sound sync, from the app's own sound list) and reads them again.
        if(alSounds == null) {
            ArrayList<SoundCategory> alCategories = getLocalSoundCategory(context);
            Sound.saveAllSounds(context, alCategories.isEmpty() ? SoundCategory.getRawSounds(context) : alCategories);
            // Reads prefs again instead of using a return value, so the result is whatever
            // Sound.saveAllSounds stored under PREF_SOUNDS.
            alSounds = new Gson().fromJson(prefs.getString(PREF_SOUNDS, ""), token);
        }

        return alSounds;
    }

    public static void saveLocalFeatureList(Context context, ArrayList<AppFeature> alFeatureOutput){

        if(alFeatureOutput != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            Type listType = new TypeToken<ArrayList<AppFeature>>() {}.getType();
            Gson gson;

            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            builder.excludeFieldsWithoutExposeAnnotation();
            gson = builder.create();
            String json = gson.toJson(alFeatureOutput, listType);
            prefsEditor.putString(PREF_APP_FEATURES, json);
            prefsEditor.apply();
        }

    }

    /**
     * context is final because the InstanceCreator below captures it for each AppFeature that Gson
     * creates.
     */
    public static ArrayList<AppFeature> getLocalFeatures(final Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotFeatures = prefs.getString(PREF_APP_FEATURES, "");
        Type token = new TypeToken<ArrayList<AppFeature>>(){}.getType();

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        builder.excludeFieldsWithoutExposeAnnotation();
        // A feature is a view: it is made through its constructor, then Gson fills its exposed fields.
        builder.registerTypeAdapter(AppFeature.class, new InstanceCreator<AppFeature>() {
            @Override
            public AppFeature createInstance(Type type) {
                return new AppFeature(context);
            }
        });
        Gson gson = builder.create();

        ArrayList<AppFeature> alFeatures = gson.fromJson(gotFeatures, token);

        // A missing or empty stored list falls back to the built-in features, which are saved
        // first. getRawAppFeatures is called twice, so the returned list holds different objects
        // from the ones just saved.
        if(alFeatures == null || alFeatures.size() < 1) {
            saveLocalFeatureList(context, AppFeature.getRawAppFeatures(context));
            alFeatures = AppFeature.getRawAppFeatures(context);
        }

        return alFeatures;
    }

    /**
     * True until setFirstStart(context, false) is stored; logOut's clear makes it true again.
     */
    public static boolean isFirstStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_FIRST_START, true);
    }

    public static void setFirstStart(Context context, boolean isFirst) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(PREF_FIRST_START, isFirst);
        prefsEditor.apply();

    }

    /**
     * Reads and marks in one call: the first call returns false and stores true, and each later
     * call returns true. A caller that shows the dialog on false shows it once, or again after
     * logOut clears the file.
     */
    public static boolean hasShownCreditDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isCreditDialogShown = prefs.getBoolean(PREF_CREDIT_DIALOG, false);

        if(!isCreditDialogShown) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(PREF_CREDIT_DIALOG, true);
            prefsEditor.apply();
        }

        return isCreditDialogShown;
    }


    /**
     * Empty list when nothing is stored. There is no try block, so malformed JSON throws to the
     * caller.
     */
    public static ArrayList<DelayedServerRequest> getDelayedRequests(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotAlDelayedRequests = prefs.getString(PREF_DELAYED_REQUESTS, "");
        Type token = new TypeToken<ArrayList<DelayedServerRequest>>(){}.getType();
        ArrayList<DelayedServerRequest> alDelayedRequests = new Gson().fromJson(gotAlDelayedRequests, token);

        if(alDelayedRequests == null) alDelayedRequests = new ArrayList<>();

        return alDelayedRequests;
    }

    /**
     * Replaces the whole stored queue. Saving an empty list stores [] rather than removing the
     * key.
     */
    public static void setDelayedRequests(Context context, ArrayList<DelayedServerRequest> alDelayedRequests) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<ArrayList<DelayedServerRequest>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(alDelayedRequests, listType);
        prefsEditor.putString( PREF_DELAYED_REQUESTS, json);
        prefsEditor.apply();
    }

    /**
     * key is the preference key itself, normally PREF_MUTE_TIME_FROM or
     * PREF_MUTE_TIME_UNTIL. Any other string is stored under that key as given.
     */
    public static void setMuteTime(Context context, String key, String time) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putString(key, time);
        prefsEditor.apply();

    }

    /**
     * Returns an empty string when nothing was stored under key.
     */
    public static String getMuteTime(Context context, String key) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");

    }

    /**
     * Stores whether vibration is allowed.
     */
    public static void setVibrateAllowed(Context context, boolean vibrateAllowed) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean(PREF_VIBRATE_ALLOWED, vibrateAllowed);
        prefsEditor.apply();

    }

    /**
     * Defaults to true, so vibration is allowed until it is switched off.
     */
    public static boolean getVibrateAllowed(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_VIBRATE_ALLOWED, true);

    }

    /**
     * Stores the always-loud flag.
     */
    public static void setIsAlwaysLoud(Context context, boolean alwaysLoud) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean(PREF_ALWAYS_LOUD, alwaysLoud);
        prefsEditor.apply();

    }

    /**
     * Defaults to false when never set.
     */
    public static boolean getIsAlwaysLoud(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_ALWAYS_LOUD, false);

    }

    /**
     * Stores the app-wide mute flag.
     */
    public static void setAppMuted(Context context, boolean muted) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean(PREF_APP_MUTED, muted);
        prefsEditor.apply();

    }

    /**
     * Defaults to false, so the app is not muted until setAppMuted stores true.
     */
    public static boolean getAppMuted(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getBoolean(PREF_APP_MUTED, false);

    }


    /**
     * day is expected to be a Calendar.DAY_OF_YEAR value, as checkBirthday stores it.
     */
    public static void setCheckedBirthday(Context context, int day) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putInt(PREF_BIRTHDAY, day);
        prefsEditor.apply();

    }

    /**
     * Returns true at most once per day of the year. For example, stored 45 and today 46 gives
     * true and stores 46, and a second call that day gives false. The default 0 is never a day of
     * the year, so the first call ever returns true.
     */
    public static boolean checkBirthday(Context context) {

        Calendar cal = Calendar.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int checkTime = prefs.getInt(PREF_BIRTHDAY, 0);
        int nowTime = cal.get(Calendar.DAY_OF_YEAR);

        // Saved before the comparison, so a call whose result is ignored still uses up the day.
        setCheckedBirthday(context, nowTime);

        if (nowTime != checkTime)
            return true;
        else
            return false;
    }


    /**
     * Same as getLocalCommandList but reads the group key; the group list and the direct list are
     * stored and sorted separately.
     */
    public static ArrayList<Command> getLocalGroupCommandList(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String gotCommandList = prefs.getString(PREF_GROUP_COMMAND_LIST, "");
        Type token = new TypeToken<ArrayList<Command>>(){}.getType();

        ArrayList<Command> commandList;
        try {
            commandList = new Gson().fromJson(gotCommandList, token);
            if(commandList == null) commandList = new ArrayList<>();
            Collections.sort(commandList, new TimeComparator());
        }
        catch (Exception e){
            commandList = new ArrayList<>();
        }

        return commandList;
    }

    /**
     * Sorts the caller's list in place, then replaces the stored group command list.
     */
    public static void saveLocalGroupCommandList(Context context, ArrayList<Command> commandList){

        Collections.sort(commandList, new TimeComparator());
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Type listType = new TypeToken<ArrayList<Command>>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(commandList, listType);
        prefsEditor.putString( PREF_GROUP_COMMAND_LIST, json);
        prefsEditor.apply();
    }

    /**
     * Stores the int as given; getLocalTimeDeviation returns 0 when nothing is stored.
     */
    public static void setLocalTimeDeviation(Context context, int dev){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREF_LOCAL_TIME_DEVIATION, dev);
        prefsEditor.apply();
    }

    public static int getLocalTimeDeviation(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_LOCAL_TIME_DEVIATION, 0);
    }

    /**
     * Stores the dev-mode switch in the main file, so logOut resets it.
     */
    public static void setDevModeActive(Context context, boolean switchedOn){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(PREF_DEV_MODE_ON, switchedOn);
        prefsEditor.apply();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean isDevModeActive(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_DEV_MODE_ON, false);
    }

    /**
     * Writes to the separate privacy file, so logOut leaves this flag in place.
     */
    public static void setAcceptedPrivacyPolicy(Context context, boolean switchedOn){
        SharedPreferences prefs = context.getSharedPreferences(PREF_PRIVACY, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(PREF_PRIVACY_ACCEPTED, switchedOn);
        prefsEditor.apply();
    }

    /**
     * False until setAcceptedPrivacyPolicy(context, true) has run.
     */
    public static boolean hasAcceptedPrivacyPolicy(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREF_PRIVACY, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_PRIVACY_ACCEPTED, false);
    }

}
