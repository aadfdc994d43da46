/*
 * Holds a named group of Sound objects plus an image resource name, and builds, merges, stores and
 * displays such groups. Categories are parsed from a JSON object's "sounds" array or read from the
 * current user in GlobalObjects. mergeInfo then copies bought state and price from a separate
 * sound list into the members in place. The layout helpers turn categories, or one category's
 * members, into image buttons whose clicks hand the category or sound to
 * ISoundSelectListener.SoundSelectedDispatcher. getRecentSounds builds an extra category from
 * sounds the current user has sent.
 */
package com.elnevex.surprise.Main.Command;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.elnevex.surprise.Main.Activity.NewMessage.ISoundSelectListener;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.Utils.JSONResourceReader;
import com.elnevex.surprise.Main.Views.SoundCategoryImageButton;
import com.elnevex.surprise.Main.Views.SoundItemImageButton;
import com.elnevex.surprise.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCategory {

    public static final String TAG = "%%% - SoundCategory";

    private String name;
    private String image;
    public Sound[] members;
    /**
     * Set only by the list constructor, so it stays null after JSON parsing; getMembersArrayList
     * builds a fresh list from members instead of returning this field.
     */
    private ArrayList<Sound> membersArrayList;

    /**
     * Evaluates to 49; getRecentSounds stops once its counter exceeds this, so at most 50 commands
     * are examined.
     */
    private static final int MAX_RECENT_COMMANDS = 50 - 1;

    public static String getTAG() {
        return TAG;
    }

    /**
     * Each element of members must be an object with an int "id" and string "name" and "image"; a
     * missing or mistyped key throws JSONException and aborts the whole category.
     */
    public SoundCategory(Context context, String name, String image, JSONArray members) throws JSONException {
        this.name = name;
        this.image = image;
        this.members = new Sound[members.length()];

        for(int i = 0; i < members.length(); i++) {
            JSONObject curJson = members.getJSONObject(i);
            Sound curSound = new Sound(curJson.getInt("id"), curJson.getString("name"), curJson.getString("image"));
            this.members[i] = curSound;
        }
    }

    /**
     * The array receives the same Sound objects as alSounds, so changes to a Sound show through
     * both; later additions to the list do not reach members.
     */
    public SoundCategory(String name, String image, ArrayList<Sound> alSounds) {
        this.name = name;
        this.image = image;
        membersArrayList = alSounds;
        members = new Sound[alSounds.size()];

        for(int i = 0; i < alSounds.size(); i++) {
            members[i] = alSounds.get(i);
        }
    }

    /**
     * Output keeps the JSON order; a malformed entry throws rather than being skipped.
     */
    public static ArrayList<SoundCategory> fillWithJsonData(Context context, JSONObject jsonObj) throws JSONException {
        JSONArray jsonSounds = jsonObj.getJSONArray("sounds");
        ArrayList<SoundCategory> soundCategories = new ArrayList<>();

        for(int i = 0; i < jsonSounds.length(); i++) {
            JSONObject curCat = jsonSounds.getJSONObject(i);
            SoundCategory cat = new SoundCategory(context, curCat.getString("name"), curCat.getString("image"), curCat.getJSONArray("members"));
            soundCategories.add(cat);
        }

        return soundCategories;
    }

    /**
     * Appends one button per category without clearing viewGroup first; the click handler reads
     * the category back from its own button.
     */
    public static void addSoundCategoriesToLayout(Context context, SoundCategory[] soundCategories, ViewGroup viewGroup) {
        for (int i = 0; i < soundCategories.length; i++) {
            final SoundCategoryImageButton imgBtn = new SoundCategoryImageButton(context);
            imgBtn.setImageDrawable(soundCategories[i].getImage(context));
            imgBtn.setCat(soundCategories[i]);
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISoundSelectListener.SoundSelectedDispatcher.raiseEvent(imgBtn.getCat());
                }
            });
            viewGroup.addView(imgBtn);
        }
    }

    public static void addSoundItemsToLayout(Context context, ViewGroup viewGroup, SoundCategory soundCategory) {
        // Clearing first makes a second call for another category replace the earlier sound
        // buttons instead of adding to them.
        viewGroup.removeAllViews();
        for (int i = 0; i < soundCategory.members.length; i++) {
            final SoundItemImageButton imgBtn = new SoundItemImageButton(context);
            imgBtn.setImageDrawable(soundCategory.members[i].getImage(context));
            imgBtn.setSound(soundCategory.members[i]);
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISoundSelectListener.SoundSelectedDispatcher.raiseEvent(imgBtn.getSound());
                }
            });
            viewGroup.addView(imgBtn);
            viewGroup.invalidate();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getImage(Context context) {
        int id = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has this name, so the "ic_delete" drawable is
        // shown instead.
        if (id == 0) {
            id = context.getResources().getIdentifier("ic_delete", "drawable", context.getPackageName());
        }
        return context.getResources().getDrawable(id);
    }

    public static ArrayList<SoundCategory> getAllSoundCategories(Context context) {
        return GlobalObjects.getUser(context).getAlSoundCategory(context);
    }

    /**
     * Mutates the Sound objects inside arCat and returns a new list holding the same categories in
     * the same order. For each member, the first entry in alSounds with an equal id supplies
     * bought and price; unmatched members keep their values. Example: a member with id 7 and a
     * server sound with id 7, price 100 and bought true leaves the member bought at price 100.
     */
    public static ArrayList<SoundCategory> mergeInfo(ArrayList<SoundCategory> arCat, ArrayList<Sound> alSounds) {
        ArrayList<SoundCategory> alOutputSoundCategory = new ArrayList<>();

        for(int i = 0; i < arCat.size(); i++) {
            SoundCategory cat = arCat.get(i);
            for(int j = 0; j < cat.members.length; j++) {
                Sound catMember = cat.members[j];
                for(int k = 0; k < alSounds.size(); k++) {
                    Sound serverSound = alSounds.get(k);
                    if(serverSound.getId() == catMember.getId()) {
                        catMember.setBought(serverSound.isBought());
                        catMember.setPrice(serverSound.getPrice());
                        break;
                    }
                }
                cat.members[j] = catMember;
            }
            alOutputSoundCategory.add(i, cat);
        }

        return alOutputSoundCategory;
    }

    public static ArrayList<SoundCategory> getRawSounds(Context context) {
        return JSONResourceReader.readJsonSoundResource(context, context.getResources(), R.raw.sounds);
    }

    public ArrayList<Sound> getMembersArrayList() {
        ArrayList<Sound> alMembers = new ArrayList<>();
        for(int i = 0; i < members.length; i++) {
            alMembers.add(members[i]);
        }
        return alMembers;
    }

    /**
     * Writing both to shared preferences and to the in-memory user keeps later
     * getAllSoundCategories calls in step with what was stored.
     */
    public static void saveAllSoundCategories(Context context, ArrayList<SoundCategory> alSoundCategory) {
        SharedPrefsUtils.saveLocalSoundCategory(context, alSoundCategory);
        GlobalObjects.getUser(context).setAlSoundCategory(alSoundCategory);
    }

    /**
     * Every command counts toward the limit of 50, but only those whose sender is the current user
     * add sounds. A sound is matched by name, so each one appears once, in first-seen order.
     * Example: sent sounds A, B, A give [A, B].
     */
    public static SoundCategory getRecentSounds(Context context) {
        ArrayList<Sound> alRecentSounds = new ArrayList<>();
        ArrayList<Command> alCommands = Command.getCommandList(context, false);
        int examinedCommands = 0;
        boolean addedSound;
        for(Command command : alCommands) {
            if(command.getSender() == GlobalObjects.getUser(context).getId()) {
                addedSound = false;
                for(Sound recentSound : alRecentSounds) {
                    if(recentSound.getName().equals(command.getSound())) {
                        addedSound = true;
                        break;
                    }
                }
                if(!addedSound) {
                    Sound addSound = Sound.getSoundFromString(context, command.getSound());
                    // An id of -1 marks a sound string that did not resolve; such entries are
                    // skipped.
                    if(addSound.getId() != -1) {
                        alRecentSounds.add(Sound.getSoundFromString(context, command.getSound()));
                    }
                }
            }
            examinedCommands++;
            if(examinedCommands > MAX_RECENT_COMMANDS) {
                break;
            }
        }

        return new SoundCategory("recentSounds", "emoji_1f551", alRecentSounds);
    }
}
