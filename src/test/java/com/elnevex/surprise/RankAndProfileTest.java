/*
 * Robolectric tests that drive the app's profile screen, its feature switches, profile edits and
 * local sound settings against a running backend whose address comes from the "surprise.server"
 * system property. Helpers act as the other phone or the server through the app's own HTTP client,
 * and read or set server-side account state through backendAccount. A message travels send, then
 * poll, then play: the other account posts it, the signed-in app fetches and schedules it, and
 * firing the alarm plays it. The profile controller field, the static server URL, the default time
 * zone and the screens' isRunning flags are shared across calls, and restore() resets them after
 * each test.
 */
package com.elnevex.surprise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.*;
import android.widget.*;

import com.elnevex.surprise.Main.Activity.Overview.*;
import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.*;
import com.elnevex.surprise.Main.Command.*;
import com.elnevex.surprise.Main.Communication.*;
import com.elnevex.surprise.Main.Dialog.DialogNewAchievement;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.*;

import org.json.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Issue 16: the profile screen (rank, achievements, features, profile) and what its settings change. */
public class RankAndProfileTest extends AppTest {

    /**
     * Captured when the test object is built, before atNoon() changes the default, so restore()
     * can put the real zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by openProfile and read by showTab, page and featureRow, so those only work after a
     * profile has been opened.
     */
    private ActivityController<RankAndProfileActivity> profile;

    /** As in a fresh app, no screen of an earlier test listens for the app's events. */
    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // Tests that point the client at a closed port or at dev mode change this static URL, so
        // it is reset to the backend's address.
        AshHttpUrlConnection.ashURL = System.getProperty("surprise.server");
        MainActivity.isRunning = false;
        PurchaseActivity.isRunning = false;
    }

    /** A request of the app's own client as the account (the other phone, or the server's copy). */
    private static JSONObject post(User as, int type, int userType, Object... keysAndValues) {
        // Pairs in keysAndValues are read as key then value, so an odd count fails on the last
        // index.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", as.getAccessToken());
        for (int i = 0; i < keysAndValues.length; i += 2) params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        try {
            // Any failure, from the network or the JSON, becomes an AssertionError so the calling
            // test fails instead of needing a throws clause.
            String reply = AshHttpUrlConnection.sendPostRequest(params, type, userType, context());
            // A reply that is a bare array is wrapped so one JSONObject type fits every reply,
            // e.g. [{"messageId":7}] becomes {"list":[{"messageId":7}]}, which send() reads under
            // "list".
            return new JSONObject(reply.startsWith("[") ? "{\"list\":" + reply + "}" : reply);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The token log-in's reply. */
    private static JSONObject onServer(User user) {
        return post(user, AshHttpUrlConnection.SEND_REGISTER_REQUEST, 5);
    }

    /** The server's count of a feature's uses left (1 once a lasting one is bought). */
    @SuppressWarnings("unchecked")
    private static int uses(User user, int feature) {
        try {
            // A feature never bought has no entry, and getOrDefault turns that into 0.
            return ((Map<Integer, Integer>) backendAccount(user.getEmail(), "features")).getOrDefault(feature, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each side sends its own contact request with the same status, so the contact holds from both
     * accounts before a message is sent.
     */
    private static void befriend(User a, User b) {
        post(a, AshHttpUrlConnection.ADD_CONTACT_REQUEST, 0, "id", b.getId(), "status", 3);
        post(b, AshHttpUrlConnection.ADD_CONTACT_REQUEST, 0, "id", a.getId(), "status", 3);
    }

    /** The sender's phone sends a doorbell to start now; returns the message id. */
    private static int send(User from, User to) throws Exception {
        // Seconds since the epoch; localTimestamp gets the same value narrowed to int.
        long now = System.currentTimeMillis() / 1000;
        // Only one receiver is sent, so the first entry of the reply's list holds the id of the
        // new message.
        return post(from, AshHttpUrlConnection.SEND_MESSAGE, 0, "receiverIds", new JSONArray().put(to.getId()),
                "messageData", new JSONObject().put("sound", "doorbell.mp3").put("message", "hi").put("startNow", 1).put("time", now),
                "localTimestamp", (int) now).getJSONArray("list").getJSONObject(0).getInt("messageId");
    }

    private static void credits(User user, int n) throws Exception {
        // Sets the server's credit balance directly rather than buying through the shop.
        backendAccount(user.getEmail(), "credits", n);
    }

    private static void buyFeature(int id) {
        // A one-element array, because the callback lambda cannot assign a captured local; waitFor
        // then blocks until the purchase callback has run.
        boolean[] done = {false};
        AshAsyncTask.doBuyFeature(context(), id, () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** The signed-in app polls for the message; play() lets its alarm go off. */
    private static int poll(int id) {
        // Only the signed-in app's fetch is started here; the wait ends once the command is stored
        // locally under the sender's message id.
        AshAsyncTask.doGetCommands(context());
        waitFor(() -> Command.getCommandById(context(), id, false) != null);
        return id;
    }

    private static Command play(int id) throws Exception {
        // Fires the PendingIntent of the alarm that poll's command scheduled, so poll must run
        // first for an alarm to exist.
        shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // The wait treats every status from STATUS_PLAYED_SILENTLY upward as played, so it covers
        // both silent and loud playback.
        waitFor(() -> Command.getCommandById(context(), id, false).getStatus() >= Command.STATUS_PLAYED_SILENTLY);
        return Command.getCommandById(context(), id, false);
    }

    private static int receive(User from, User to) throws Exception {
        return play(poll(send(from, to))).getStatus();
    }

    private static void setLoud() {
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        // Music stream at its maximum, so a command that is not silenced has no reason to play
        // quietly.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /** A local time zone where it is about noon (12:00-13:59 while a test runs). */
    private static void atNoon() {
        // The offset 12 - utcHour puts local time at hour 12: at 09:30 UTC the zone is "GMT+3" and
        // local time 12:30; at 20:10 UTC it is "GMT-8" and 12:10. Offsets range from -11 to +12,
        // and %+d always writes the sign.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(java.util.Locale.US, "GMT%+d", 12 - utcHour)));
    }

    private static MainActivity overview() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the profile on a tab from the overview's menu once the overview's sync brought what the
     * test needs. The overview behind is closed (as the system may do): it plays no test message.
     */
    private RankAndProfileActivity openProfile(int tab, BooleanSupplier synced) {
        // The overview must run its own start-up sync, which fills GlobalObjects' user before the
        // profile reads it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(synced);
        shadowOf(main.get()).clickMenuItem(R.id.action_profile);
        // The overview may start other activities first, so started intents are skipped until the
        // profile's, which carries the extras the menu set.
        Intent next;
        do next = shadowOf(main.get()).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(RankAndProfileActivity.class.getName()));
        // Destroying the overview before building the profile means a later test message is not
        // also handled by it.
        main.pause().stop().destroy();
        noListeners();
        profile = Robolectric.buildActivity(RankAndProfileActivity.class, next).setup();
        return showTab(tab);
    }

    private RankAndProfileActivity openProfile(int tab) {
        return openProfile(tab, () -> true);
    }

    private RankAndProfileActivity showTab(int tab) {
        profile.get().getSupportActionBar().setSelectedNavigationItem(tab);
        // A condition already met gives waitFor one turn after the tab switch before the page is
        // looked up.
        waitFor(() -> true);
        return profile.get();
    }

    /**
     * Indexed by tab: 0 profile, 1 achievements, 2 features.
     */
    private static final Class<?>[] PAGES = {RankAndProfileActivityProfileFragment.class,
            RankAndProfileActivityAchievementsFragment.class, RankAndProfileActivityFeaturesFragment.class};

    private View page(int tab) {
        // A fragment of the right class that has no view yet is skipped, so only a page that has
        // been built counts.
        for (Fragment f : profile.get().getSupportFragmentManager().getFragments())
            if (PAGES[tab].isInstance(f) && f.getView() != null) return f.getView();
        throw new AssertionError("no page " + tab);
    }

    /** The feature list's row of a feature (in id order), scrolled into view. */
    private View featureRow(int id) {
        ListView list = page(2).findViewById(R.id.lvFeatures);
        // Takes a feature id as the list position, so features must be listed in id order.
        list.setSelection(id);
        waitFor(() -> list.getFirstVisiblePosition() <= id && list.getLastVisiblePosition() >= id);
        // A ListView only keeps children for visible rows, so the index is relative to the first
        // visible one: id 9 with row 5 first visible is child 4.
        return list.getChildAt(id - list.getFirstVisiblePosition());
    }

    private static String[] array(int id) {
        return context().getResources().getStringArray(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void setMuteWindow(int fromHour, int untilHour) {
        featureRow(AppFeature.GOOD_NIGHT).findViewById(R.id.btnMuteTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker from = dialog.findViewById(R.id.timePickerMuteFrom), until = dialog.findViewById(R.id.timePickerMuteUntil);
        // Only whole hours are set; both minutes are zeroed, so the window reads as "HH:00 -
        // HH:00".
        from.setHour(fromHour);
        from.setMinute(0);
        until.setHour(untilHour);
        until.setMinute(0);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void threePagesShowRankAchievementsAndFeaturesFromTheRawFiles() throws Exception {
        User friend = signUp("friend"), me = signUp("ranker");
        befriend(me, friend);
        send(me, friend);
        credits(me, 5);
        // The wait ends once the sync has brought the first achievement, earned by the message
        // just sent.
        openProfile(0, () -> GlobalObjects.getUser(context()).getRank().getAchievements().size() == 1);
        View rank = page(0);
        assertEquals("1", text(rank, R.id.tvRankViewPoints));
        assertEquals("6", text(rank, R.id.tvProfileRankViewCredits)); // 5 bought, 1 for the first surprise
        assertEquals(1, ((ViewGroup) rank.findViewById(R.id.layoutAchievements)).getChildCount());
        // The stored user keeps the rank's sent count.
        GlobalObjects.getUser(context()).saveLocalUser(context());
        // Dropping the cached user makes the next getUser load the copy just saved, so the
        // assertion checks what was stored.
        GlobalObjects.user = null;
        assertEquals(1, GlobalObjects.getUser(context()).getRank().getSentMessagesCount());

        showTab(1);
        View achievements = page(1);
        assertEquals("1/10", text(achievements, R.id.tvAchievementCount)); // 10 in achievements.json
        ListView list = achievements.findViewById(R.id.lvAchievementsRank);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals(array(R.array.achievement_names)[0], text(first, R.id.tvAchievementName));
        assertEquals("1/1", text(first, R.id.tvAchievementPercentage));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvAchievementPointsDone).getVisibility());
        assertEquals("1/25", text(second, R.id.tvAchievementPercentage));
        // The second achievement has one of its 25 steps done and shows its reward of 5 points.
        assertEquals("+ 5", text(second, R.id.tvAchievementPoints));

        showTab(2);
        assertEquals(10, ((ListView) page(2).findViewById(R.id.lvFeatures)).getCount());
        assertEquals(array(R.array.feature_titles)[0], text(featureRow(0), R.id.tvFeatureTitle));
        assertEquals("20", text(featureRow(0), R.id.tvFeatureCosts)); // costs in buy_features.json
        assertEquals("500", text(featureRow(9), R.id.tvFeatureCosts));
        assertEquals(4, SoundCategory.getRawSounds(context()).size()); // sounds.json
        assertEquals(17, Sound.getAllSoundsCount(context()));
    }

    @Test
    public void newAchievementDialogLeadsToTheAchievements() throws Exception {
        User friend = signUp("fan"), me = signUp("achiever");
        SharedPrefsUtils.setFirstStart(context(), false); // the tutorial was seen
        befriend(me, friend);
        send(me, friend);
        MainActivity overview = overview();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogNewAchievement);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(array(R.array.achievement_names)[0],
                text(dialog.getWindow().getDecorView(), R.id.tvNewAchievementDialogName));
        dialog.findViewById(R.id.btnNewAchievementDialogGetMoreSoundsOrFeatures).performClick();
        Intent next = shadowOf(overview).getNextStartedActivity();
        assertEquals(RankAndProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("page", 0));
    }

    @Test
    public void buyAFeatureWithCreditsFromTheList() throws Exception {
        User me = signUp("buyer");
        credits(me, 20);
        // The list must be opened only after the sync has brought the 20 credits, or the purchase
        // would see an older balance.
        openProfile(2, () -> GlobalObjects.getUser(context()).getCredits() == 20);
        View row = featureRow(AppFeature.GOOD_NIGHT);
        row.findViewById(R.id.switchFeature).performClick();

        // 15 paid, 2 back for the big-spender achievement; the list is built again from the server's answer.
        waitFor(() -> "7".equals(text(page(2), R.id.tvProfileRankViewCredits)));
        assertTrue(ShadowToast.showedToast(context().getString(R.string.purchase_successful)));
        assertEquals(1, uses(me, AppFeature.GOOD_NIGHT));
        row = featureRow(AppFeature.GOOD_NIGHT);
        assertTrue(((CompoundButton) row.findViewById(R.id.switchFeature)).isChecked());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnMuteTime).getVisibility());
        assertEquals("1/10", text(page(2), R.id.tvFeatureCount));
    }

    @Test
    public void tooFewCreditsShowNotEnoughCreditsAndTheShop() throws Exception {
        User me = signUp("poor");
        credits(me, 5);
        RankAndProfileActivity screen = openProfile(2, () -> GlobalObjects.getUser(context()).getCredits() == 5);
        CompoundButton creator = featureRow(AppFeature.CREATOR_OF_GROUPS).findViewById(R.id.switchFeature);
        creator.performClick();

        assertFalse(creator.isChecked());
        // The number in parentheses is part of the toast text the test expects for this feature.
        assertEquals(context().getString(R.string.not_enough_credits) + " (15)", ShadowToast.getTextOfLatestToast());
        Intent shop = shadowOf(screen).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), shop.getComponent().getClassName());
        // The shop is opened on its feature page, named by the "type" extra.
        assertEquals("android.feature", shop.getStringExtra("type"));
        assertEquals(0, uses(me, AppFeature.CREATOR_OF_GROUPS));
    }

    @Test
    public void switchCatizorAndGoodNightOffAndOn() throws Exception {
        User me = signUp("switcher");
        atNoon();
        // A window from 10:00 to 15:00 contains atNoon()'s 12:00-13:59, so the muted icon depends
        // only on the switch.
        SharedPrefsUtils.setMuteTime(context(), SharedPrefsUtils.PREF_MUTE_TIME_FROM, "10:00");
        SharedPrefsUtils.setMuteTime(context(), SharedPrefsUtils.PREF_MUTE_TIME_UNTIL, "15:00");
        // 18 credits pays for both features: 3 for the catizor, as in the catizor test, and 15 for
        // good night.
        credits(me, 18);
        buyFeature(AppFeature.CATIZOR);
        buyFeature(AppFeature.GOOD_NIGHT);
        // Bought features start on, so the first pass turns both off and the second turns them
        // back on.
        for (boolean on : new boolean[]{false, true}) {
            openProfile(2);
            featureRow(AppFeature.CATIZOR).findViewById(R.id.switchFeature).performClick();
            View goodNight = featureRow(AppFeature.GOOD_NIGHT);
            goodNight.findViewById(R.id.switchFeature).performClick();
            assertEquals(on ? View.VISIBLE : View.GONE, goodNight.findViewById(R.id.btnMuteTime).getVisibility());

            // Back on the overview, its feature icons follow the switches.
            profile.pause().stop().destroy();
            MainActivity overview = overview();
            int shown = on ? View.VISIBLE : View.INVISIBLE;
            assertEquals(shown, overview.findViewById(R.id.ivCatizor).getVisibility());
            assertEquals(shown, overview.findViewById(R.id.ivMuted).getVisibility());
        }
    }

    @Test
    public void goodNightWindowSilencesCommandsInsideItOnly() throws Exception {
        User friend = signUp("owl"), me = signUp("sleeper");
        befriend(me, friend);
        atNoon();
        credits(me, 15);
        buyFeature(AppFeature.GOOD_NIGHT);
        openProfile(2);
        // 10 to 15 contains the current local hour, 12 or 13, so a command now falls inside the
        // window.
        setMuteWindow(10, 15);
        assertEquals("10:00 - 15:00", text(featureRow(AppFeature.GOOD_NIGHT), R.id.btnMuteTime));
        setLoud();
        assertEquals(Command.STATUS_PLAYED_SILENTLY, receive(friend, me));

        // A window that ended earlier today (it does not wrap past midnight) silences nothing.
        setMuteWindow(8, 10);
        assertEquals(Command.STATUS_PLAYED_LOUDLY, receive(friend, me));

        // A window over midnight that starts this hour silences now.
        setMuteWindow(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 10);
        assertEquals(Command.STATUS_PLAYED_SILENTLY, receive(friend, me));
    }

    @Test
    public void catizorUseCountsDownOnTheServerAlsoWhenItWasQueuedOffline() throws Exception {
        User friend = signUp("catfriend"), me = signUp("catowner");
        // Every media source reports 1000 ms duration and no preparation delay, so playback can
        // complete in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        befriend(me, friend);
        credits(me, 3);
        buyFeature(AppFeature.CATIZOR);
        assertEquals(1, uses(me, AppFeature.CATIZOR));
        setLoud();
        int id = poll(send(friend, me));

        // The catizor plays a cat instead, while the backend cannot be reached: the use is kept.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            AshHttpUrlConnection.ashURL = "http://127.0.0.1:" + closed.getLocalPort();
        }
        play(id);
        assertTrue(ShadowToast.showedToast("\uD83D\uDC31"));
        // The refused use report is stored as one delayed request instead of being dropped.
        waitFor(() -> SharedPrefsUtils.getDelayedRequests(context()).size() == 1);
        // The URL is restored before the connectivity broadcast so the kept request reaches the
        // real backend.
        AshHttpUrlConnection.ashURL = System.getProperty("surprise.server");
        assertEquals(1, uses(me, AppFeature.CATIZOR));

        // Back online, CommandsChecker sends what was kept.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both must hold: the queue is emptied and the server's count dropped from 1 to 0.
        waitFor(() -> SharedPrefsUtils.getDelayedRequests(context()).isEmpty()
                && uses(me, AppFeature.CATIZOR) == 0);
    }

    @Test
    public void profileEditsAreSavedOnLeavingThePage() throws Exception {
        User me = signUp("editor");
        openProfile(0);
        View page = page(0);
        ((EditText) page.findViewById(R.id.edFirstName)).setText("Ada");
        ((EditText) page.findViewById(R.id.edLastName)).setText("Lovelace");
        ((EditText) page.findViewById(R.id.edNickname)).setText("countess");
        page.findViewById(R.id.btnChooseBirthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1990, Calendar.DECEMBER, 5);
        picker.findViewById(R.id.btnClose).performClick();

        // Pausing is what sends the edits, so the test waits for the nickname to arrive and then
        // checks the other fields in one reply.
        profile.pause();
        waitFor(() -> "countess".equals(onServer(me).optString("nickname")));
        JSONObject saved = onServer(me);
        assertEquals("Ada", saved.getString("firstName"));
        assertEquals("Lovelace", saved.getString("lastName"));
        assertEquals("05-12-1990", saved.getString("birthday"));
    }

    @Test
    public void profilePictureIsUploadedAndShownInTheOverview() throws Exception {
        signUp("painter");
        // Both storage permissions are granted before the picture is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A MediaScan provider registered under MediaStore's authority answers the screen's media
        // queries.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        RankAndProfileActivity screen = openProfile(0);
        page(0).findViewById(R.id.ivProfilePic).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picture = new File(context().getCacheDir(), "me.png");
        // An 8x8 bitmap, so the overview's image can be recognised as this picture by its width.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A non-empty image on the user shows the upload finished before the profile is closed.
        waitFor(() -> !GlobalObjects.getUser(context()).getImage().isEmpty());

        profile.pause().stop().destroy();
        ImageView shown = overview().findViewById(R.id.ivRankViewPic);
        // Loading into the overview's view may finish later, so the check repeats until an
        // 8-pixel-wide bitmap is shown.
        until(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 8);
    }

    @Test
    public void localSettingsVibrateMuteAndAlwaysLoud() throws Exception {
        User friend = signUp("caller"), me = signUp("listener");
        befriend(me, friend);
        openProfile(0);
        View page = page(0);
        CheckBox vibrate = page.findViewById(R.id.cbVibrate), muted = page.findViewById(R.id.cbMuted),
                alwaysLoud = page.findViewById(R.id.cbAlwaysLoud);
        // One click turns vibration off, so it starts on.
        vibrate.performClick();
        assertFalse(me.isVibrateAllowed(context()));

        // The phone is quiet; always loud plays the message loudly all the same.
        alwaysLoud.performClick();
        // setLoud() is not called here, so always loud alone must raise the playback.
        assertEquals(Command.STATUS_PLAYED_LOUDLY, receive(friend, me));

        // Muted turns always loud off, and a message is put aside unplayed.
        muted.performClick();
        // Checking muted also clears always loud, both in the box and in the stored setting.
        assertFalse(alwaysLoud.isChecked());
        assertFalse(me.isAlwaysLoud(context()));
        assertEquals(Command.STATUS_PLAYED_SILENTLY, receive(friend, me));
    }

    @Test
    public void devModeFromTheAboutDialog() {
        signUp("developer");
        MainActivity overview = overview();
        // A MenuBuilder inflated by the overview gives the real "about" item, whose click handler
        // opens the dialog.
        MenuBuilder menu = new MenuBuilder(overview); // the overview's own menu; "about" has android:onClick
        overview.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.action_about, 0);
        View message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        int toasts = ShadowToast.shownToastCount();
        // The first ten taps show no toast, which the unchanged toast count proves.
        for (int tap = 1; tap <= 10; tap++) message.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        message.performClick();
        // The eleventh tap toggles the mode once and the twelfth turns it on, so the first toggle
        // leaves it off.
        assertEquals("Dev mode DEACTIVATED", ShadowToast.getTextOfLatestToast());
        message.performClick();
        assertEquals("Dev mode ACTIVATED", ShadowToast.getTextOfLatestToast());
        // While dev mode is on, the client's static URL is replaced by this fixed address and the
        // setting is stored.
        assertEquals("http://dev.service.example/", AshHttpUrlConnection.ashURL);
        assertTrue(SharedPrefsUtils.isDevModeActive(context()));

        // Off again, the app talks to its own backend again.
        message.performClick();
        assertFalse(SharedPrefsUtils.isDevModeActive(context()));
        // Turning it off restores the address from the same system property restore() uses.
        assertEquals(System.getProperty("surprise.server"), AshHttpUrlConnection.ashURL);
    }
}
