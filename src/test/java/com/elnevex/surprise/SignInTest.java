/*
 * Exercises each way into the app from LoginActivity under Robolectric. It covers the privacy
 * gate, the stored-user token log-in, offline start, e-mail register and log-in, the
 * company-account, Facebook and Google buttons, forgotten password, the inactive-account dialog
 * and the tutorial. Tests run against the backend that the server property points at and read its
 * account records with backendAccount. Started screens come from one app-wide queue. next waits
 * for a start and started takes one or null. assertOpens and open check the class, and open then
 * builds that screen. settle runs before and after each test so that no background task or global
 * user crosses between tests.
 */
package com.elnevex.surprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Login.LoginActivity;
import com.elnevex.surprise.Main.Activity.Login.MyElnevexLoginActivity;
import com.elnevex.surprise.Main.Activity.Login.SurpriseLoginActivity;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Activity.Tutorial.TutorialActivity;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Dialog.DialogAccountInactive;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 11 (sign-in jobs) and issue 10's start test: each job runs from LoginActivity. */
public class SignInTest extends AppTest {

    static LoginActivity start() {
        // Accepting the policy first skips the privacy dialog, so the sign-in buttons exist when
        // tests click them.
        SharedPrefsUtils.setAcceptedPrivacyPolicy(context(), true);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The next screen that the app starts (Robolectric records them for all its activities together), once it starts one. */
    static Intent next() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waiting on peek leaves the intent queued until the next line takes it, so a start made
        // later by a background task is still caught.
        waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** The screen started since the last look, or null. */
    static Intent started() {
        // Does not wait. Tests call it after a wait to show that no further screen was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** signUp, and its chained token log-in done: it has opened the overview. */
    static User account(String nickname) {
        User user = signUp(nickname);
        // Blocks until the overview start appears and takes it off the queue, so later checks
        // begin with an empty queue.
        assertOpens(MainActivity.class);
        return user;
    }

    /** The e-mail of an account that was made on this phone and then signed out of. */
    static String signedOut(String nickname) {
        String email = account(nickname).getEmail();
        // Clears the phone's session but keeps the backend account, so tests can log in again with
        // this e-mail and Secret123.
        SharedPrefsUtils.logOut(context());
        return email;
    }

    /** No task of an earlier test may bring its user into this one, nor one of this test into the next. */
    @Before
    @After
    public void settle() {
        // finishTasks runs before the user is cleared, so a late task cannot set its user again
        // afterwards.
        finishTasks();
        GlobalObjects.user = null;
    }

    static void assertOpens(Class<?> screen) {
        // Takes the start off the queue, so a second assertOpens needs a second start.
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    static <T extends Activity> T open(Class<T> screen) {
        Intent i = next();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // Building from the recorded intent gives the screen the same extras the app sent.
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    static void toast(int text) {
        // Polls until the latest toast has this text, since it may appear after the click returns.
        waitFor(() -> context().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void privacyGateNeedsTheAgeSwitchThenShowsSignInButtons() {
        // Built without start(), so the policy has not been accepted and the dialog shows.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // No sign-in button can be found until the gate is passed.
        assertNull(a.findViewById(R.id.email_sign_in_button));

        // Accept without the age switch is refused with a toast, and the dialog stays.
        privacy.findViewById(R.id.btnAccept).performClick();
        toast(R.string.not_confirmed_age);
        assertTrue(privacy.isShowing());

        ((Switch) privacy.findViewById(R.id.switchConfirm)).setChecked(true);
        privacy.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> !privacy.isShowing());
        for (int id : new int[]{R.id.email_sign_in_button, R.id.btnGoogleLoginVisible, R.id.btnFacebookLoginVisible, R.id.my_elnevex_sign_in_button})
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        // The acceptance is stored; start() sets this same flag directly.
        assertTrue(SharedPrefsUtils.hasAcceptedPrivacyPolicy(context()));
    }

    @Test
    public void storedUserGoesOnToOverviewThroughTokenLogin() {
        User stored = account("stored");
        String nickname = stored.getNickname();
        // A changed local nickname shows whether the token log-in replaced the stored user with
        // the server's.
        stored.setNickname("stale");
        stored.saveLocalUser(context());
        GlobalObjects.user = null; // a new process: only the stored user is left

        start();
        assertOpens(MainActivity.class);
        assertEquals(nickname, GlobalObjects.getUser(context()).getNickname()); // the server's answer was stored
    }

    @Test
    public void storedTokenUnknownToServerStaysOnSignIn() {
        User stored = account("gone");
        // A token the server rejects; the test expects the app to stay on LoginActivity rather
        // than go on with the stored user.
        stored.setAccessToken("not-a-token-of-this-server");
        stored.saveLocalUser(context());
        GlobalObjects.user = null;

        start();
        toast(R.string.wrong_email_password_combination); // the server's 403
        // Nothing was started, not even the overview.
        assertNull(started());
    }

    @Test
    public void offlineStartUsesQuickOfflineLogin() {
        account("offline");
        GlobalObjects.user = null;
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the start takes the offline path, which opens the overview with a
        // notice toast.
        shadowOf(cm).setActiveNetworkInfo(null);

        start();
        assertOpens(MainActivity.class);
        assertEquals(context().getString(R.string.offline_continue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerChecksInputThenOpensOverview() throws Exception {
        LoginActivity login = start();
        click(login, R.id.email_sign_in_button);
        SurpriseLoginActivity a = open(SurpriseLoginActivity.class);
        TextView error = a.findViewById(R.id.tvErrorMessageRegister);

        // Invalid input is reported in tvErrorMessageRegister, and no request leads to a new
        // screen.
        type(a, R.id.edEmailSurpriseRegister, "no-address");
        type(a, R.id.edPasswordSurpriseRegister, "Secret123");
        click(a, R.id.btnSurpriseRegister);
        assertEquals(context().getString(R.string.incorrect_email_address), error.getText().toString());

        String email = newEmail("reg");
        type(a, R.id.edEmailSurpriseRegister, email);
        // A valid address with "weakpass" gets the invalid-password message instead.
        type(a, R.id.edPasswordSurpriseRegister, "weakpass");
        click(a, R.id.btnSurpriseRegister);
        assertEquals(context().getString(R.string.invalid_password), error.getText().toString());
        assertNull(started());

        type(a, R.id.edPasswordSurpriseRegister, "Secret123");
        type(a, R.id.edNicknameSurpriseLogin, "Rudi Reg");
        // Captures System.out only while the register request runs, to read the backend's log.
        // finally restores the stream even if assertOpens fails.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            click(a, R.id.btnSurpriseRegister);
            assertOpens(MainActivity.class);
        } finally {
            System.setOut(out);
        }
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(email, GlobalObjects.getUser(context()).getEmail());
        assertEquals("Rudi Reg", GlobalObjects.getUser(context()).getNickname());

        // The backend's log holds the confirmation mail, and its link verifies the account.
        Matcher mail = Pattern.compile("mail to " + Pattern.quote(email) + ": confirm your account at (\\S+)").matcher(log.toString());
        assertTrue(mail.find());
        // Opening the captured link verifies the account, and the backend record shows it.
        assertTrue(new String(new URL(mail.group(1)).openStream().readAllBytes()).contains("is verified"));
        assertEquals(true, backendAccount(email, "verified"));
    }

    @Test
    public void registerWithTakenEmailShowsUserAlreadyExists() {
        // signedOut leaves the e-mail registered, so registering it again is refused.
        String email = signedOut("taken");
        LoginActivity login = start();
        click(login, R.id.email_sign_in_button);
        SurpriseLoginActivity a = open(SurpriseLoginActivity.class);
        type(a, R.id.edEmailSurpriseRegister, email);
        type(a, R.id.edPasswordSurpriseRegister, "Other1234");
        click(a, R.id.btnSurpriseRegister);
        toast(R.string.user_already_exists);
        assertNull(started());
    }

    @Test
    public void emailLoginRefusesWrongPairThenOpensOverview() {
        String email = signedOut("mail");
        LoginActivity login = start();
        click(login, R.id.email_sign_in_button);
        SurpriseLoginActivity a = open(SurpriseLoginActivity.class);

        type(a, R.id.edEmailSurpriseLogin, email);
        type(a, R.id.edPasswordSurpriseLogin, "Wrong1234");
        click(a, R.id.btnSurpriseLogin);
        toast(R.string.wrong_email_password_combination);
        // A refused log-in leaves no current user.
        assertNull(GlobalObjects.getUser(context()));

        type(a, R.id.edPasswordSurpriseLogin, "Secret123");
        click(a, R.id.btnSurpriseLogin);
        assertOpens(MainActivity.class);
        assertEquals(email, GlobalObjects.getUser(context()).getEmail());
    }

    @Test
    public void companyAccountLoginOpensOverview() {
        String email = signedOut("company");
        LoginActivity login = start();
        click(login, R.id.my_elnevex_sign_in_button);
        MyElnevexLoginActivity a = open(MyElnevexLoginActivity.class);
        // The e-mail goes in with a leading space, and the log-in still opens the overview with
        // user type 3.
        type(a, R.id.edLoginMyElnevex, " " + email);
        type(a, R.id.edPasswordMyElnevex, "Secret123");
        click(a, R.id.btnMyElnevexLogin);
        assertOpens(MainActivity.class);
        assertEquals(3, GlobalObjects.getUser(context()).getUserType());
    }

    @Test
    public void facebookLoginOpensOverview() {
        String email = newEmail("fb");
        // The Facebook sign-in takes its account from this system property. It is cleared in
        // finally so no later test reuses it.
        System.setProperty("stubs.facebook.account", email);
        try {
            LoginActivity a = start();
            click(a, R.id.btnFacebookLoginVisible);
            assertOpens(MainActivity.class);
        } finally {
            System.clearProperty("stubs.facebook.account");
        }
        assertEquals(email, GlobalObjects.getUser(context()).getEmail());
        assertEquals(1, GlobalObjects.getUser(context()).getUserType());
    }

    @Test
    public void googleLoginOpensOverview() {
        String email = newEmail("google");
        System.setProperty("stubs.google.account", email);
        try {
            LoginActivity a = start();
            click(a, R.id.btnGoogleLoginVisible);
            // The Google button starts a screen for result, and its intent is sent back as the
            // result data with RESULT_OK. The plain start record is taken off the shared queue so
            // assertOpens sees the overview next.
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            shadowOf(a).getNextStartedActivity();
            shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, r.intent);
            assertOpens(MainActivity.class);
        } finally {
            System.clearProperty("stubs.google.account");
        }
        assertEquals(email, GlobalObjects.getUser(context()).getEmail());
        assertEquals(2, GlobalObjects.getUser(context()).getUserType());
    }

    @Test
    public void forgotPasswordMailsTheLink() throws Exception {
        String email = signedOut("forgot");
        LoginActivity login = start();
        click(login, R.id.email_sign_in_button);
        SurpriseLoginActivity a = open(SurpriseLoginActivity.class);
        click(a, R.id.btnForgotPassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edEmail)).setText(email);
        // Without the server the request fails with a notice and the dialog stays.
        unreachable();
        dialog.findViewById(R.id.btnSend).performClick();
        toast(R.string.error_occured);
        assertTrue(dialog.isShowing());
        // Sets the server address back from the surprise.server property, so the second send
        // reaches the backend and a reset code is stored.
        AshHttpUrlConnection.ashURL = System.getProperty("surprise.server");
        dialog.findViewById(R.id.btnSend).performClick();
        toast(R.string.check_your_mail);
        assertFalse(dialog.isShowing());
        assertNotNull(backendAccount(email, "resetCode"));
    }

    @Test
    public void inactiveAccountGetsDialogAndResendReachesServer() throws Exception {
        String email = account("late").getEmail();
        // Moves the account's created time back 20 days in epoch seconds (20 * 86400 = 1,728,000
        // s), so the next start shows the inactive dialog instead of the overview.
        backendAccount(email, "created", (System.currentTimeMillis() / 1000) - 20 * 86400L);
        GlobalObjects.user = null;

        start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogAccountInactive);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(started());
        // For an account created 20 days ago, the dialog text is expected to mention 8 days.
        assertTrue(((TextView) dialog.findViewById(R.id.tvInactive)).getText().toString().contains(" 8 days"));

        // Resending asks the backend for a new confirmation, which shows up as a confirmCode on
        // the account.
        dialog.findViewById(R.id.btnSend).performClick();
        toast(R.string.check_your_mail);
        assertNotNull(backendAccount(email, "confirmCode"));
    }

    @Test
    public void tutorialOnFirstStartThenOverview() {
        account("tutor");
        // The first overview start opens the tutorial, and open reads that start.
        Robolectric.buildActivity(MainActivity.class).setup();
        TutorialActivity tutorial = open(TutorialActivity.class);
        // Closing replaces the tutorial with the overview and finishes it.
        click(tutorial, R.id.btnCloseTutorial);
        assertOpens(MainActivity.class);
        assertTrue(tutorial.isFinishing());

        // Taps through the pages: the first tap on the third page opens the overview once, in the tutorial's place.
        TutorialActivity paged = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Four taps go one beyond the tap that opens the overview, so a repeated start would show
        // up in started().
        for (int tap = 0; tap < 4; tap++)
            paged.findViewById(R.id.viewFlipperTutorial).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertOpens(MainActivity.class);
        assertNull(started());
        assertTrue(paged.isFinishing());

        // A later overview start must not open the tutorial again. Every start queued after it is
        // checked to be some other screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        Intent i;
        while ((i = started()) != null)
            assertFalse(TutorialActivity.class.getName().equals(i.getComponent().getClassName()));
    }
}
