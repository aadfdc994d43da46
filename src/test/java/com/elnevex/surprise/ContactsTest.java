/*
 * Drives the app's contact screens under Robolectric with several signed-up accounts that take
 * turns on one simulated device. Each test signs an account in with as(), builds relations through
 * ask() and befriend(), which run the app's own add task, and then opens screens by clicking
 * through the overview and reading the started intents. Checks read rows built straight from
 * adapters, the resource ids that icons were created from, toasts, and the contact statuses stored
 * for the signed-in account. The static helpers at the end are shared with GroupsTest, so their
 * order (sign in, open the overview, then follow a button) holds there too.
 */
package com.elnevex.surprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Contacts.ContactEditActivity;
import com.elnevex.surprise.Main.Activity.Contacts.ContactsActivity;
import com.elnevex.surprise.Main.Activity.Contacts.FindContactsActivity;
import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.User.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** Issue 13: the contact jobs, run from the overview against the replacement backend, with several accounts. */
public class ContactsTest extends AppTest {

    @Test
    public void contactListShowsStatusIconsAndEmptyView() {
        // The accounts exist before anna signs in, and anna has no contacts yet, so her contact
        // list starts on its empty placeholder.
        User a = account("anna"), b = account("bert"), c = account("cleo");
        as(a);
        ContactsActivity contacts = follow(overview(), R.id.btnManageContacts, ContactsActivity.class);
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.reLaEmptyContactList).getVisibility());

        // ask() signs in the asker, so after these two calls anna has an outgoing request to bert
        // and an incoming one from cleo, and she must be signed in again.
        ask(a, b);
        ask(c, a);
        as(a);
        // The overview waits until cleo is stored with status 1. Without that wait the list could
        // be drawn before the sync brings in the incoming request.
        contacts = follow(overview(c.getId(), 1), R.id.btnManageContacts, ContactsActivity.class);
        ListView list = contacts.findViewById(R.id.lvContactList);
        assertEquals(View.GONE, contacts.findViewById(R.id.reLaEmptyContactList).getVisibility());
        // Row 0 is bert's outgoing request, which shows the waiting icon and no new-contact
        // section. Row 1 is cleo's incoming request, which shows that section.
        View rowB = row(list, 0), rowC = row(list, 1);
        assertEquals(b.getNickname(), ((TextView) rowB.findViewById(R.id.tvContactName)).getText().toString());
        assertEquals(R.drawable.ic_waiting, icon(rowB, R.id.ivStatus));
        assertEquals(View.GONE, rowB.findViewById(R.id.liLaNewContact).getVisibility());
        assertEquals(View.VISIBLE, rowC.findViewById(R.id.liLaNewContact).getVisibility());
    }

    @Test
    public void findByNicknameOrEmailAndAddIsSeenByTheOther() throws Exception {
        User a = account("anna"), b = account("bert");
        as(a);
        FindContactsActivity find = findScreen(overview());
        ListView found = find.findViewById(R.id.lvFoundContacts);
        // An empty query starts no search: the progress bar stays hidden and no toast appears.
        search(find, "");
        assertEquals(View.GONE, find.findViewById(R.id.progressBarFindContacts).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Putting "nobody" in front of a real email gives an address that no account has, so the
        // search reports that no contact was found.
        search(find, "nobody" + b.getEmail());
        waitFor(() -> find.getString(R.string.no_contact_found).equals(ShadowToast.getTextOfLatestToast()));
        search(find, b.getEmail());
        waitFor(() -> found.getAdapter().getCount() == 1);
        search(find, b.getNickname());
        // Nicknames from account() are unique, so the nickname search must return bert alone.
        waitFor(() -> found.getAdapter().getCount() == 1 && ((Contact) found.getAdapter().getItem(0)).getId() == b.getId());
        View row = row(found, 0);
        row.findViewById(R.id.btnFindContactAdd).performClick();
        waitFor(() -> find.getString(R.string.contact_added).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_check_filled, icon(row, R.id.btnFindContactAdd));
        // After the add, the stored status of bert is 4.
        assertEquals(4, status(b.getId()));
        // An add that the server refuses (it no longer knows the token) keeps the stored contacts.
        backendAccount(a.getEmail(), "token", "expired");
        // The same add is sent again after the token has expired. The assertion after the toast
        // shows that the stored status stays 4.
        AshAsyncTask.doAddContactTask(context(), b.getId(), null, 3);
        waitFor(() -> find.getString(R.string.could_not_add_contact).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, status(b.getId()));

        // The request reaches the other account's banner, then its badge on the next visit, and its list.
        as(b);
        // Signed in as bert, the overview waits until anna is stored with status 1 and then finds
        // the banner row for new add requests.
        View request = bannerRow(overview(a.getId(), 1), R.string.new_add_requests);
        MainActivity main = overview();
        // A second overview, with the main looper moved on by two seconds, shows the red badge
        // with one pending request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.reLaRedOne).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.tvRedOne)).getText().toString());
        request.performClick();
        // The banner row belongs to the first overview, so the started ContactsActivity is read
        // from that row's own activity.
        ListView list = started((Activity) request.getContext(), ContactsActivity.class).findViewById(R.id.lvContactList);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.liLaNewContact).getVisibility());
    }

    @Test
    public void acceptOrDeclineFromTheContactListAndTheFindList() {
        User a = account("anna"), b = account("bert"), c = account("cleo"), d = account("dora"), e = account("emil");
        // Four accounts ask anna. The overview then waits for emil, the last asker, before the
        // list is used.
        for (User asking : new User[]{b, c, d, e}) ask(asking, a);
        as(a);
        MainActivity main = overview(e.getId(), 1);
        ListView list = follow(main, R.id.btnManageContacts, ContactsActivity.class).findViewById(R.id.lvContactList);
        // Row 0 is accepted and row 1 declined. Rows are rebuilt by row() afterwards, so the
        // checks see the adapter's new state: the accepted row hides its status icon and the
        // declined row shows the delete icon.
        row(list, 0).findViewById(R.id.imgBtnAccept).performClick();
        row(list, 1).findViewById(R.id.imgBtnDecline).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ivStatus).getVisibility());
        assertEquals(R.drawable.ic_delete, icon(row(list, 1), R.id.ivStatus));
        // Accepting stores 3 and declining stores 2.
        waitFor(() -> status(b.getId()) == 3 && status(c.getId()) == 2);

        // The find screen lists the still-open requests from dora and emil without any search.
        ListView found = findScreen(main).findViewById(R.id.lvFoundContacts);
        View rowD = row(found, 0), rowE = row(found, 1);
        rowD.findViewById(R.id.btnFindContactAdd).performClick();
        rowE.findViewById(R.id.btnFindContactDecline).performClick();
        // A declined row loses its decline button, and its add button goes back to the plus icon.
        assertEquals(View.GONE, rowE.findViewById(R.id.btnFindContactDecline).getVisibility());
        assertEquals(R.drawable.ic_plus2, icon(rowE, R.id.btnFindContactAdd));
        waitFor(() -> status(d.getId()) == 3 && status(e.getId()) == 2);
        // Bert's overview must see anna with status 3, so the acceptance also reaches the account
        // that asked.
        as(b);
        overview(a.getId(), 3);
    }

    @Test
    public void contactScreenShowsDetailsMutesRecommendsAndWrites() {
        User a = account("anna"), b = account("bert");
        // The upload uses bert's token, and the wait reads the image of the stored user. The
        // upload must therefore finish before befriend() switches accounts.
        AshAsyncTask.doUploadImage(context(), b.getAccessToken(), new File("src/main/res/drawable/frame.png"), new ImageView(context()));
        waitFor(() -> GlobalObjects.getUser(context()).getImage() != null && !GlobalObjects.getUser(context()).getImage().isEmpty());
        befriend(a, b);
        // contactScreen() first waits for bert to be stored with status 3, the state after both
        // accounts have asked each other.
        ContactEditActivity edit = contactScreen(b, 3).get();
        assertEquals(b.getNickname(), ((TextView) edit.findViewById(R.id.tvContactName)).getText().toString());
        assertEquals(b.getEmail(), ((TextView) edit.findViewById(R.id.tvContactEmail)).getText().toString());
        shown(edit.findViewById(R.id.ivContactPic));

        // The mute switch changes the stored contact at once, with no server round trip to wait
        // for.
        edit.findViewById(R.id.switchMuted).performClick();
        assertTrue(Contact.getContactById(context(), b.getId()).isMuted(context()));

        edit.findViewById(R.id.btnShare).performClick();
        String text = shadowOf(edit).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(b.getNickname()) && text.contains(a.getNickname()));

        // The new message screen is given a second of looper time before its recipients are read.
        // Bert is then the first chosen contact.
        edit.findViewById(R.id.btnNewMessage).performClick();
        NewMessageActivity message = started(edit, NewMessageActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(b.getId(), message.arSendToContacts.get(0).getId());
    }

    @Test
    public void contactScreenBlocksUnblocksAndDeletes() throws Exception {
        User a = account("anna"), b = account("bert"), c = account("cleo");
        // Cleo asked anna, so for anna cleo is a pending contact with status 1.
        ask(c, a);
        befriend(a, b);
        ActivityController<ContactEditActivity> edit = contactScreen(c, 1);
        // Anna blocks a pending contact and picks the negative dialog button. Her stored status
        // stays 1, while the backend stores anna as 4 in cleo's contacts.
        edit.get().findViewById(R.id.switchBlock).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finishTasks();
        assertEquals(1, status(c.getId()));
        assertEquals(4, ((Map<?, ?>) backendAccount(c.getEmail(), "contacts")).get(a.getId()));

        // Blocking with confirmation stores 2, and unblocking brings the contact back to 3.
        edit = contactScreen(b, 3);
        edit.get().findViewById(R.id.switchBlock).performClick();
        confirm();
        waitFor(() -> status(b.getId()) == 2);
        edit.get().findViewById(R.id.switchBlock).performClick();
        waitFor(() -> status(b.getId()) == 3);
        finishTasks(); // the task sets the held list just after it stores it
        // Pausing and stopping runs the screen's lifecycle. Afterwards the contact kept in storage
        // still has status 3.
        edit.pause().stop();
        assertEquals(3, Contact.getContactById(context(), b.getId()).getStatus());

        // After a second block and a stop, looking up bert by id no longer finds him: the returned
        // contact has id -1.
        edit = contactScreen(b, 3);
        edit.get().findViewById(R.id.switchBlock).performClick();
        confirm();
        waitFor(() -> status(b.getId()) == 2);
        edit.pause().stop();
        assertEquals(-1, Contact.getContactById(context(), b.getId()).getId());
        // Once bert shows as status 2, the reopened screen shows the block switch checked.
        assertTrue(((Checkable) contactScreen(b, 2).get().findViewById(R.id.switchBlock)).isChecked());

        // Deleting with confirmation finishes the screen and shows the deleted toast. Bert's
        // backend contacts become empty, and anna's list keeps only cleo.
        ContactEditActivity deleting = contactScreen(b, 2).get();
        deleting.findViewById(R.id.btnDelete).performClick();
        confirm();
        waitFor(deleting::isFinishing);
        assertEquals(deleting.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(((Map<?, ?>) backendAccount(b.getEmail(), "contacts")).isEmpty());
        ListView list = follow(overview(), R.id.btnManageContacts, ContactsActivity.class).findViewById(R.id.lvContactList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(c.getId(), ((Contact) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void inviteFriendsSharesTheApp() {
        User a = account("anna");
        FindContactsActivity find = findScreen(overview());
        // Invite opens a chooser that wraps a text intent. Its text starts with the try-this
        // string and names the signed-in account.
        find.findViewById(R.id.btnInvite).performClick();
        Intent chooser = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(find.getString(R.string.try_this_text)) && text.contains(a.getNickname()));
    }

    // ---- helpers, also used by GroupsTest

    private static int accounts;

    /** A new account with a nickname of its own, so that a search finds it alone. */
    static User account(String name) {
        // The counter keeps nicknames apart even when the clock remainder repeats. For example,
        // anna with remainder 46655 ("zzz" in base 36) as the first account becomes annazzz1.
        return signUp(name + Long.toString(System.nanoTime() % 1000000007L, 36) + (++accounts));
    }

    /** Signs the account in as on its own phone: no list of another account is stored. */
    static void as(User user) {
        // Both stored lists are emptied and the held global lists are set to null. Otherwise the
        // next screen could show the previous account's contacts or groups.
        actAs(user);
        Contact.saveLocalContactList(context(), new ArrayList<>());
        Group.saveLocalGroupList(context(), new ArrayList<>());
        GlobalObjects.alContactList = null;
        GlobalObjects.alGroupList = null;
    }

    /** The overview as the app opens it for the stored user; with a contact and status, once its sync stored them. */
    static MainActivity overview(int... contactAndStatus) {
        // setup() creates, starts and resumes the overview. The wait runs only when exactly two
        // values are passed, a contact id and the status to wait for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (contactAndStatus.length == 2) waitFor(() -> status(contactAndStatus[0]) == contactAndStatus[1]);
        return main;
    }

    /** The stored status of a contact of the signed-in account, -1 when it is not in the list. */
    static int status(int id) {
        // Scans the stored list and returns the status of the first contact with that id.
        for (Contact c : Contact.getLocalContactList(context())) if (c.getId() == id) return c.getStatus();
        return -1;
    }

    /** One account asks another through the app's own add task. */
    static void ask(User from, User to) {
        as(from);
        // Waits until the target shows up in the asker's stored list with a positive status.
        AshAsyncTask.doAddContactTask(context(), to.getId(), null, 3);
        waitFor(() -> status(to.getId()) > 0);
    }

    /** Makes the two accounts contacts of each other; the first is then signed in. */
    static void befriend(User a, User b) {
        // The second ask() answers the first. The final as(a) empties the lists again, so callers
        // wait through overview(id, status) for the sync.
        ask(a, b);
        ask(b, a);
        as(a);
    }

    static <T extends Activity> T follow(Activity from, int viewId, Class<T> cls) {
        from.findViewById(viewId).performClick();
        // The click only records an intent; started() turns the matching intent into a running
        // activity.
        return started(from, cls);
    }

    static <T extends Activity> T started(Activity from, Class<T> cls) {
        return controller(from, cls).get();
    }

    /** Opens the activity of that class that the app started last. */
    static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> cls) {
        // Pops started intents one at a time until one names cls. Intents popped before the match
        // are dropped, so a later call cannot find them. Throws when the queue runs out.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))
                return Robolectric.buildActivity(cls, intent).setup();
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static FindContactsActivity findScreen(MainActivity main) {
        // The add-contacts menu item of the overview opens the find screen.
        shadowOf(main).clickMenuItem(R.id.action_add_contacts);
        return started(main, FindContactsActivity.class);
    }

    private static ActivityController<ContactEditActivity> contactScreen(User contact, int status) {
        // Waits for the contact to be stored with the given status, then clicks each adapter row
        // whose id matches before collecting the ContactEditActivity intent.
        ContactsActivity contacts = follow(overview(contact.getId(), status), R.id.btnManageContacts, ContactsActivity.class);
        ListView list = contacts.findViewById(R.id.lvContactList);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Contact) list.getAdapter().getItem(i)).getId() == contact.getId()) row(list, i).performClick();
        return controller(contacts, ContactEditActivity.class);
    }

    private static void search(FindContactsActivity find, String query) {
        ((EditText) find.findViewById(R.id.edEnterSearchQuery)).setText(query);
        // The query is set first because the search button reads the edit field.
        find.findViewById(R.id.btnSearch).performClick();
    }

    /**
     * Must follow a click that opened an AlertDialog; it presses that dialog's positive button.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The row of the overview's info banner that shows this text. */
    static View bannerRow(Activity main, int text) {
        // Each child of the info banner is treated as a TextView and matched by containing the
        // resource text, not by equality.
        ViewGroup rows = main.findViewById(R.id.liLaInfo);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i)).getText().toString().contains(main.getString(text))) return rows.getChildAt(i);
        throw new AssertionError("no banner row " + main.getString(text));
    }

    static View row(ListView list, int position) {
        // Passing a null convertView builds a fresh row each time, so it reflects the adapter's
        // current data; clicks on it act on that detached view.
        return list.getAdapter().getView(position, null, list);
    }

    static int icon(View row, int id) {
        // Robolectric's drawable shadow gives the resource id that the drawable was loaded from,
        // so icons are compared by resource.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits until the picture from the server replaces the placeholder; the image loader's batches need the clock to move. */
    static void shown(ImageView picture) {
        // Finishes once the drawable is no longer the no-picture placeholder.
        until(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.ic_contact_no_pic);
    }
}
