/*
 * Robolectric tests of the account actions. Each test makes an account, builds the screen with an
 * ActivityController, and taps its buttons or menu items. The outcome is checked through toasts,
 * the started intent, the stored user and the backend's account fields read by backendAccount.
 * settle runs before and after each test. endsAtSignIn is the shared check that a screen ends at a
 * sign-in form with nothing stored.
 */
package com.elnevex.surprise;

import static com.elnevex.surprise.SignInTest.account;
import static com.elnevex.surprise.SignInTest.click;
import static com.elnevex.surprise.SignInTest.next;
import static com.elnevex.surprise.SignInTest.started;
import static com.elnevex.surprise.SignInTest.toast;
import static com.elnevex.surprise.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Login.LoginActivity;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.IRankChangeListener;
import com.elnevex.surprise.Main.Activity.RankAndProfile.RankAndProfileActivity;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 11 (account jobs: log out, delete, change password, profile pause) and issue 4's "a sign-out leaves no user". */
public class AccountTest extends AppTest {

    /** No task of an earlier test may bring its user into this one, nor one of this test into the next. */
    @Before
    @After
    public void settle() {
        // Pending tasks are finished before the user is cleared. In the other order, a late reply
        // could store a user again after the reset.
        finishTasks();
        GlobalObjects.user = null;
    }

    /** Taps a menu item as the activity's own menu wires it (android:onClick). */
    static void clickMenu(Activity a, int id) {
        // The PopupMenu only serves as a source of an empty Menu that the activity fills with its
        // options menu. The assertion fails when the id is missing or its item is not handled.
        PopupMenu menu = new PopupMenu(a, a.getWindow().getDecorView());
        a.onCreateOptionsMenu(menu.getMenu());
        assertTrue(menu.getMenu().performIdentifierAction(id, 0));
    }

    static ActivityController<RankAndProfileActivity> profile() {
        // setup() takes the activity through create, start and resume, so it is ready for clicks.
        return Robolectric.buildActivity(RankAndProfileActivity.class).setup();
    }

    /** The screen left behind goes to the background, the sign-in screen opens and does not sign in again. */
    static void endsAtSignIn(ActivityController<?> left) {
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The left screen is sent to the background and its tasks are finished before the checks.
        // Anything it starts while pausing or stopping must therefore still leave no user in
        // memory or in the shared preferences.
        left.pause().stop();
        finishTasks();
        assertNull(GlobalObjects.getUser(context()));
        assertNull(SharedPrefsUtils.getUser(context()));
        // The sign-in screen is built from the very intent that was started. The null started()
        // and the visible sign-in button show it waiting for input.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        finishTasks();
        assertNull(started());
        assertEquals(View.VISIBLE, a.findViewById(R.id.email_sign_in_button).getVisibility());
    }

    @Test
    public void logOutFromOverviewMenuLeavesNoUser() {
        account("out");
        // The flags are stored before MainActivity is built, so they are in place while it is
        // created.
        SharedPrefsUtils.setFirstStart(context(), false);
        SharedPrefsUtils.setAcceptedPrivacyPolicy(context(), true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        finishTasks();
        clickMenu(main.get(), R.id.action_log_out);
        endsAtSignIn(main);
    }

    @Test
    public void logOutFromProfileMenuWithPendingEditLeavesNoUser() {
        account("profileout");
        SharedPrefsUtils.setAcceptedPrivacyPolicy(context(), true);
        ActivityController<RankAndProfileActivity> profile = profile();
        // The typed first name is an unsaved edit that is still present when the log-out runs.
        type(profile.get(), R.id.edFirstName, "Pending");
        clickMenu(profile.get(), R.id.action_log_out);
        assertTrue(profile.get().isFinishing());
        endsAtSignIn(profile);

        // Once closed, the profile no longer hears rank events raised from other screens.
        profile.destroy();
        IRankChangeListener.RankChangeDispatcher.raiseEvent("startProgress");
        assertEquals(View.GONE, profile.get().findViewById(R.id.reLaProgressFeatures).getVisibility());
    }

    @Test
    public void deleteAccountFromProfileEndsAtSignIn() throws Exception {
        String email = account("delete").getEmail();
        SharedPrefsUtils.setAcceptedPrivacyPolicy(context(), true);
        ActivityController<RankAndProfileActivity> profile = profile();
        click(profile.get(), R.id.btnDeleteAccount);
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((TextView) dialog.findViewById(R.id.edPassword)).setText("Wrong1234");
        dialog.findViewById(R.id.btnDelete).performClick();
        toast(R.string.error_occured);
        assertNotNull(backendAccount(email, "id"));
        assertNull(started());

        ((TextView) dialog.findViewById(R.id.edPassword)).setText("Secret123");
        dialog.findViewById(R.id.btnDelete).performClick();
        toast(R.string.done);
        endsAtSignIn(profile);
        // backendAccount returns null once the backend holds no account for this e-mail.
        assertNull(backendAccount(email, "id"));
    }

    @Test
    public void changePasswordRefusesWrongOldPassword() throws Exception {
        String email = account("change").getEmail();
        // Passing a value sets the backend's verified field to true before it is read back.
        backendAccount(email, "verified", true);
        SignInTest.start(); // the token log-in brings the verified state
        SignInTest.assertOpens(MainActivity.class);
        RankAndProfileActivity a = profile().get();
        click(a, R.id.btnChangePassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView oldPassword = dialog.findViewById(R.id.edOldPassword);
        ((TextView) dialog.findViewById(R.id.edNewPassword)).setText("Newpass123");

        oldPassword.setText("Wrong1234");
        dialog.findViewById(R.id.btnSend).performClick();
        toast(R.string.error_incorrect_password);
        // The dialog stays open after a wrong old password, so the user can try again.
        assertTrue(dialog.isShowing());

        oldPassword.setText("Secret123");
        dialog.findViewById(R.id.btnSend).performClick();
        toast(R.string.done);
        assertFalse(dialog.isShowing());
        // The backend now holds the new password exactly as typed.
        assertEquals("Newpass123", backendAccount(email, "password"));
    }

    @Test
    public void unchangedProfileSendsNoUpdateOnPause() {
        User user = account("birthday");
        // The birthday and last name are changed only in the locally saved user, which the profile
        // screen then opens with.
        user.setBirthday("24-12-1990");
        user.setLastName("OnlyHere"); // an update's reply would bring back the server's empty last name
        user.saveLocalUser(context());
        // Pausing is the point where an update would be sent. finishTasks lets any such request
        // and its reply land before the last name is checked.
        profile().pause();
        finishTasks();
        assertEquals("OnlyHere", GlobalObjects.getUser(context()).getLastName());
    }
}
