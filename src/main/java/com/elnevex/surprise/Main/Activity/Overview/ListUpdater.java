package com.elnevex.surprise.Main.Activity.Overview;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.elnevex.surprise.Main.Dialog.DialogPlayedCommand;

class ListUpdater {

    /**
     * First visible position of the listview at the previous update, used to detect scrolling.
     */
    private static int rememberScroll = 0;

    public static void keepUpdated(Handler han, ListView lvMessages, MessageListAdapter messageListAdapter, DialogPlayedCommand dialogPlayedCommand, Runnable run, Context context) {

        messageListAdapter.notifyDataSetChanged();
        // Is the list currently scrolled?
        boolean isScrolling = false;
        // A different first visible position since the last update counts as scrolling, and rows
        // are then not rebound.
        if (rememberScroll != lvMessages.getFirstVisiblePosition()) {
            isScrolling = true;
        }

        if (!isScrolling && (dialogPlayedCommand == null || !dialogPlayedCommand.isShowing())) {
            int start = lvMessages.getFirstVisiblePosition();
            // Rebinds each visible row into its existing view; the child index is the position
            // minus the first visible one.
            for (int i = start; i <= lvMessages.getLastVisiblePosition(); i++) {
                View view = lvMessages.getChildAt(i - start);
                lvMessages.getAdapter().getView(i, view, lvMessages);
            }
        }

        // Remember the previously scrolled position to know if the list is currently scrolled or not.
        rememberScroll = lvMessages.getFirstVisiblePosition();

        // This is important to make the MessageListAdapter update itself all the time.
        if (han != null) {
            // With no first command nothing is reposted, so the refresh loop stops here.
            if (messageListAdapter.getCommand(0) != null) {
                long millis = messageListAdapter.getCommand(0).getLocalTriggerTimeMillis(context);
                long timeTillNowMillis = System.currentTimeMillis() - millis;

                // Within 70 s either side of the trigger: 1 s. Up to 120 s before or 1200 s after:
                // 10 s. Otherwise, including exactly zero: 30 s.
                if (timeTillNowMillis > -70000 && timeTillNowMillis < 0 || timeTillNowMillis < 70000 && timeTillNowMillis > 0) {
                    // About a minute or less around the trigger time of the first command.
                    han.postDelayed(run, 1000);
                } else if (timeTillNowMillis > -120000 && timeTillNowMillis < 0 || timeTillNowMillis < 1200000 && timeTillNowMillis > 0) {
                    // Moderately close to the trigger time of the first command.
                    han.postDelayed(run, 10000);
                } else {
                    // Far from the trigger time of the first command.
                    han.postDelayed(run, 30000);
                }
            }
        }
    }
}
