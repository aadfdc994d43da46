/*
 * Forwards events from any caller to one registered MainActivity, which is held in a static
 * one-slot array.
 */
package com.elnevex.surprise.Main.Activity.Overview;

public interface IPlayedCommandListener {

    void onEventRaised(Object arguments);


    public static class PlayedCommandDispatcher {
        private static IPlayedCommandListener[] listener = new IPlayedCommandListener[1];

        public static void raiseEvent(Object arguments) {
            // Events raised before add is called are dropped.
            if (listener[0] != null)
                listener[0].onEventRaised(arguments);
        }

        public static void add(MainActivity activity) {
            // Each call replaces the previous listener.
            listener[0] = activity;
        }
    }

}
