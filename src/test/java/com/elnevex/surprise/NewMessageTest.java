/*
 * Robolectric tests that drive the new-message screen from start to finish. Accounts are signed up
 * and befriended through the app's own async tasks. The overview is opened until its sync reports
 * the expected contact and group counts, and its new-message button then leads to the screen under
 * test. Helpers tap tabs, grid cells and buttons by view id, and send() returns the status dialog,
 * whose rows are read back as one pipe-joined string. The helpers share static app state in
 * GlobalObjects (user, contact list, media player) and the shadow application's queue of started
 * intents. Tests switch accounts with actAs to check what the receiver ends up storing.
 */
package com.elnevex.surprise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Matrix;
import android.net.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.view.animation.*;
import android.widget.*;

import com.elnevex.surprise.Main.Activity.Groups.GroupEditActivity;
import com.elnevex.surprise.Main.Activity.NewMessage.*;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Command.*;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Dialog.DialogFeatureNeeded;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.Shortcut.SoundShortcutActivity;
import com.elnevex.surprise.Main.User.*;
import com.elnevex.surprise.Main.Views.SoundItemImageButton;

import java.time.*;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Issue 15: writing and sending a message. */
public class NewMessageTest extends AppTest {

    /**
     * Runs before each test, so every sound the app opens gets a one-second length and no player
     * is left over from an earlier test.
     */
    @Before
    public void soundsPlay() {
        // Robolectric's MediaPlayer opens any sound resource as a one-second sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // With no current player, an assertion on GlobalObjects.getMediaPlayer() can only see a
        // player created by the test's own tap.
        GlobalObjects.setMediaPlayer(null);
    }

    /**
     * Signs up under the nickname, then returns whoever loggedIn() finds signed in; later calls
     * replace the current user, so the last account created is the acting one.
     */
    static User account(String nickname) {
        signUp(nickname);
        return loggedIn();
    }

    /** The signed-in user once the log-in has opened the overview (so no late log-in task replaces it). */
    static User loggedIn() {
        // Each poll drains the started-activity queue, and intents before MainActivity are dropped
        // for good. When the queue empties without a match, the supplier returns false so the wait
        // goes on.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(MainActivity.class.getName())) return true;
            return false;
        });
        return GlobalObjects.getUser(context());
    }

    /** The next screen that the app started, of the given class. */
    static Intent started(Class<?> screen) {
        // Every intent polled is removed, matching or not, so a later call only sees what was
        // started after this match. Intents without a component, such as a share chooser, are
        // skipped rather than dereferenced.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        // Reached when the queue runs dry, meaning no screen of that class was queued since the
        // last read.
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** Each other account asks me, then I accept each, through the app's add-contact task. */
    private static void befriend(User me, User... others) {
        // First phase: each other account, acting as itself, sends me a request with code 3, and
        // the loop waits until my entry in its contact list shows status 4. Only after all of them
        // have asked does the second phase switch to me and request each back.
        for (User o : others) {
            actAs(o);
            AshAsyncTask.doAddContactTask(context(), me.getId(), null, 3);
            waitFor(() -> status(me.getId()) == 4);
        }
        // The method ends acting as me, so callers can open my screens straight away.
        actAs(me);
        for (User o : others) {
            AshAsyncTask.doAddContactTask(context(), o.getId(), null, 3);
            // Each of my own requests must reach status 3 in my list before the next one is sent.
            waitFor(() -> status(o.getId()) == 3);
        }
    }

    /**
     * Linear scan of the global contact list of whichever account is acting. It returns -1 when
     * the list is null or the id is absent, so a wait on it keeps failing instead of throwing.
     */
    private static int status(int id) {
        if (GlobalObjects.alContactList != null)
            for (Contact c : GlobalObjects.alContactList) if (c.getId() == id) return c.getStatus();
        return -1;
    }

    /** From the overview (where a stored log-in lands) through its new-message button, once its sync is done. */
    private static NewMessageActivity openNewMessage(int contacts, int groups) {
        return openNewMessageScreen(contacts, groups).get();
    }

    /**
     * Needs the acting user to have at least one sound category loaded and exactly the given
     * numbers of contacts and groups; a mismatch in either count keeps the wait from ending. The
     * intent the button started is reused, so its extras reach the new screen, and the controller
     * is returned so tests can recreate the activity.
     */
    private static ActivityController<NewMessageActivity> openNewMessageScreen(int contacts, int groups) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !GlobalObjects.getUser(context()).getAlSoundCategory(context()).isEmpty()
                && GlobalObjects.getContactList(context()).size() == contacts && GlobalObjects.getGroupList(context()).size() == groups);
        main.findViewById(R.id.btnNewMessage).performClick();
        return Robolectric.buildActivity(NewMessageActivity.class, started(NewMessageActivity.class)).setup();
    }

    /** ann, friends with ten accounts, on her new-message screen. */
    private static NewMessageActivity withTenFriends() {
        // The ten friends are signed up before ann, so account("ann") makes her the acting user.
        // Her contact grid then holds herself plus ten, which is why openNewMessage expects 10
        // contacts and the grid shows 11 cells.
        User[] friends = new User[10];
        for (int i = 0; i < 10; i++) friends[i] = account("f" + i);
        befriend(account("ann"), friends);
        return openNewMessage(10, 0);
    }

    /**
     * The strip's first child holds the tab views in order, so child i is the i-th tab.
     */
    private static void tab(NewMessageActivity nm, int strip, int i) {
        ((ViewGroup) ((ViewGroup) nm.findViewById(strip)).getChildAt(0)).getChildAt(i).performClick();
        // The condition always holds, so this call matters only for what until does before its
        // first check, not for waiting on any state.
        until(() -> true);
    }

    /** The shown cell of the named sound, on the sound page of the tab given (0 recent, 1 basics, 2 cats, 3 animals). */
    private static SoundItemImageButton sound(NewMessageActivity nm, int category, String name) {
        // Tab 0 reads the recent list; any other index reads the category list at index-1, so
        // category 2 (cats) uses element 1. The first member's name is the key used to recognise
        // that category's page.
        tab(nm, R.id.slidingTabLayoutSoundCategories, category);
        Sound first = (category == 0 ? SoundCategory.getRecentSounds(nm) : SoundCategory.getAllSoundCategories(nm).get(category - 1)).members[0];
        ViewGroup pager = nm.findViewById(R.id.viewPagerSounds);
        // The pager can keep neighbouring pages as children, so each page's grid is checked by its
        // first item before its cells are searched.
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView gv = pager.getChildAt(p).findViewById(R.id.gvSounds);
            if (!((Sound) gv.getAdapter().getItem(0)).getName().equals(first.getName())) continue; // another category's page
            // Only cells the grid has drawn are searched, so a sound scrolled out of view is not
            // found and the method fails below.
            for (int i = 0; i < gv.getChildCount(); i++)
                if (((SoundItemImageButton) gv.getChildAt(i)).getSound().getName().equals(name)) return (SoundItemImageButton) gv.getChildAt(i);
        }
        throw new AssertionError("no shown cell for " + name);
    }

    /** The recipients page shown after a tap on its tab (0 all, 1 recent, 2 groups). */
    private static GridView recipients(NewMessageActivity nm, int page) {
        tab(nm, R.id.slidingTabLayoutContacts, page);
        // Each page holds its own grid, and the adapter exposes them directly, so the page index
        // picks the getter: 0 all, 1 recent, 2 groups.
        ViewPagerContactsAdapter pages = (ViewPagerContactsAdapter) ((ViewPager) nm.findViewById(R.id.viewPagerContacts)).getAdapter();
        return page == 0 ? pages.getGvContacts() : page == 1 ? pages.getGvContactsRecently() : pages.getGvContactsGroups();
    }

    /** The sent dialog's status rows, e.g. "bob Sent|". */
    private static String rows(Dialog d) {
        // The last child of each row holds the status text. Newlines become spaces and a bar ends
        // each row, so two rows read as "ann Sent|bob Sent|" and an exact match also fixes the
        // order and count.
        ViewGroup rows = d.findViewById(R.id.liLaSentMessagesStatus);
        String text = "";
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            text += ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString().replace('\n', ' ') + "|";
        }
        return text;
    }

    /**
     * The sound comes from the basics tab (index 1). The time section is only opened, not set, so
     * the send uses whatever time it shows by default.
     */
    private static void soundAndTime(NewMessageActivity nm, String sound) {
        nm.findViewById(R.id.nutCaseSound).performClick();
        sound(nm, 1, sound).performClick();
        nm.findViewById(R.id.nutCaseTime).performClick();
    }

    /**
     * The enabled check fails here if a recipient, sound or time is still missing.
     */
    private static Dialog send(NewMessageActivity nm) {
        assertTrue(nm.findViewById(R.id.btnSend).isEnabled());
        nm.findViewById(R.id.btnSend).performClick();
        // Other dialogs can be the latest one, so the wait also needs the status list, which is
        // what marks the sent dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.liLaSentMessagesStatus) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sendToUsersShowsStatusesAndTheReceiverGetsIt() {
        User bob = account("bob");
        User ann = account("ann");
        befriend(ann, bob);
        NewMessageActivity nm = openNewMessage(1, 0);
        GridView all = nm.findViewById(R.id.gvContacts);
        // Cell 0 of the all grid is the acting user, and befriend left ann acting.
        all.getChildAt(0).performClick(); // you
        all.getChildAt(1).performClick(); // bob
        EditText text = nm.findViewById(R.id.emojiEdCommandText);
        text.setText("Hi ");
        // The cursor sits after "Hi ", so the emoticon chosen next is inserted there. The
        // receiver's check later expects the message as that text followed by the inserted
        // characters.
        text.setSelection(3);
        nm.findViewById(R.id.imgBtnShowEmoticons).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        soundAndTime(nm, "doorbell.mp3");
        Dialog d = send(nm);
        until(() -> rows(d).equals("ann Sent|bob Sent|"));
        // ann is a recipient too, so her own poll is what moves her row from Sent to Received;
        // bob's row is not polled here.
        AshAsyncTask.doGetCommands(nm); // the overview's polling
        until(() -> rows(d).startsWith("ann Received|"));

        d.findViewById(R.id.imgBtnShare).performClick();
        // Share starts a chooser rather than a named screen, so the action is checked instead of
        // using started().
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        d.findViewById(R.id.imgBtnGetCredits).performClick();
        started(PurchaseActivity.class);
        // Sending another closes the dialog and starts a fresh new-message screen, which started()
        // picks up below.
        d.findViewById(R.id.btnSendAnotherMessage).performClick();
        assertFalse(d.isShowing());
        NewMessageActivity again = Robolectric.buildActivity(NewMessageActivity.class, started(NewMessageActivity.class)).setup().get();
        GridView recent = recipients(again, 1);
        // ann is left out of the recent grid, so after the send it holds only bob.
        until(() -> recent.getChildCount() == 1);
        assertEquals("bob", ((TextView) recent.getChildAt(0).findViewById(R.id.tvContactName)).getText().toString());
        // Bob chosen and unchosen again in the all grid is drawn unchosen in the recent grid too.
        GridView everyone = recipients(again, 0);
        // Position 1 of the all grid is bob, the same contact as the recent grid's single cell.
        everyone.getChildAt(1).performClick();
        // Lets the first choice finish before the second tap turns it off again.
        until(() -> true);
        everyone.getChildAt(1).performClick();
        assertTrue(again.arSendToContacts.isEmpty());
        // A view built fresh for bob's recent cell must carry no animation, showing the two grids
        // agree that he is no longer chosen.
        assertNull(recent.getAdapter().getView(0, null, recent).getAnimation());
        again.findViewById(R.id.nutCaseSound).performClick();
        // doorbell.mp3 was just sent, so it now shows on the recent tab (index 0).
        sound(again, 0, "doorbell.mp3").performClick();

        // bob's own poll stores the command on his side. The match needs sender, receiver, exact
        // message text and a status of at least 2.
        actAs(bob);
        AshAsyncTask.doGetCommands(context());
        waitFor(() -> Command.getCommandList(context(), false).stream().anyMatch(c -> c.getReceiver() == bob.getId()
                && c.getSender() == ann.getId() && c.getMessage().equals("Hi \uD83D\uDE00") && c.getStatus() >= 2));
    }

    @Test
    public void moreThanTenRecipientsShowsOnly10() {
        NewMessageActivity nm = withTenFriends();
        GridView all = nm.findViewById(R.id.gvContacts);
        assertEquals(11, all.getAdapter().getCount()); // you and the ten
        // Cells are built through the adapter, so positions the grid has not drawn can be tapped
        // too. The eleventh tap is the one refused.
        for (int i = 0; i < 11; i++) all.getAdapter().getView(i, null, all).performClick(); // each cell as the grid shows it
        assertEquals(nm.getString(R.string.only_10_contacts), ShadowToast.getTextOfLatestToast());
        assertEquals(10, nm.arSendToContacts.size());
    }

    @Test
    public void sendToGroup() throws Exception {
        User bob = account("bob");
        User ann = account("ann");
        befriend(ann, bob);
        backendAccount(ann.getEmail(), "credits", 20); // the group creator feature's price
        // The wait below needs the purchase to show as bought on the user object before the group
        // screen is opened.
        AshAsyncTask.doBuyFeature(context(), 0, null);
        waitFor(() -> ann.getFeature(0, context()).isBought());
        // Built without an intent, so the editor starts with no group.
        GroupEditActivity create = Robolectric.buildActivity(GroupEditActivity.class).setup().get(); // a new group
        ((EditText) create.findViewById(R.id.edGroupName)).setText("band");
        create.findViewById(R.id.btnCreate).performClick();
        waitFor(create::isFinishing);
        // ann has no other groups, so the one just created is element 0.
        Group band = GlobalObjects.getGroupList(context()).get(0);
        HashMap<Integer, Object> invited = new HashMap<>();
        AshAsyncTask.doInviteToGroup(context(), band, bob.getId(), invited, new ImageButton(context()));
        // The invite task records bob's id in the map it is given, and that entry is what the wait
        // watches for.
        waitFor(() -> invited.containsKey(bob.getId()));
        actAs(bob);
        AtomicBoolean fetched = new AtomicBoolean();
        // bob's group list only holds the invitation after this fetch's callback has run.
        AshAsyncTask.doGetGroups(context(), () -> fetched.set(true));
        waitFor(fetched::get);
        AshAsyncTask.doJoinGroup(context(), GlobalObjects.getGroupList(context()).get(0));
        waitFor(() -> GlobalObjects.getGroupList(context()).get(0).isUserJoinedMember(context()));

        actAs(ann);
        // One contact (bob) and one group are needed before the new-message button is tapped.
        ActivityController<NewMessageActivity> screen = openNewMessageScreen(1, 1);
        NewMessageActivity nm = screen.get();
        GridView groups = recipients(nm, 2);
        until(() -> groups.getChildCount() == 1);
        // A long press opens the group's editor and does not choose the group as well.
        View cell = groups.getChildAt(0);
        // A down event, one second of looper time, then an up at the same point make a long press
        // without relying on performLongClick.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(band.getId(), started(GroupEditActivity.class).getIntExtra("groupId", -1));
        // The long press must leave the adapter with no chosen group.
        assertNull(((GroupViewAdapter) groups.getAdapter()).curSelectedGroup);
        // A cell recycled for a group already drawn shows that group's image.
        Group other = new Group();
        other.setId(band.getId() + 1);
        ArrayList<Group> two = new ArrayList<>();
        two.add(band); two.add(other);
        // This adapter and its grid are separate from the screen, so the screen's own chosen group
        // is not touched.
        GroupViewAdapter ad = new GroupViewAdapter(nm, two, new GridView(nm));
        View c1 = ad.getView(0, null, groups), c2 = ad.getView(1, null, groups);
        ad.getView(0, c2, groups);
        assertSame(((ImageView) c1.findViewById(R.id.imgContact)).getDrawable(), ((ImageView) c2.findViewById(R.id.imgContact)).getDrawable());
        groups.getChildAt(0).performClick();
        soundAndTime(nm, "horn.mp3");
        // Turned, the screen keeps the group as the recipient.
        screen.recreate();
        NewMessageActivity turned = screen.get();
        until(() -> turned.findViewById(R.id.btnSend).isEnabled());
        Dialog d = send(turned);
        until(() -> rows(d).equals("band Sent|"));

        actAs(bob);
        // Polling for group commands depends on the joined-groups count, which this rank call
        // brings in for bob.
        AshAsyncTask.doGetRank(context(), null); // the overview's sync: bob has joined a group
        waitFor(() -> GlobalObjects.getUser(context()).getJoinedGroupsCount() == 1);
        AshAsyncTask.doGetCommands(context());
        // The true flag reads the stored group commands, matched by group id and sound.
        waitFor(() -> Command.getCommandList(context(), true).stream().anyMatch(c -> c.getGroupId() == band.getId() && c.getSound().equals("horn.mp3")));
    }

    @Test
    public void soundByCategoryTestPlayAndFeatureNeeded() {
        account("ann");
        NewMessageActivity nm = openNewMessage(0, 0);
        nm.findViewById(R.id.nutCaseSound).performClick();
        sound(nm, 1, "horn.mp3").performClick();
        nm.findViewById(R.id.btnTestPlaySound).performClick();
        assertTrue(GlobalObjects.getMediaPlayer().isPlaying());
        // The shadow player reports the raw resource it was opened from, so this matches horn.mp3
        // to R.raw.horn.
        assertEquals(R.raw.horn, shadowOf(GlobalObjects.getMediaPlayer()).getSourceResId());

        CompoundButton earthquake = nm.findViewById(R.id.switchFeatureEarthquake);
        earthquake.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogFeatureNeeded && ShadowDialog.getLatestDialog().isShowing());
        // ann bought no features, so the switch must stay off after the dialog opens.
        assertFalse(earthquake.isChecked());
        // A closed screen no longer hears a chosen sound.
        ActivityController<NewMessageActivity> closed = Robolectric.buildActivity(NewMessageActivity.class).setup();
        closed.pause().stop().destroy();
        // The event goes through the shared dispatcher, the same path a tap takes. The destroyed
        // screen's sound count label must keep the visibility it had, showing that it did not
        // react.
        ISoundSelectListener.SoundSelectedDispatcher.raiseEvent(sound(nm, 1, "horn.mp3").getSound());
        assertEquals(View.VISIBLE, closed.get().findViewById(R.id.tvSoundNumber).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void recipientFramesStepByTheirInsetOnADenseScreen() {
        User bob = account("bob");
        User ann = account("ann");
        befriend(ann, bob);
        NewMessageActivity nm = openNewMessage(1, 0);
        GridView all = nm.findViewById(R.id.gvContacts);
        all.getChildAt(0).performClick();
        all.getChildAt(1).performClick();
        ViewGroup strip = nm.findViewById(R.id.nutCaseRecipients);
        Animation move = strip.getChildAt(strip.getChildCount() - 1).getAnimation();
        // Initialising with zero sizes is needed before getTransformation can be sampled. The
        // matrix's translate-x entry holds the horizontal shift.
        move.initialize(0, 0, 0, 0);
        Transformation t = new Transformation();
        move.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(6f, m[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void aContactChosenInTheRecentGridIsShownChosenInTheScrolledAllGrid() {
        NewMessageActivity nm = withTenFriends();
        GridView all = nm.findViewById(R.id.gvContacts);
        // Position 10 is the last friend; the adapter is used because that cell may not be drawn.
        all.getAdapter().getView(10, null, all).performClick();
        soundAndTime(nm, "horn.mp3");
        Dialog d = send(nm);
        until(() -> rows(d).contains("Sent"));
        d.findViewById(R.id.btnSendAnotherMessage).performClick();
        NewMessageActivity again = Robolectric.buildActivity(NewMessageActivity.class, started(NewMessageActivity.class)).setup().get();
        GridView everyone = recipients(again, 0);
        // Scrolling makes the grid reuse views, so the check below covers a cell drawn after
        // scrolling rather than one kept from the first layout.
        everyone.setSelection(10);
        until(() -> everyone.getFirstVisiblePosition() > 0);
        GridView recent = recipients(again, 1);
        until(() -> recent.getChildCount() == 1);
        recent.getChildAt(0).performClick();
        // A view built for position 10 carries an animation only when the adapter treats that
        // contact as chosen.
        assertNotNull(everyone.getAdapter().getView(10, null, everyone).getAnimation());
    }

    @Test
    public void turnedScreenKeepsTheChosenContacts() {
        account("ann");
        ActivityController<NewMessageActivity> screen = openNewMessageScreen(0, 0);
        NewMessageActivity nm = screen.get();
        ((GridView) nm.findViewById(R.id.gvContacts)).getChildAt(0).performClick();
        soundAndTime(nm, "horn.mp3");
        assertTrue(nm.findViewById(R.id.btnSend).isEnabled());
        screen.recreate();
        NewMessageActivity turned = screen.get();
        until(() -> true);
        Dialog d = send(turned);
        until(() -> rows(d).equals("ann Sent|"));
    }

    @Test
    public void timeTomorrowAndSendActiveOnceAllChosen() {
        // Send stays disabled until a time is chosen. Going offline makes a send tap show a toast
        // and re-enable the button, and the stored command's time must be the next day's 7:30 with
        // startNow 0.
        User ann = account("ann");
        NewMessageActivity nm = openNewMessage(0, 0);
        View btnSend = nm.findViewById(R.id.btnSend);
        ((GridView) nm.findViewById(R.id.gvContacts)).getChildAt(0).performClick();
        nm.findViewById(R.id.nutCaseSound).performClick();
        sound(nm, 1, "horn.mp3").performClick();
        // Recipient and sound are set but no time is, so the button must still be off.
        assertFalse(btnSend.isEnabled());
        nm.findViewById(R.id.nutCaseTime).performClick();
        // Tab 1 of the time strip is the tomorrow tab that the time checked below depends on.
        tab(nm, R.id.slidinTabLayoutTime, 1);
        TimePicker picker = nm.findViewById(R.id.timePickerNewMessage);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);

        ConnectivityManager net = context().getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // Clearing the active network makes the connection look absent. The original is kept so it
        // can be restored before the real send.
        shadowOf(net).setActiveNetworkInfo(null);
        btnSend.performClick();
        until(btnSend::isEnabled);
        assertEquals(nm.getString(R.string.offline_continue), ShadowToast.getTextOfLatestToast());
        shadowOf(net).setActiveNetworkInfo(online);

        send(nm);
        // Example: today at 7:30 local time, as epoch seconds, plus 86400 gives the same clock
        // time on the next day. This matches only if the stored time is in seconds and the test
        // runs in the zone the app uses.
        long tomorrow = LocalDate.now().atTime(7, 30).atZone(ZoneId.systemDefault()).toEpochSecond() + 24 * 3600; // the tomorrow tab adds a day
        waitFor(() -> Command.getCommandList(context(), false).stream().anyMatch(c -> c.getReceiver() == ann.getId()
                && c.getTime() == tomorrow && c.getStartNow() == 0));
    }

    @Test
    public void buyLockedSoundAndCategoryThenTooFewCreditsOpensShop() throws Exception {
        User ann = account("ann");
        backendAccount(ann.getEmail(), "credits", 4);
        NewMessageActivity nm = openNewMessage(0, 0);
        // The credits come from the backend, so the wait makes sure the app has loaded all 4
        // before any purchase.
        waitFor(() -> GlobalObjects.getUser(context()).getCredits() == 4);
        nm.findViewById(R.id.nutCaseSound).performClick();
        sound(nm, 2, "cat_purring.mp3").performClick(); // cats: 1 credit each
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBuy).performClick();
        // sound() is called again because the purchase can redraw the grid; the cell found earlier
        // may no longer be the shown one.
        until(() -> sound(nm, 2, "cat_purring.mp3").getSound().isBought() && GlobalObjects.getUser(context()).getCredits() == 3);
        sound(nm, 3, "dog_bark.mp3").performClick(); // animals: 3 credits together
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBuyCategory).performClick();
        until(() -> sound(nm, 3, "cow_moo.mp3").getSound().isBought() && GlobalObjects.getUser(context()).getCredits() == 0);
        // rooster.mp3 is checked after the category buy to show that more than the single tapped
        // sound was unlocked.
        assertTrue(sound(nm, 3, "rooster.mp3").getSound().isBought());

        sound(nm, 2, "cat_hiss_cat.mp3").performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.btnBuyAll).performClick();
        assertEquals(nm.getString(R.string.not_enough_credits), ShadowToast.getTextOfLatestToast());
        // Buying all cats at 0 credits asks for 9; the comment's breakdown adds 6 and 3.
        assertEquals(9, started(PurchaseActivity.class).getIntExtra("neededCredits", 0)); // 6 cats and 3 fun sounds
        buy.findViewById(R.id.btnBuyCategory).performClick();
        // The category button also opens the shop. Its intent is kept so the purchase screen can
        // be built with its extras.
        Intent shop = started(PurchaseActivity.class);
        ShopTest.PaidBilling.register(); // the needed-credits row comes with the store's prices
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, shop).setup().get();
        until(() -> purchase.findViewById(R.id.liLaNeededCredits).getVisibility() == View.VISIBLE);
        // The shop shows 6 needed credits, the amount the category button passed on.
        assertEquals("6", ((TextView) purchase.findViewById(R.id.tvNeededCredits)).getText().toString());
    }

    @Test
    public void longPressPutsAShortcutThatPlaysTheSound() {
        account("ann");
        NewMessageActivity nm = openNewMessage(0, 0);
        nm.findViewById(R.id.nutCaseSound).performClick();
        sound(nm, 1, "doorbell.mp3").performLongClick();
        // Element 0 is used because the test pins only this one shortcut.
        Intent shortcut = context().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        Robolectric.buildActivity(SoundShortcutActivity.class, shortcut).setup();
        assertTrue(GlobalObjects.getMediaPlayer().isPlaying());
        assertEquals(R.raw.doorbell, shadowOf(GlobalObjects.getMediaPlayer()).getSourceResId());
    }
}
