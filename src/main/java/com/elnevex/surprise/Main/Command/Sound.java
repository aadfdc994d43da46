package com.elnevex.surprise.Main.Command;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.JSONResourceReader;
import com.elnevex.surprise.R;

import java.util.ArrayList;

/**
 * Sound Klasse zur Darstellung von Tönen in Ihrer Gesamtheit.
 * Enthält verschiedene Utilsmethoden wie z.B. getAllSounds.
 * Implementiert jedoch kein Interface wie Parcelable oder Serializable, es wäre bei Änderung der Listenreihenfolge
 * in Share Prefs vereinfachend.
 *
 */
public class Sound {
	
	private int id;
	private String name;
	private String image;
	
	private int price = 1;
	private boolean bought = false;

	private static String[] catSounds = new String[]
			{ "cat_cute_cat_meow.mp3",
					"cat_grumpy_cat.mp3",
					"cat_hiss_cat.mp3",
					"cat_hungry_cat_meow.mp3",
					"cat_lucifer_meow.mp3",
					"cat_purring.mp3",
					"cat_raspy_meow.mp3" };
	
	public Sound(int id, String name, String image) {
		this.id = id;
		this.name = name;
		this.image = image;
	}

	/**
	 * A name with no matching drawable resource gives the ic_delete drawable instead.
	 */
	public Drawable getImage(Context context) {
		Resources res = context.getResources();
		int resId = res.getIdentifier(image, "drawable", context.getPackageName());
		if (resId == 0) {
			// fall back to the delete icon
			resId = res.getIdentifier("ic_delete", "drawable", context.getPackageName());
		}
		return res.getDrawable(resId);
	}

	
	public int getImageResourceId(Context context) {
		Resources res = context.getResources();
		int resId = res.getIdentifier(image, "drawable", context.getPackageName());
		if (resId == 0) {
			// fall back to the delete icon
			resId = res.getIdentifier("ic_delete", "drawable", context.getPackageName());
		}
		return resId;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	/**
	 * Trifft Vorbereitungen zur Ton-Wiedergabe und spielt den Ton ab, falls er als Ressource vorhanden ist.
	 * @param context
	 * @param loud Lautstärke des Players auf Maximum setzen
	 */
	public void playSound(Context context, boolean loud) {
		MediaPlayer oldPlayer = GlobalObjects.getMediaPlayer();
		// check if it is a random sound, otherwise use the raw resource of the named sound
		if (name.equals("random.mp3")) {
			// random.mp3 is replaced by a randomly chosen stored sound before the resource lookup.
			GlobalObjects.setMediaPlayer(MediaPlayer.create(context, getSoundResourceIdFromString(context, Sound.getRandomSound(context).getName())));
		}
		else {
			GlobalObjects.setMediaPlayer(MediaPlayer.create(context, getSoundResourceIdFromString(context, name)));
		}
		// MediaPlayer.create returns null when the resource cannot be opened. silence.mp3 then
		// fails quietly; any other name shows a toast.
		if (GlobalObjects.getMediaPlayer() == null) {
			if (!name.equals("silence.mp3")) {
				Toast.makeText(context, context.getString(R.string.sound_not_available) + "(" + name + ")", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			// A player from before that is still playing is stopped and released.
			if (oldPlayer != null && oldPlayer.isPlaying()) {
				oldPlayer.stop();
				oldPlayer.release();
			}
			if (GlobalObjects.getUser(context).isAlwaysLoud(context)) {
				GeneralUtils.setToLoud(context);
			}
			if (loud) {
				// Sets the player's own volume to maximum, separate from the device volume that
				// setToLoud changes.
				GlobalObjects.getMediaPlayer().setVolume(1.0f, 1.0f);
			}
			GlobalObjects.getMediaPlayer().start();
			// Only a device volume of 0 shows a toast.
			Sound.showImage(context);
		}
	}
	
	public static int getSoundResourceIdFromString(Context context, String soundName) {
		// Cuts at the first dot, so "cat_purring.mp3" becomes "cat_purring". A name without a dot
		// throws StringIndexOutOfBoundsException, and an unknown name gives 0.
		String tempSoundName = soundName.substring(0, soundName.indexOf("."));
		return context.getResources().getIdentifier(tempSoundName, "raw", context.getPackageName());
	}
	
	public static Sound getSoundFromString(Context context, String soundName) {
		ArrayList<Sound> alSounds = getAllSounds(context);
		if (alSounds != null) {
			for (Sound localSound : alSounds) {
				if (localSound.getName().equals(soundName)) {
					return localSound;
				}
			}
		}
		// default sound
		return new Sound(-1, "silence.mp3", "emoji_2753");
	}

	public static ArrayList<Sound> getAllSounds(Context context) {
		return SharedPrefsUtils.getLocalSounds(context);
	}

	/**
	 * Flattens all category members, in order, into one list and stores it in place of the
	 * previous list.
	 */
	public static ArrayList<Sound> saveAllSounds(Context context, ArrayList<SoundCategory> alOutput) {
		ArrayList<Sound> alSounds = new ArrayList<>();
		for (int i = 0; i < alOutput.size(); i++) {
			for (Sound sound : alOutput.get(i).members) {
				alSounds.add(sound);
			}
		}
		SharedPrefsUtils.saveLocalSounds(context, alSounds);

		return alSounds;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public static int getAllSoundsCount(Context context) {
		ArrayList<SoundCategory> alSoundCategories;
		int soundCount = 0;

		// read from resources
		alSoundCategories = JSONResourceReader.readJsonSoundResource(context, context.getResources(), R.raw.sounds);
		for (int i = 0; i < alSoundCategories.size(); i++) {
			soundCount += alSoundCategories.get(i).members.length;
		}
		return soundCount;
	}

	/**
	 * returns the sound category the sound is member of
	 * @param context Context
	 * @return SoundCategory Category the sound is member of
	 */
	public SoundCategory getSoundCategory(Context context) {
		ArrayList<SoundCategory> alSoundCategories = SharedPrefsUtils.getLocalSoundCategory(context);
		for (int i = 0; i < alSoundCategories.size(); i++) {

			for (int j = 0; j < alSoundCategories.get(i).members.length; j++) {
				// Matching is by id. The first category containing the sound wins, and null means
				// no category has it.
				if (alSoundCategories.get(i).members[j].getId() == getId()) {
					return alSoundCategories.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * returns the summed price of the sounds of the category that are not bought yet,
	 * and returns 0 if the sound is not part of any category
	 * @param context
	 * @return
	 */
	public int getPriceOfAllOtherBuyableSoundsFromCategory(Context context) {
		SoundCategory soundCategory = getSoundCategory(context);
		int price = 0;
		if (soundCategory == null) {
			// the sound is not found in any category
			price = 0;
		}
		else {
			// The sum includes this sound itself if it is unbought. Example: prices 1, 1, 1 with
			// one bought give 2.
			for (int i = 0; i < soundCategory.members.length; i++) {
				if (!soundCategory.members[i].isBought()) {
					price += soundCategory.members[i].getPrice();
				}
			}
		}
		return price;
	}

	public static void getSoundsFromServer(Context context) {
		AshAsyncTask.doGetSounds(context);
	}
	
	public void setPrice(int price) {
		this.price = price;
	}

	public boolean isBought() {
		return bought;
	}

	public void setBought(boolean bought) {
		this.bought = bought;
	}

	public void update(Context context) {
		ArrayList<SoundCategory> alSounds = SoundCategory.getAllSoundCategories(context);
		SoundCategory soundCategory;
		for (int j = 0; j < alSounds.size(); j++) {
			soundCategory = alSounds.get(j);
			// break leaves only the inner loop, so a sound present in several categories is
			// replaced in each. All categories are saved even if none matched.
			for (int i = 0; i < soundCategory.members.length; i++) {
				if (soundCategory.members[i].getId() == id) {
					soundCategory.members[i] = this;
					break;
				}
			}
		}
		SoundCategory.saveAllSoundCategories(context, alSounds);
	}
	
	public static void showImage(Context context) {
		switch (GeneralUtils.getVolume(context)) {
			case GeneralUtils.VOLUME_OFF: {
				Toast.makeText(context, "\uD83D\uDD07", Toast.LENGTH_SHORT).show();
				break;
			}
			default: break;
		}
	}
	
	public static Sound getRandomBuyableSound(Context context) {
		ArrayList<Sound> alSounds = getAllSounds(context);
		ArrayList<Sound> alBuyableSounds = new ArrayList<>();
		for (Sound sound : alSounds) {
			if (!sound.isBought()) {
				alBuyableSounds.add(sound);
			}
		}
		// get an int between 0 - number of all buyable sounds
		int soundCount = alBuyableSounds.size();
		if (soundCount == 0) {
			// Avoids a modulo by zero. With a count of 1 the index is always 0, so the result is
			// null.
			soundCount++;
		}
		int randomMath = (int) (Math.random() * soundCount);
		randomMath = randomMath % soundCount;
		// index 0 yields null, which is also the case when there is no sound to buy
		return (randomMath == 0) ? null : alBuyableSounds.get(randomMath);
	}
	
	public static Sound getRandomSound(Context context) {
		ArrayList<Sound> alSounds = getAllSounds(context);
		// The first stored entry is never a candidate.
		alSounds.remove(0);

		// index 0 of the remaining list is skipped
		int randomMath = 0;
		// Needs at least two entries after the removal; with only one, the index is always 0 and
		// the loop does not exit.
		while (randomMath == 0) {
			// get an int between 0 - number of all sounds
			randomMath = (int) (Math.random() * alSounds.size());
			randomMath = randomMath % alSounds.size();
		}
		// if the sound name contains random
		if (alSounds.get(randomMath).getName().contains("random")) {
			// A pick whose name contains "random" is swapped for the entry two places earlier.
			randomMath -= 2;
		}
		return alSounds.get(randomMath);
	}

	public static int getSoundIdFromString(Context context, String soundName) {
		int resId = 0;
		// A null or one-character name gives 0. Longer names still need a dot.
		if (soundName != null && soundName.length() > 1) {
			String tempSoundName = soundName.substring(0, soundName.indexOf("."));
			resId = context.getResources().getIdentifier(tempSoundName, "raw", context.getPackageName());
		}
		return resId;
	}

	public static String getRandomCatSound() {
		// get a random cat ID
		int catCount = catSounds.length;
		int randomMath = (int) (Math.random() * catCount) + 1;
		// always get a value from 1 to cat count
		if (randomMath < 1) {
			randomMath = 1;
		}
		return catSounds[randomMath - 1];
	}

	public static boolean isCatSound(String soundName) {
		for (int i = 0; i < catSounds.length; i++) {
			// Exact, case-sensitive match; a null name gives false.
			if (catSounds[i].equals(soundName)) {
				return true;
			}
		}
		return false;
	}
}
