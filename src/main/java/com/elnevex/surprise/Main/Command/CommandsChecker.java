/*
 * Handles each broadcast on its own with no stored state, calling the two server steps in a fixed
 * order and skipping both when the connectivity check fails.
 */
package com.elnevex.surprise.Main.Command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.SharedPrefs.DelayedServerRequest;
import com.elnevex.surprise.Main.Utils.GeneralUtils;

// Broadcast Receiver zur Überprüfung des Nachrichteneingangs:
// sendet verzögerte Anfragen und holt neue Befehle, wenn online.
public class CommandsChecker extends BroadcastReceiver {

    public static final String TAG = "%%% - " + CommandsChecker.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // When offline, this receiver sends and stores nothing, so the next broadcast is the next
        // chance to try.
        if (GeneralUtils.isOnline(context)) {
            DelayedServerRequest.sendDelayedRequests(context);
            AshAsyncTask.doGetCommands(context);
        }
    }
}
