/*
 * Sorts commands newest first: a smaller first time returns 1, so larger time values come earlier,
 * and equal times give 0.
 */
package com.elnevex.surprise.Main.Command;

import java.util.Comparator;

public class TimeComparator implements Comparator<Command> {

        @Override
        public int compare(Command first, Command second) {

            if(first.getTime() < second.getTime())
                return 1;

            else if(first.getTime() > second.getTime())
                return -1;

            else
                return 0;

        }

}
