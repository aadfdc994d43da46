/*
 * Toggles a developer mode after a view is tapped more than ten times. Each further tap flips it
 * back and forth. Every toggle saves the flag in shared preferences and passes it to
 * AshHttpUrlConnection. addDevMode attaches a fresh counter to a view's click listener.
 */
package com.elnevex.surprise.Main.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;

/**
 * Sets dev mode for the Application up
 */
public class DevMode {

    /**
     * Counts taps on one view only; it lives as long as the listener holding this instance.
     */
    private int clickCounter;
    private int neededClicksToChange;

    public DevMode(){
        clickCounter = 0;
        neededClicksToChange = 10;
    }

    /**
     * Counts up how often the user clicked the view and toggles dev mode once enough clicks were made
     * @param context
     */
    public void countUp(Context context){

        clickCounter++;

        // Taps 1 to 10 do nothing; tap 11 is odd and deactivates, tap 12 activates, tap 13
        // deactivates, and so on.
        if (clickCounter > neededClicksToChange){
            if (clickCounter % 2 == 0){
                // Activate
                Toast.makeText(context, "Dev mode ACTIVATED", Toast.LENGTH_SHORT).show();
                toggleDevMode(context, true);
            }
            else {
                // Deactivate
                Toast.makeText(context, "Dev mode DEACTIVATED", Toast.LENGTH_SHORT).show();
                toggleDevMode(context, false);
            }
        }
    }

    /**
     * The saved flag and the connection setting are always updated together, so they stay in step
     * after a toggle.
     */
    private void toggleDevMode(Context context, boolean switchedOn) {
        SharedPrefsUtils.setDevModeActive(context, switchedOn);
        AshHttpUrlConnection.toggleDevMode(switchedOn);
    }

    public static boolean isDevModeOn(Context context){
        return SharedPrefsUtils.isDevModeActive(context);
    }

    /**
     * Each call makes its own DevMode, so taps on different views are counted separately, and any
     * existing click listener on the view is replaced.
     */
    public static void addDevMode(final Context context, View view){
        final DevMode devMode = new DevMode();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devMode.countUp(context);
            }
        });
    }
}
