/*
 * Posts and cancels status-bar notifications under three fixed ids, each tied to one screen. Id 0
 * opens MainActivity; ids 1 and 4 open ContactsActivity and GroupsActivity with an "update" extra
 * set to true. showNotification picks the target from the id, builds the notification, registers
 * the app channel on API 26 and above, and posts it under that same id. hideNotificationAll
 * cancels all three.
 */
package com.elnevex.surprise.Main.Command;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnevex.surprise.Main.Activity.Contacts.ContactsActivity;
import com.elnevex.surprise.Main.Activity.Groups.GroupsActivity;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.R;

public class TrayNotification {

    private static final String NOTIFICATION_CHANNEL_ID = "com.elnevex.surprise";

    public static void hideNotificationAll(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // These are the only ids showNotification posts, so this clears everything the class
        // shows.
        mNotificationManager.cancel(1);
        mNotificationManager.cancel(4);
        mNotificationManager.cancel(0);
    }

    public static boolean showNotification(Context context, int mId, String headline, String text) {
        // Uses the launcher icon as the large icon.
        return showNotification(context, mId, headline, text, BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher_icon));
    }

    public static boolean showNotification(Context context, int mId, String headline, String text, Bitmap icon) {
        boolean success = false;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent;

        if (mId == 0) {
            notificationIntent = new Intent(context, MainActivity.class);
        } else if(mId == 1) {
            notificationIntent = new Intent(context, ContactsActivity.class);
            notificationIntent.putExtra("update", true);
        } else if(mId == 4) {
            notificationIntent = new Intent(context, GroupsActivity.class);
            notificationIntent.putExtra("update", true);
        } else {
            // Any other id posts nothing and reports false.
            return success;
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.launcher_notification)
                        .setLargeIcon(icon)
                        .setContentTitle(headline)
                        .setAutoCancel(true)
                        .setContentText(text);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every call; registering an existing channel id again does not create a
            // second channel.
            createNotificationChannel(context);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // An instance already on top is reused, and activities above an existing instance are
        // cleared.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingContentIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pendingContentIntent);

        Notification notification = mBuilder.build();
        // Posting under mId makes a new notification replace the one already shown for that id.
        if (mId == 0) {
            mNotificationManager.notify(0, notification);
            success = true;
        } else if(mId == 1) {
            mNotificationManager.notify(1, notification);
            success = true;
        } else if(mId == 4) {
            mNotificationManager.notify(4, notification);
            success = true;
        }

        return success;
    }

    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The app name becomes the channel name users see in system settings.
            String CHANNEL_ONE_NAME = context.getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(notificationChannel);
        }
    }
}
