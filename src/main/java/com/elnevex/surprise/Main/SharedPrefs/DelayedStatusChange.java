package com.elnevex.surprise.Main.SharedPrefs;

import android.content.Context;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;

import java.util.ArrayList;

/**
 * A message status change that could not be sent, kept in the shared prefs until
 * sendStatusChangesIfAvailable sends it again. Group messages are kept with their id negated;
 * the group task turns it positive again before sending.
 */
public class DelayedStatusChange {

    private int id;
    private int status;

    public DelayedStatusChange(int id, int status) {
        this.id = id;
        this.status = status;
    }

    /**
     * Appends this change to the stored list.
     */
    public void save(Context context) {
        synchronized (DelayedStatusChange.class) {
            ArrayList<DelayedStatusChange> alChanges = SharedPrefsUtils.getDelayedCommandStatusChanges(context);
            alChanges.add(this);
            SharedPrefsUtils.saveDelayedCommandStatusChanges(context, alChanges);
        }
    }

    /**
     * Empties the stored list and sends every change again, in the order they were kept. A change
     * that fails again is kept again by its task.
     */
    public static void sendStatusChangesIfAvailable(Context context) {
        ArrayList<DelayedStatusChange> alChanges;
        synchronized (DelayedStatusChange.class) {
            alChanges = SharedPrefsUtils.getDelayedCommandStatusChanges(context);
            if (alChanges.isEmpty()) return;
            SharedPrefsUtils.clearDelayedCommandStatusChanges(context);
        }

        for (DelayedStatusChange change : alChanges) {
            AshAsyncTask.doSendCommandStatusChange(context, change.id, change.status, change.id < 0);
        }
    }
}
