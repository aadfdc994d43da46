package com.elnevex.surprise.Main.Activity.NewMessage;

public interface ISoundSelectListener {
    public void onEventRaised(Object args);
    //dispatcher holding the single registered listener

    public static class SoundSelectedDispatcher
    {
        /**
         * Holds one listener. add replaces any earlier one, and raiseEvent does nothing while none
         * is set.
         */
        private static ISoundSelectListener listener[] = new ISoundSelectListener[1];

        public static void add(NewMessageActivity obj)
        {
            listener[0] = obj;
        }

        /** Empties the slot when it still holds this activity. */
        public static void remove(NewMessageActivity obj)
        {
            if (listener[0] == obj)
                listener[0] = null;
        }

        public static void raiseEvent(Object args)
        {
            if (listener[0] != null)
                listener[0].onEventRaised(args);
        }

    }
}
