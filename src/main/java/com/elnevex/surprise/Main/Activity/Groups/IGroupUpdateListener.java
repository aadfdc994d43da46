package com.elnevex.surprise.Main.Activity.Groups;

/**
 * Aim: Interface for group list updates (a group joined or left)
 */

public interface IGroupUpdateListener {

    void onEventRaised(Object arguments);


    public static class GroupUpdateDispatcher {
        /**
         * Only one listener slot. Each add replaces the previous activity, and events raised
         * before any add are dropped.
         */
        private static IGroupUpdateListener[] listener = new IGroupUpdateListener[1];

        public static void raiseEvent(Object arguments) {
            if (listener[0] != null)
                listener[0].onEventRaised(arguments);
        }

        public static void add(GroupsActivity activity) {
            listener[0] = activity;
        }

        /** Empties the slot when it still holds this activity. */
        public static void remove(GroupsActivity activity) {
            if (listener[0] == activity)
                listener[0] = null;
        }
    }

}
