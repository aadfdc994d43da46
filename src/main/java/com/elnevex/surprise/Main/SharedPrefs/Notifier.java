package com.elnevex.surprise.Main.SharedPrefs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the new requests shown in the overview's info bar and badge, one entry per type:
 * 0 contact request, 1 group invitation, 2 birthdays (a JSON array of {"id","nickname","age"}).
 * A new entry replaces the one of its type, and the overview is told with MainActivity.NOTIFY.
 */
public class Notifier {

    public static void notifyNewRequest(Context context, int type, String description) {
        SharedPrefsUtils.saveNotify(context, type, description);

        // Only a running overview is told; a paused one reads the counts again in onResume. The
        // overview changes views on NOTIFY, so the event is raised on the main thread.
        Runnable raise = new Runnable() {
            @Override
            public void run() {
                if (MainActivity.isRunning)
                    IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.NOTIFY);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            raise.run();
        else
            new Handler(Looper.getMainLooper()).post(raise);
    }

    /**
     * 0 or 1 for contact requests and group invitations; for birthdays the number of contacts in
     * the stored array, so an empty array "[]" counts 0.
     */
    public static int getNewRequests(Context context, int type) {
        String notify = SharedPrefsUtils.getNotify(context, type);
        if (notify == null) return 0;

        if (type == 2) {
            try {
                return new JSONArray(notify).length();
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 1;
    }

    /**
     * The stored description of the type, "" when there is none.
     */
    public static String getNewRequestsString(Context context, int type) {
        String notify = SharedPrefsUtils.getNotify(context, type);
        return notify != null ? notify : "";
    }

    public static void cancelNewRequest(Context context, int type) {
        SharedPrefsUtils.cancelNotify(context, type);
    }
}
