package com.elnevex.surprise.Main.Shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.elnevex.surprise.Main.Activity.Login.LoginActivity;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Global.GlobalObjects;

/**
 * Started by a home-screen shortcut of a sound: plays that sound and closes again.
 */
public class SoundShortcutActivity extends Activity {

    private static final String EXTRA_SOUND = "sound";

    /**
     * Asks the launcher to put a shortcut for the sound on the home screen. The support library
     * pins it on API 26+ and sends the INSTALL_SHORTCUT broadcast below.
     */
    public static void createSoundShortcut(Context context, Sound sound) {
        Intent shortcutIntent = new Intent(context, SoundShortcutActivity.class);
        // Shortcut intents need an action; the sound is passed by its name, e.g. "cat_purring.mp3".
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.putExtra(EXTRA_SOUND, sound.getName());

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "sound_" + sound.getName())
                .setShortLabel(getLabel(sound))
                .setIcon(IconCompat.createWithResource(context, sound.getImageResourceId(context)))
                .setIntent(shortcutIntent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    /**
     * "cat_purring.mp3" gives "cat purring".
     */
    private static String getLabel(Sound sound) {
        String name = sound.getName();
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return name.replace('_', ' ');
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String soundName = getIntent().getStringExtra(EXTRA_SOUND);
        // Playing reads the logged-in user's settings; without a user the login screen opens.
        if (GlobalObjects.getUser(this) == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (soundName != null) {
            // The application context keeps the player and its toasts alive after finish.
            Sound.getSoundFromString(this, soundName).playSound(getApplicationContext(), true);
        }
        finish();
    }
}
