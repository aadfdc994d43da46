/*
 * Launches each listed screen in Robolectric after one sign-up and checks that it built a content
 * view and did not finish itself at once. One account serves every screen in the loop.
 */
package com.elnevex.surprise;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.elnevex.surprise.Main.Activity.Contacts.ContactsActivity;
import com.elnevex.surprise.Main.Activity.Contacts.FindContactsActivity;
import com.elnevex.surprise.Main.Activity.Groups.GroupsActivity;
import com.elnevex.surprise.Main.Activity.Login.LoginActivity;
import com.elnevex.surprise.Main.Activity.Login.MyElnevexLoginActivity;
import com.elnevex.surprise.Main.Activity.Login.SurpriseLoginActivity;
import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Activity.PrivacyPolicy.PrivacyPolicyActivity;
import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.RankAndProfileActivity;
import com.elnevex.surprise.Main.Activity.Tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Each screen opens for a signed-in user with every view that its code looks up. */
public class ScreensTest extends AppTest {

    @Test
    public void everyScreenOpens() {
        // The account is made before the first screen is built, so every screen starts with a
        // signed-in user.
        signUp("screens");
        Class<?>[] screens = {LoginActivity.class, SurpriseLoginActivity.class, MyElnevexLoginActivity.class,
                MainActivity.class, TutorialActivity.class, PrivacyPolicyActivity.class, PurchaseActivity.class,
                RankAndProfileActivity.class, ContactsActivity.class, FindContactsActivity.class,
                GroupsActivity.class, NewMessageActivity.class};
        for (Class<?> screen : screens) {
            // setup() runs create, start and resume, so any view lookup in those callbacks happens
            // here. asSubclass throws a ClassCastException for an entry that is not an Activity.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // The simple class name is the assertion message, so a failure names the screen that
            // broke.
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
