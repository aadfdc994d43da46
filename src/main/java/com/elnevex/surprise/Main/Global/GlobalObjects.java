package com.elnevex.surprise.Main.Global;

import android.content.Context;
import android.media.MediaPlayer;

import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.User.User;

import java.util.ArrayList;

/**
 * In-memory holder of the signed-in user, the contact list, the group list and the MediaPlayer
 * that is playing right now. A field that is null is loaded from the shared prefs on the next get,
 * so setting it to null (as the logout does) makes the stored state the authority again.
 */
public class GlobalObjects {

    /**
     * The same instance is handed out until it is replaced, so transient data set on it (the rank)
     * stays readable through getUser.
     */
    public static User user;
    public static ArrayList<Contact> alContactList;
    public static ArrayList<Group> alGroupList;

    private static MediaPlayer mediaPlayer;

    /**
     * Returns null when no user is held and none is stored (not logged in).
     */
    public static synchronized User getUser(Context context) {
        if (user == null) {
            user = SharedPrefsUtils.getUser(context);
        }
        return user;
    }

    public static synchronized void setUser(User newUser) {
        user = newUser;
    }

    /**
     * Never null: with nothing stored this is an empty list, which is then held.
     */
    public static synchronized ArrayList<Contact> getContactList(Context context) {
        if (alContactList == null) {
            alContactList = SharedPrefsUtils.getLocalContactList(context);
        }
        return alContactList;
    }

    public static synchronized ArrayList<Group> getGroupList(Context context) {
        if (alGroupList == null) {
            alGroupList = SharedPrefsUtils.getLocalGroupList(context);
        }
        return alGroupList;
    }

    /**
     * May be null, e.g. after MediaPlayer.create failed.
     */
    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static void setMediaPlayer(MediaPlayer player) {
        mediaPlayer = player;
    }
}
