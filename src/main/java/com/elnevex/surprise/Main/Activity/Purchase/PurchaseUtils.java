/*
 * Static helpers that total the credit prices of sounds the user has not bought yet. One sums
 * across every sound category; the other delegates to Sound for the rest of one sound's category.
 */
package com.elnevex.surprise.Main.Activity.Purchase;

import android.content.Context;

import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Command.SoundCategory;

import java.util.ArrayList;

public class PurchaseUtils {

    public static int calculateCreditsNeededForAllSounds(Context context)
    {
        int costs = 0;

        ArrayList<SoundCategory> allSounds = SoundCategory.getAllSoundCategories(context);

        // Adds getPrice for each unbought member of each category. For example, members priced 5
        // (unbought) and 3 (bought) add 5. If every sound is bought, the result is 0.
        for (int i = 0; i < allSounds.size(); i++)
        {
            SoundCategory soundCategory = allSounds.get(i);
            for (int j = 0; j < soundCategory.members.length; j++) {
                if (!soundCategory.members[j].isBought()) {
                    costs += soundCategory.members[j].getPrice();
                }
            }
        }

        return costs;
    }

    public static int calculateCreditsNeededForCategory(Context context, Sound sound)
    {
        return sound.getPriceOfAllOtherBuyableSoundsFromCategory(context);
    }

}
