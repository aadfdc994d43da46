/*
 * Lets up to three screens receive rank-change events. Each screen type owns one fixed slot in a
 * static array, raiseEvent passes the same argument object to every filled slot in slot order, and
 * remove clears any slot still holding the given listener.
 */
package com.elnevex.surprise.Main.Activity.RankAndProfile;

import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;

/**
 * Aim: Interface for rank change
 */

public interface IRankChangeListener {

    void onEventRaised(Object arguments);

    class RankChangeDispatcher {

        /**
         * Slot 0 is the rank-and-profile screen, 1 the purchase screen and 2 the main screen;
         * adding a second instance of a type overwrites the first one in its slot.
         */
        private static IRankChangeListener[] listener = new IRankChangeListener[3];

        public static void raiseEvent(Object arguments) {
            for (int i = 0; i < listener.length; i++) {
                if (listener[i] != null) {
                    // Listeners run on the caller's thread, one after another, before raiseEvent
                    // returns.
                    listener[i].onEventRaised(arguments);
                }
            }
        }

        public static void add(RankAndProfileActivity rankAndProfileActivity) {
            listener[0] = rankAndProfileActivity;
        }

        public static void add(PurchaseActivity purchaseActivity) {
            listener[1] = purchaseActivity;
        }

        public static void add(MainActivity mainActivity) {
            listener[2] = mainActivity;
        }

        /** Empties the slot that still holds this listener. */
        public static void remove(IRankChangeListener rankChangeListener) {
            for (int i = 0; i < listener.length; i++) {
                if (listener[i] == rankChangeListener) {
                    listener[i] = null;
                }
            }
        }

    }


}
