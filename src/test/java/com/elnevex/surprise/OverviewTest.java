/*
 * Robolectric tests of the overview, message pushes, alarms and the played-message dialog, with
 * alice and bob each taking turns on one simulated phone. phone() wipes the app's shared
 * preferences, switches the acting account and records it in onPhone; overview() only wipes again
 * when the account changes. Messages are posted straight through the app's request code instead of
 * its UI, and each phone's stored status is then read with status(). Pushes reach the app through
 * the messaging service's onMessageReceived, while alarms and notices are read from the shadow
 * managers. Many tests end on alice's phone, waiting for her stored copy to show the status bob's
 * phone reported.
 */
package com.elnevex.surprise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.hardware.*;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.elnevex.surprise.Main.Activity.Contacts.ContactsActivity;
import com.elnevex.surprise.Main.Activity.Contacts.FindContactsActivity;
import com.elnevex.surprise.Main.Activity.Groups.GroupEditActivity;
import com.elnevex.surprise.Main.Activity.Groups.GroupsActivity;
import com.elnevex.surprise.Main.Activity.Login.LoginActivity;
import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Activity.PrivacyPolicy.PrivacyPolicyActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.RankAndProfileActivity;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Communication.Firebase.MyFirebaseMessagingService;
import com.elnevex.surprise.Main.Dialog.*;
import com.elnevex.surprise.Main.Dialog.DialogMoreApps.DialogMoreApps;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.Notifier;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.*;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

/** Issue 12: the overview and receiving messages; alice sends, bob receives, each on a phone of their own. */
public class OverviewTest extends AppTest {

    /**
     * Set by friends() or signUp in each test; send() always addresses bob.
     */
    private User alice, bob;
    /** The account whose phone the app runs on now. */
    private static User onPhone;
    /**
     * Epoch seconds when the test instance is built; JUnit 4 builds a new instance for each test.
     * later is one hour on, for messages that must not be due yet.
     */
    private final long now = System.currentTimeMillis() / 1000, later = now + 3600;

    /**
     * Runs before each test so no phone is carried over from an earlier one.
     */
    @Before
    public void noPhoneYet() {
        onPhone = null;
    }

    @Test
    public void pollShowsRowStoresStatusTwoSetsAlarmAndSenderSeesIt() throws Exception {
        int id = friendsAndSend("Later", later);
        MainActivity main = overview(bob).get();
        waitFor(() -> status(id) == 2);
        View row = row(main);
        assertEquals("alice", text(row, R.id.tvSender));
        assertEquals("?", text(row, R.id.tvMessage));
        assertFalse(text(row, R.id.tvMessageTime).isEmpty());
        assertEquals(R.drawable.ic_status_received, icon(row, R.id.ivStatus));
        // The alarm must be set for the exact time the stored command reports, and its intent must
        // carry the command's id.
        assertEquals(Command.getCommandById(context(), id, false).getLocalTriggerTimeMillis(context()), alarm().triggerAtTime);
        assertEquals(id, shadowOf(alarm().operation).getSavedIntent().getIntExtra("commandId", 0));

        // The condition makes sure alice's own sync has picked up bob's status before her row is
        // read.
        row = row(overview(alice, () -> status(id) == 2).get());
        assertEquals("bob", text(row, R.id.tvSender));
        assertEquals("Later", text(row, R.id.tvMessage));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivHasSent).getVisibility());
        assertEquals(R.drawable.ic_status_received, icon(row, R.id.ivStatus));
    }

    @Test
    public void resumeSyncsAndPollsAgainEverySixtySeconds() throws Exception {
        friends();
        ActivityController<MainActivity> c = overview(bob);
        MainActivity main = c.get();
        // The first sync has to finish before the clock is advanced, or its own fetch would pick
        // up the message sent next.
        waitFor(() -> !SharedPrefsUtils.getLocalSoundCategory(context()).isEmpty() && !Contact.getLocalContactList(context()).isEmpty()
                && SharedPrefsUtils.getRankFromPrefs(context()).getAddedContactsPeakCount() == 1);
        int id = send(alice, "Ping", later, "random.mp3");
        idle(55);
        assertEquals(-1, status(id));
        idle(6);
        waitFor(() -> status(id) == 2 && ((ListView) main.findViewById(R.id.lvMessages)).getAdapter().getCount() == 1);

        // Paused, the overview polls no more; resumed, it fetches at once.
        c.pause();
        int next = send(alice, "Pong", later, "random.mp3");
        idle(61);
        assertEquals(-1, status(next));
        c.resume();
        waitFor(() -> status(next) == 2);
    }

    @Test
    public void ownMessageNotYetReceivedStaysSentOnSendersPhone() throws Exception {
        int id = friendsAndSend("Not yet", later);
        overview(alice, () -> status(id) != -1);
        assertEquals(1, status(id));
        assertNull(alarm());
    }

    @Test
    public void pushOfEachType() throws Exception {
        int id = friendsAndSend("Pushed", later);
        phone(bob);
        pushCommand(id, later, "Kept");
        assertEquals(2, status(id));
        assertEquals(id, shadowOf(alarm().operation).getSavedIntent().getIntExtra("commandId", 0));
        push("type", "1");
        assertEquals("\u2795 " + context().getString(R.string.someone_has_added_you), notice(1));
        assertEquals(1, Notifier.getNewRequests(context(), 0));
        push("type", "2");
        assertEquals("\u2705 " + context().getString(R.string.confirmed_request), notice(1));
        // Group id 77 does not need to exist on the server; the push data alone creates the local
        // group read below.
        push("type", "4", "groupId", "77", "groupAdmin", "" + alice.getId(), "groupName", "Band");
        assertEquals("\u2795 " + context().getString(R.string.new_group_invitation), notice(4));
        assertEquals(1, Notifier.getNewRequests(context(), 1));
        assertEquals("Band", Group.getGroupById(context(), 77).getName());

        // alice's phone must already hold the message at status 2, so the type 3 push changes a
        // row that is on screen.
        MainActivity main = overview(alice, () -> status(id) == 2).get();
        push("type", "3", "commandId", "" + id, "status", "5");
        assertEquals(5, status(id));
        // The row is built again after the push, so its icon shows the stored status 5.
        assertEquals(R.drawable.ic_status_intercepted, icon(row(main), R.id.ivStatus));
    }

    @Test
    public void alarmPlaysDueRandomSoundOnFreshInstallWithTrayNotice() throws Exception {
        int id = friendsAndSend("Boo", now);
        phone(bob);
        pushCommand(id, now, "Boo");
        alarm().operation.send();
        waitFor(() -> status(id) == 3);
        assertEquals("Boo", notice(0));
        overview(alice, () -> status(id) == 3);
    }

    @Test
    public void eachWaitingMessagePlaysAtItsOwnTime() throws Exception {
        friends();
        long at = System.currentTimeMillis() / 1000;
        int first = send(alice, "First", at + 2, "random.mp3"), second = send(alice, "Second", at + 4, "random.mp3");
        phone(bob);
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> status(first) == 2 && status(second) == 2);
        // The system: each alarm goes off at its time (the app reads the real clock).
        ShadowAlarmManager system = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        List<Integer> fired = new ArrayList<>();
        // getNextScheduledAlarm removes each alarm it returns, so the loop ends when none are
        // left. The bound of 3 lets one extra alarm show up in the list compared below without
        // looping forever.
        for (ShadowAlarmManager.ScheduledAlarm alarm; fired.size() < 3 && (alarm = system.getNextScheduledAlarm()) != null; ) {
            // The app reads the real clock, so the thread sleeps until the trigger time instead of
            // moving the looper.
            Thread.sleep(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis()));
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("commandId", 0);
            alarm.operation.send();
            finishTasks();
            fired.add(id);
            assertEquals(3, status(id));
            assertEquals(id == first ? "First" : "Second", notice(0));
        }
        assertEquals(List.of(first, second), fired);
    }

    @Test
    public void playedDialogCountsDownInterceptsSharesAndRevenges() throws Exception {
        int id = friendsAndSend("Gotcha", now);
        MainActivity main = overview(bob).get();
        Dialog dialog = playedDialog();
        TextView time = dialog.findViewById(R.id.tvPlayedCommandDialogTime);
        String before = time.getText().toString();
        idle(1);
        assertNotEquals(before, time.getText().toString());
        // The bound stops the loop if status 5 is never reached, and the assertion below then
        // fails.
        for (int i = 0; i < 15 && status(id) != 5; i++) dialog.findViewById(R.id.btnIntercept).performClick();
        assertEquals(5, status(id));
        dialog.findViewById(R.id.imgBtnShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        dialog.findViewById(R.id.btnRevenge).performClick();
        assertEquals(alice.getId(), shadowOf(main).getNextStartedActivity().getIntExtra("sender", -1));
        overview(alice, () -> status(id) == 5);
    }

    @Test
    public void playedDialogTimesOutPlaysLoudAndOffersThisSound() throws Exception {
        friends();
        credits(5);
        // friends() left alice acting, so the credits and the sound are hers; sending a bought
        // sound depends on this.
        AshAsyncTask.doBuySound(context(), new ArrayList<>(List.of(Sound.getSoundFromString(context(), "cat_grumpy_cat.mp3"))), () -> {});
        finishTasks();
        int id = send(alice, "Meow", now, "cat_grumpy_cat.mp3");
        phone(bob);
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        overview(bob);
        Dialog dialog = playedDialog();
        idle(6);
        waitFor(() -> status(id) == 4);
        assertTrue(GlobalObjects.getMediaPlayer().isPlaying());
        assertEquals("Meow", notice(0));
        // Replayed while the first play still sounds, the first player is stopped and released.
        MediaPlayer first = GlobalObjects.getMediaPlayer();
        dialog.findViewById(R.id.reLaDialogPlayCommand).performClick();
        // The first player must be in the END state, meaning it was released, once the replay
        // starts a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Stopped by hand so the next tap shows whether a replay starts a new playing player.
        GlobalObjects.getMediaPlayer().stop();
        dialog.findViewById(R.id.reLaDialogPlayCommand).performClick();
        assertTrue(GlobalObjects.getMediaPlayer().isPlaying());
        idle(3);
        dialog.findViewById(R.id.btnGetThisSound).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogPurchaseSound);
        overview(alice, () -> status(id) == 4);
    }

    @Test
    public void shakeTapsInterceptWhenFeatureThreeIsBought() throws Exception {
        int id = friendsAndSend("Shake", now);
        phone(bob);
        credits(10);
        AshAsyncTask.doBuyFeature(context(), 3, () -> {});
        finishTasks();
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        overview(bob);
        playedDialog();
        // 30 on the z axis is the spike and 9.8 a resting reading. The 25 resting events after
        // each spike separate one shake from the next.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 30f}).setTimestamp(1).build();
        SensorEvent rest = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).setTimestamp(2).build();
        for (int i = 0; i < 15 && status(id) != 5; i++) {
            shadowOf(sensors).sendSensorEventToListeners(shake);
            for (int j = 0; j < 25; j++) shadowOf(sensors).sendSensorEventToListeners(rest);
        }
        assertEquals(5, status(id));
    }

    @Test
    public void revengeOnIncognitoMessageKeepsSenderHiddenAndSilentPlayReachesSender() throws Exception {
        friends();
        credits(3);
        AshAsyncTask.doBuyFeature(context(), 6, () -> {});
        finishTasks();
        // The trailing 6 goes into activeFeatures, the same feature alice just bought.
        int id = send(alice, "Guess who", now, "random.mp3", 6);
        MainActivity main = overview(bob).get();
        playedDialog();
        assertEquals(context().getString(R.string.unknown), text(row(main), R.id.tvSender));
        idle(6);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRevenge).performClick();
        assertFalse(opened(main, NewMessageActivity.class).hasExtra("sender"));
        overview(alice, () -> status(id) == 3);
    }

    @Test
    public void replayPlayedMessageThenDeleteItByLongPressAndItStaysGone() throws Exception {
        int id = friendsAndSend("Again", now);
        // The sleep puts bob's first fetch in a later second than alice's send, as the comment
        // says.
        Thread.sleep(1000); // the phone's first fetch comes in a later second than the send
        ActivityController<MainActivity> overview = overview(bob);
        MainActivity main = overview.get();
        playedDialog();
        idle(6);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPlayedCommandClose).performClick();
        // Zero seconds only runs what is already queued, letting the list redraw after the dialog
        // closes.
        idle(0);
        ListView list = main.findViewById(R.id.lvMessages);
        View row = list.getChildAt(0);
        GlobalObjects.getMediaPlayer().stop();
        row.findViewById(R.id.btnMessagePlay).performClick();
        assertTrue(GlobalObjects.getMediaPlayer().isPlaying());
        assertEquals("Again", ShadowToast.getTextOfLatestToast());
        row.performClick();
        assertEquals("\"Again\"", text(ShadowDialog.getLatestDialog().findViewById(R.id.mainRelativeLayout), R.id.tvDialogCommandText));
        ShadowDialog.getLatestDialog().dismiss();
        row.performLongClick();
        idle(0);
        // The row is fetched again because the long press can redraw the list with a new view.
        row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.reLaDelete).getVisibility());
        row.findViewById(R.id.imgBtnDelete).performClick();
        waitFor(() -> status(id) == -1 && list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoMessages).getVisibility());
        overview.pause().resume(); // a sync
        finishTasks();
        assertEquals(-1, status(id));
        assertEquals(0, list.getAdapter().getCount());
        overview(alice, () -> status(id) == 3);
    }

    @Test
    public void failedStatusChangeIsKeptAndSentOnNextResume() throws Exception {
        int id = friendsAndSend("Kept", later);
        phone(bob);
        // Binding port 0 takes a free port, and closing it leaves that port with no listener, so
        // every request fails while ashURL points there.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        AshHttpUrlConnection.ashURL = "http://127.0.0.1:" + closed.getLocalPort();
        pushCommand(id, later, "Pushed");
        finishTasks();
        assertEquals(1, SharedPrefsUtils.getDelayedCommandStatusChanges(context()).size());
        // The server address comes back from the surprise.server system property.
        AshHttpUrlConnection.ashURL = System.getProperty("surprise.server");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> SharedPrefsUtils.getDelayedCommandStatusChanges(context()).isEmpty());
        overview(alice, () -> status(id) == 2);
    }

    @Test
    public void playedMessageStaysPlayedWhenTheSyncBringsTheServersOlderCopy() throws Exception {
        int id = friendsAndSend("Once", now);
        phone(bob);
        pushCommand(id, now, "Once");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        AshHttpUrlConnection.ashURL = "http://127.0.0.1:" + closed.getLocalPort();
        alarm().operation.send(); // played while offline: the server still says 2
        finishTasks();
        AshHttpUrlConnection.ashURL = System.getProperty("surprise.server");
        overview(bob);
        // 6 seconds is the wait after which a played dialog would play; none may appear.
        idle(6);
        assertEquals(3, status(id));
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogPlayedCommand);
        overview(alice, () -> status(id) == 3); // the kept status change still reaches the server
    }

    @Test
    public void commandsCheckerFetchesOnConnectivityChange() throws Exception {
        int id = friendsAndSend("Back online", later);
        phone(bob);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> status(id) == 2);
        assertEquals(id, shadowOf(alarm().operation).getSavedIntent().getIntExtra("commandId", 0));
    }

    @Test
    public void notVerifiedBannerShowsDaysLeftAndOpensProfile() {
        MainActivity main = overview(signUp("newbie")).get();
        TextView row = (TextView) ((LinearLayout) main.findViewById(R.id.liLaInfo)).getChildAt(0);
        assertTrue(row.getText().toString().contains("14"));
        row.performClick();
        opened(main, RankAndProfileActivity.class);
    }

    @Test
    public void bannerShowsRequestInvitationAndBirthdayEachOpeningItsScreen() throws Exception {
        alice = signUp("alice");
        // Day and month come from today with a fixed year, so the birthday always falls on the day
        // the test runs.
        String today = new SimpleDateFormat("dd-MM-", Locale.ROOT).format(new Date()) + "1990";
        AshAsyncTask.doUpdateUser(context(), new HashMap<>(Map.of("token", alice.getAccessToken(), "birthday", today)));
        finishTasks();
        bob = signUp("bob");
        backendAccount(bob.getEmail(), "verified", true);
        actAs(alice);
        AshAsyncTask.doAddContactTask(context(), bob.getId(), null, 3);
        phone(bob);
        AshAsyncTask.doAddContactTask(context(), alice.getId(), null, 3);
        finishTasks();
        push("type", "1");
        push("type", "4", "groupId", "77", "groupAdmin", "" + alice.getId(), "groupName", "Band");
        // From the app's start: the stored log-in refreshes the user (now verified) and opens the overview.
        SharedPrefsUtils.setAcceptedPrivacyPolicy(context(), true);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the sign-ups' overviews
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        LinearLayout info = main.findViewById(R.id.liLaInfo);
        // Three rows, in the order request, invitation, birthday, which the taps below depend on.
        assertEquals(3, info.getChildCount());
        info.getChildAt(0).performClick();
        opened(main, ContactsActivity.class);
        info.getChildAt(1).performClick();
        opened(main, GroupsActivity.class);
        info.getChildAt(2).performClick();
        assertEquals(alice.getId(), opened(main, NewMessageActivity.class).getIntExtra("sender", -1));
    }

    @Test
    public void groupMessagePolledWithGroupNameAndSenderSeesStatus() throws Exception {
        friends();
        credits(20);
        AshAsyncTask.doBuyFeature(context(), 0, () -> {});
        GroupEditActivity create = Robolectric.buildActivity(GroupEditActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edGroupName)).setText("Band");
        create.findViewById(R.id.btnCreate).performClick();
        waitFor(create::isFinishing);
        Group band = GlobalObjects.getGroupList(context()).get(0);
        // The invite's map and image button are not read again here; only the invite itself
        // matters.
        AshAsyncTask.doInviteToGroup(context(), band, bob.getId(), new HashMap<>(), new ImageButton(context()));
        finishTasks();
        phone(bob);
        AshAsyncTask.doJoinGroup(context(), band);
        finishTasks(); // joined before alice sends
        HashMap<String, Object> p = new HashMap<>(Map.of("token", alice.getAccessToken(), "groupId", band.getId(), "localTimestamp", (int) now));
        p.put("messageData", new JSONObject().put("sound", "random.mp3").put("message", "Hi all").put("time", later));
        // The response is an object carrying messageId, unlike the array that send() reads.
        int id = new JSONObject(AshHttpUrlConnection.sendPostRequest(p, 19, 0, context())).getInt("messageId");

        // The joined-groups count that turns on the group poll comes with the rank sync, so the second resume polls.
        ActivityController<MainActivity> c = overview(bob, () -> GlobalObjects.getUser(context()).getJoinedGroupsCount() == 1);
        c.pause().resume();
        waitFor(() -> status(id, true) == 2);
        assertEquals("Band", text(row(c.get()), R.id.tvSender));
        assertTrue(shadowOf(alarm().operation).getSavedIntent().hasExtra("groupId"));
        // alice is also a group member, so her own group poll likewise needs the joined count
        // before a resume.
        overview(alice, () -> GlobalObjects.getUser(context()).getJoinedGroupsCount() == 1).pause().resume();
        waitFor(() -> status(id, true) == 2);
    }

    @Test
    public void menuOpensItsScreensAndAboutTogglesDevMode() {
        ActivityController<MainActivity> c = overview(signUp("menu"));
        MainActivity main = c.get();
        shadowOf(main).clickMenuItem(R.id.action_add_contacts);
        opened(main, FindContactsActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_profile);
        opened(main, RankAndProfileActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_recommend);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("\nmenu\n"));
        // These items are wired through android:onClick, so clickMenuItem is not used for them;
        // menu() runs them through a real menu instead.
        menu(main, R.id.action_privacy_policy);
        opened(main, PrivacyPolicyActivity.class);
        menu(main, R.id.action_more_apps);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogMoreApps && ShadowDialog.getLatestDialog().isShowing());
        menu(main, R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        View text = ((ViewGroup) about.findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < 12; i++) text.performClick();
        assertEquals("Dev mode ACTIVATED", ShadowToast.getTextOfLatestToast());
        // Dev mode switches the server address; it is put back at once so later requests reach the
        // test server.
        assertNotEquals(System.getProperty("surprise.server"), AshHttpUrlConnection.ashURL);
        AshHttpUrlConnection.ashURL = System.getProperty("surprise.server");
        about.dismiss();
        c.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.liLaDevMode).getVisibility());
    }

    @Test
    public void rankSyncShowsNewAchievementDialog() throws Exception {
        friendsAndSend("First", later);
        overview(alice, () -> ShadowDialog.getLatestDialog() instanceof DialogNewAchievement);
    }

    // ---- helpers

    /** alice and bob, each other's contacts. */
    private void friends() {
        // bob requests alice first, then alice requests bob, with the tasks finished after each
        // step. The method ends with alice acting.
        alice = signUp("alice");
        bob = signUp("bob");
        actAs(bob);
        AshAsyncTask.doAddContactTask(context(), alice.getId(), null, 3);
        finishTasks();
        actAs(alice);
        AshAsyncTask.doAddContactTask(context(), bob.getId(), null, 3);
        finishTasks();
    }

    private int friendsAndSend(String text, long time) throws Exception {
        friends();
        return send(alice, text, time, "random.mp3");
    }

    /** alice's phone posts a message to bob through the app's request code; returns its id. */
    private int send(User from, String text, long time, String sound, int... features) throws Exception {
        // Any feature numbers passed are sent as activeFeatures; with none, an empty array is
        // sent.
        JSONArray f = new JSONArray();
        for (int x : features) f.put(x);
        HashMap<String, Object> p = new HashMap<>(Map.of("token", from.getAccessToken(), "receiverIds", new JSONArray().put(bob.getId()), "localTimestamp", (int) now));
        p.put("messageData", new JSONObject().put("sound", sound).put("message", text).put("time", time).put("activeFeatures", f));
        // Request code 6 answers with an array holding one entry per receiver, and bob is the only
        // one here.
        return new JSONArray(AshHttpUrlConnection.sendPostRequest(p, 6, 0, context())).getJSONObject(0).getInt("messageId");
    }

    /** The signed-in account buys credits through the app's purchase call. */
    private static void credits(int n) {
        // The purchase token includes the amount and the user id, so each account's purchase of an
        // amount has its own token.
        AshAsyncTask.doGooglePurchase(context(), "purchase-" + n + "-" + GlobalObjects.user.getId(), "android.credit." + n, () -> {});
        finishTasks();
    }

    /** The account's own phone: the app's stored data starts empty (tutorial seen), with this account signed in. */
    private static void phone(User user) {
        // Tasks started as the previous account finish first, so none of them writes into the
        // preferences about to be wiped.
        finishTasks();
        context().getSharedPreferences("com.elnevex.Surprise.prefs", Context.MODE_PRIVATE).edit().clear().commit();
        actAs(user);
        onPhone = user;
        // Marks the first start as done so the wiped phone skips the tutorial.
        SharedPrefsUtils.setFirstStart(context(), false);
        // Sounds last a minute on this phone, so a played sound is still playing when the tests
        // check it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The overview on the account's phone (unless already on it), once its first poll has come back and the condition holds. */
    private static ActivityController<MainActivity> overview(User user, java.util.function.BooleanSupplier... until) {
        // Compared by identity: a second call for the same account keeps its stored data.
        if (onPhone != user) phone(user);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        finishTasks();
        for (java.util.function.BooleanSupplier condition : until) waitFor(condition);
        return c;
    }

    private void pushCommand(int id, long time, String text) {
        // Type 0 push data with alice as sender and random.mp3; the message text can differ from
        // what was sent.
        push("type", "0", "id", "" + id, "sender", "" + alice.getId(), "time", "" + time, "sound", "random.mp3", "message", text);
    }

    private static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // The varargs alternate key, value; each pair goes into the push data.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        finishTasks();
    }

    private static Dialog playedDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogPlayedCommand);
        return ShadowDialog.getLatestDialog();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        finishTasks();
    }

    /** The stored status of a message on this phone (a direct one unless told), -1 when absent. */
    private static int status(int id, boolean... group) {
        // Any extra argument selects the group command store; its value is not read.
        Command c = Command.getCommandById(context(), id, group.length > 0);
        return c == null ? -1 : c.getStatus();
    }

    private static View row(MainActivity main) {
        ListView list = main.findViewById(R.id.lvMessages);
        // Builds a fresh view for position 0 from the adapter, so it reflects stored data even
        // before the list redraws.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Compares the resource the drawable was created from, not the drawable instance.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // Takes the next intent started by that activity and fails unless it names the given
        // screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps a menu item as the overview's own menu wires it (android:onClick). */
    private static void menu(MainActivity main, int id) {
        // The popup menu only supplies a Menu. onCreateOptionsMenu fills it, and
        // performIdentifierAction returns true only when the item's action was handled.
        PopupMenu menu = new PopupMenu(main, main.getWindow().getDecorView());
        main.onCreateOptionsMenu(menu.getMenu());
        assertTrue(menu.getMenu().performIdentifierAction(id, 0));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        // peek leaves the alarm scheduled, so other helpers and later checks still see it.
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private static String notice(int id) {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the text of the notification posted under the given id; a later notice with the
        // same id replaces it.
        return shadowOf(shadowOf(manager).getNotification(id)).getContentText().toString();
    }
}
