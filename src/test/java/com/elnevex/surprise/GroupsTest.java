/*
 * Drives the app's group screens with accounts and helpers shared from ContactsTest through a
 * static import. band() builds the usual state: the admin befriends each member, gets feature 0 on
 * the backend, creates "Band" through the create screen and invites the members from the group
 * screen. accept() lets a member join, and groups() reaches the group list from the overview
 * through the contact list. Server failures are simulated with unreachable() and undone by
 * restoring ashURL from the system property. One test feeds a push message straight into the
 * messaging service.
 */
package com.elnevex.surprise;

import static com.elnevex.surprise.ContactsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Contacts.ContactsActivity;
import com.elnevex.surprise.Main.Activity.Groups.GroupEditActivity;
import com.elnevex.surprise.Main.Activity.Groups.GroupsActivity;
import com.elnevex.surprise.Main.Activity.Groups.IGroupUpdateListener;
import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Activity.NewMessage.ViewPagerContactsAdapter;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Communication.Firebase.MyFirebaseMessagingService;
import com.elnevex.surprise.Main.Dialog.DialogFeatureNeeded;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.User.User;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/** Issue 14: the group jobs, run from the overview against the replacement backend, with several accounts. */
public class GroupsTest extends AppTest {

    @Test
    public void groupListIsEmptyThenCreatingNeedsFeature0AndAName() throws Exception {
        // A fresh account has no groups. Adding one first shows the feature dialog, and buying
        // with no credits ends in the not-enough-credits toast.
        User a = account("anna");
        ActivityController<GroupsActivity> list = groups(0);
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.reLaEmptyGroupsList).getVisibility());
        list.get().findViewById(R.id.btnGroupsAddGroup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogFeatureNeeded);
        // The feature list has to be loaded before the buy button can be tested.
        waitFor(() -> SharedPrefsUtils.getLocalFeatures(context()).size() > 0);
        dialog.findViewById(R.id.btnBuyNowFeaturedItem).performClick();
        assertEquals(context().getString(R.string.not_enough_credits), ShadowToast.getTextOfLatestToast());

        // The backend is given 20 credits. Reopening the list lets the user sync to 20, and buying
        // feature 0 then leaves 0 credits on the backend.
        backendAccount(a.getEmail(), "credits", 20);
        list = groups(0);
        waitFor(() -> GlobalObjects.getUser(context()).getCredits() == 20);
        list.get().findViewById(R.id.btnGroupsAddGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBuyNowFeaturedItem).performClick();
        waitFor(() -> bought(0));
        assertEquals(0, backendAccount(a.getEmail(), "credits"));

        GroupEditActivity create = follow(list.get(), R.id.btnGroupsAddGroup, GroupEditActivity.class);
        create.findViewById(R.id.btnCreate).performClick();
        // Creating with an empty name shows the enter-name toast and sends nothing.
        assertEquals(create.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.edGroupName)).setText("Band");
        // Without the server the screen stays open.
        unreachable();
        create.findViewById(R.id.btnCreate).performClick();
        finishTasks();
        assertFalse(create.isFinishing());
        // Restores the server address from the surprise.server system property before the retry.
        AshHttpUrlConnection.ashURL = System.getProperty("surprise.server");
        create.findViewById(R.id.btnCreate).performClick();
        waitFor(create::isFinishing);
        // A pause and resume make the list reload, so the new group's row shows its name.
        list.pause().resume();
        assertEquals("Band", ((TextView) groupRow(list.get()).findViewById(R.id.tvGroupName)).getText().toString());
    }

    @Test
    public void adminEditsNameAllCanAddAndPicture() throws Exception {
        User a = account("anna");
        // A group with the admin as its only member.
        band(a);
        ActivityController<GroupEditActivity> edit = edit(groups(1).get());
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        ImageView picture = edit.get().findViewById(R.id.ivGroupPic);
        // The first tap only asks for read permission. After both storage permissions are granted,
        // the second tap starts a chooser for a result.
        picture.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(edit.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picture.performClick();
        Intent chooser = shadowOf(edit.get()).getNextStartedActivityForResult().intent;
        // Delivering a file URI as the chooser result starts the upload. The test waits until the
        // stored group has an image and the placeholder is replaced.
        shadowOf(edit.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/frame.png"))));
        waitFor(() -> !group().getImage().isEmpty());
        shown(picture);

        ((EditText) edit.get().findViewById(R.id.edGroupName)).setText("Choir");
        // The rename and the switch go to the server when the screen pauses; the next fetch shows
        // both.
        edit.get().findViewById(R.id.switchGroupAllMembersCanInviteContactsToGroup).performClick();
        edit.pause();
        Group saved = serverGroups().get(0);
        assertEquals("Choir", saved.getName());
        assertTrue(saved.getAllCanAdd());
    }

    @Test
    public void invitedAccountsAcceptOrDeclineAndMembersShowTheirStatus() throws Exception {
        User a = account("anna"), b = account("bert"), c = account("cleo");
        band(a, b, c);
        // Bert's row shows the waiting icon while his invitation is open.
        assertEquals(R.drawable.ic_waiting, icon(member(1), R.id.ivStatus));

        as(b);
        MainActivity main = overview();
        waitFor(() -> !GlobalObjects.getGroupList(context()).isEmpty());
        // The invitation's push, as the server would send it while the overview is open.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                Map.of("type", "4", "groupId", "" + group().getId(), "groupAdmin", "" + a.getId(), "groupName", "Band")));
        // The pushed invitation adds a banner row. Its click opens the group list, where the group
        // shows its new-group section.
        bannerRow(main, R.string.new_group_invitation).performClick();
        GroupsActivity list = started(main, GroupsActivity.class);
        waitFor(() -> groupRow(list).findViewById(R.id.liLaNewGroup).getVisibility() == View.VISIBLE);
        // A join that doesn't reach the server leaves the invitation open.
        unreachable();
        // With the server unreachable, the join leaves bert's own member status at 0.
        groupRow(list).findViewById(R.id.imgBtnAccept).performClick();
        finishTasks();
        assertEquals(0, own());
        AshHttpUrlConnection.ashURL = System.getProperty("surprise.server");
        groupRow(list).findViewById(R.id.imgBtnAccept).performClick();
        // After a real join, own() is no longer 0, the group counts as joined and the new-group
        // section is hidden.
        waitFor(() -> own() != 0);
        assertTrue("the joined group counts as joined", group().isUserJoinedMember(context()));
        assertEquals(View.GONE, groupRow(list).findViewById(R.id.liLaNewGroup).getVisibility());

        as(c);
        GroupsActivity listC = groups(1).get();
        // Cleo declines her only invitation, so her group list goes back to the empty placeholder.
        groupRow(listC).findViewById(R.id.imgBtnDecline).performClick();
        waitFor(() -> listC.findViewById(R.id.reLaEmptyGroupsList).getVisibility() == View.VISIBLE);

        as(a);
        // For the admin, bert's row (1) hides its status icon after joining, and cleo's row (2)
        // shows the delete icon after declining.
        waitFor(() -> member(2).findViewById(R.id.ivStatus).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, member(1).findViewById(R.id.ivStatus).getVisibility());
        assertEquals(R.drawable.ic_delete, icon(member(2), R.id.ivStatus));
    }

    @Test
    public void memberAddsAnotherToContactsAndTheAdminKicks() throws Exception {
        User a = account("anna"), b = account("bert"), c = account("cleo");
        band(a, b, c);
        // Cleo accepts before bert, so bert is the one signed in for the next steps.
        accept(c);
        accept(b);
        // Bert and cleo are not contacts. Bert sees an add icon on cleo's row and cannot
        // long-click it.
        View cleo = member(2);
        assertEquals(R.drawable.ic_add, icon(cleo, R.id.ivStatus));
        assertFalse(cleo.isLongClickable());
        // Tapping that icon stores cleo among bert's contacts with status 4, the same value a sent
        // request got in the find test.
        cleo.findViewById(R.id.ivStatus).performClick();
        waitFor(() -> status(c.getId()) == 4);

        as(a);
        ListView members = edit(groups(1).get()).get().findViewById(R.id.lvGroupMembers);
        View bert = row(members, 1);
        // The admin can long-click bert's row to reveal remove. Removing him leaves two members
        // both in the list and on the server.
        assertTrue(bert.performLongClick());
        bert.findViewById(R.id.btnRemove).performClick();
        waitFor(() -> members.getAdapter().getCount() == 2);
        assertEquals(2, serverGroups().get(0).getMembers().size());
    }

    @Test
    public void memberMutesAndLeavesAndTheAdminDeletes() throws Exception {
        User a = account("anna"), b = account("bert");
        band(a, b);
        accept(b);
        GroupEditActivity edit = edit(groups(1).get()).get();
        // A joined member who is not the admin sees neither the delete button nor the invite card.
        assertEquals(View.GONE, edit.findViewById(R.id.btnDeleteGroup).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.cardViewInviteContacts).getVisibility());
        edit.findViewById(R.id.switchMuted).performClick();
        assertTrue(group().isMuted(context()));
        // Leaving with confirmation empties the member's stored group list.
        edit.findViewById(R.id.btnLeaveGroup).performClick();
        confirm();
        waitFor(() -> GlobalObjects.getGroupList(context()).isEmpty());

        as(a);
        GroupsActivity list = groups(1).get();
        // The admin waits until the leave has reached his copy and only one member remains.
        waitFor(() -> group().getMembers().size() == 1);
        GroupEditActivity deleting = edit(list).get();
        // A delete that doesn't reach the server keeps the group and the screen.
        unreachable();
        // With the server unreachable, the confirmed delete leaves the screen open and keeps the
        // one stored group.
        deleting.findViewById(R.id.btnDeleteGroup).performClick();
        confirm();
        finishTasks();
        assertFalse(deleting.isFinishing());
        assertEquals(1, GlobalObjects.getGroupList(context()).size());
        AshHttpUrlConnection.ashURL = System.getProperty("surprise.server");
        deleting.findViewById(R.id.btnDeleteGroup).performClick();
        confirm();
        // A real delete finishes the screen and removes the group from the server, so the list
        // shows the empty placeholder.
        waitFor(deleting::isFinishing);
        assertTrue(serverGroups().isEmpty());
        ActivityController<GroupsActivity> closed = groups(0);
        assertEquals(View.VISIBLE, closed.get().findViewById(R.id.reLaEmptyGroupsList).getVisibility());

        // A closed group list no longer hears group updates.
        ExpandableListView lv = closed.get().findViewById(R.id.lvGroupsList);
        Object shown = lv.getExpandableListAdapter();
        // After the list is destroyed, raising an update event leaves the same adapter in place,
        // so the destroyed list no longer reacts.
        closed.pause().stop().destroy();
        IGroupUpdateListener.GroupUpdateDispatcher.raiseEvent("update");
        assertSame(shown, lv.getExpandableListAdapter());
    }

    @Test
    public void joinedGroupIsChosenAsRecipientOfANewMessage() throws Exception {
        User a = account("anna"), b = account("bert");
        band(a, b);
        accept(b);
        NewMessageActivity message = follow(overview(), R.id.btnNewMessage, NewMessageActivity.class);
        ViewPager pager = message.findViewById(R.id.viewPagerContacts);
        // Page 2 of the pager holds the groups grid, whose first cell is the group.
        pager.setCurrentItem(2);
        waitFor(() -> true);
        GridView grid = ((ViewPagerContactsAdapter) pager.getAdapter()).gvContactsGroups;
        View cell = grid.getAdapter().getView(0, null, grid);
        // A joined group's cell hides its join marker. Clicking it turns the recipients field to
        // the green active background.
        assertEquals(View.GONE, cell.findViewById(R.id.ivJoin).getVisibility());
        cell.performClick();
        View recipients = message.findViewById(R.id.nutCaseRecipients);
        assertEquals(R.drawable.background_nutcase_green_active, shadowOf(recipients.getBackground()).getCreatedFromResId());
    }

    // ---- helpers

    /**
     * The admin's group "Band", made through the app (the backend gives the group creator feature), with the
     * members made the admin's contacts and invited through the group's screen. The admin stays signed in.
     */
    @SuppressWarnings("unchecked")
    static void band(User admin, User... members) throws Exception {
        // Every member is befriended first because the invite list of the group screen offers only
        // contacts.
        for (User member : members) befriend(admin, member);
        ((Map<Integer, Integer>) backendAccount(admin.getEmail(), "features")).put(0, 1);
        as(admin);
        ActivityController<GroupsActivity> list = groups(0);
        // The feature must be stored as bought on the device before the add button opens the
        // create screen.
        waitFor(() -> bought(0));
        GroupEditActivity create = follow(list.get(), R.id.btnGroupsAddGroup, GroupEditActivity.class);
        ((EditText) create.findViewById(R.id.edGroupName)).setText("Band");
        create.findViewById(R.id.btnCreate).performClick();
        waitFor(create::isFinishing);
        // The invite rows are taken in order, one per member. Each click waits for the check icon
        // before the next row is used.
        ListView invite = edit(groups(1).get()).get().findViewById(R.id.lvInviteContacts);
        for (int i = 0; i < members.length; i++) {
            View row = row(invite, i);
            row.findViewById(R.id.imgBtnAdd).performClick();
            waitFor(() -> icon(row, R.id.imgBtnAdd) == R.drawable.ic_check_filled);
        }
        // Signing the admin in again empties the stored lists, so callers read fresh state from
        // the server.
        as(admin);
    }

    /** The invited account accepts the invitation to its only group from the group list; it stays signed in. */
    static void accept(User user) {
        as(user);
        // Clicks accept on the first group row and waits until the member's own status is 1.
        groupRow(groups(1).get()).findViewById(R.id.imgBtnAccept).performClick();
        waitFor(() -> own() == 1);
    }

    /** The group list of the signed-in account, opened from the overview through the contact list; with a count, once it shows as many groups. */
    static ActivityController<GroupsActivity> groups(int count) {
        // Goes from the overview's manage-contacts button to the show-groups button. The returned
        // controller keeps the list alive for later lifecycle calls.
        ContactsActivity contacts = follow(overview(), R.id.btnManageContacts, ContactsActivity.class);
        contacts.findViewById(R.id.btnShowGroups).performClick();
        ActivityController<GroupsActivity> list = controller(contacts, GroupsActivity.class);
        // The wait compares the adapter's group count with count. For example, groups(0) returns
        // only once the list shows no groups.
        waitFor(() -> ((ExpandableListView) list.get().findViewById(R.id.lvGroupsList)).getExpandableListAdapter().getGroupCount() == count);
        return list;
    }

    static View groupRow(GroupsActivity list) {
        ExpandableListView lv = list.findViewById(R.id.lvGroupsList);
        // Builds only the view of group 0, which is enough because each test has at most one
        // group.
        return lv.getExpandableListAdapter().getGroupView(0, false, null, lv);
    }

    static ActivityController<GroupEditActivity> edit(GroupsActivity list) {
        groupRow(list).performClick();
        // Clicking the group row starts its edit screen, which is picked from the list's started
        // intents.
        return controller(list, GroupEditActivity.class);
    }

    /** A member row of the group's screen, opened from the group list. */
    static View member(int position) {
        // Each call opens new list and edit screens, so the row reflects the latest stored
        // members.
        return row(edit(groups(1).get()).get().findViewById(R.id.lvGroupMembers), position);
    }

    /** The stored first group. */
    static Group group() {
        // Looks the group up again by the id of the first held group, to get the stored copy.
        return Group.getGroupById(context(), GlobalObjects.getGroupList(context()).get(0).getId());
    }

    /** The own member status in the first group, -1 when the signed-in account is no member. */
    static int own() {
        // Matches members against the signed-in user's id.
        for (Contact m : group().getMembers()) if (m.getId() == GlobalObjects.getUser(context()).getId()) return m.getStatus();
        return -1;
    }

    /** The signed-in account's groups as the server has them, fetched by the app's own task. */
    static ArrayList<Group> serverGroups() {
        // A one-element array lets the callback lambda set the flag, which the wait then polls.
        boolean[] fetched = {false};
        // The fetch stores the server's groups, which are then read back from the global list.
        Group.getGroupListFromServer(context(), () -> fetched[0] = true);
        waitFor(() -> fetched[0]);
        return GlobalObjects.getGroupList(context());
    }

    static boolean bought(int feature) {
        // The size check comes first so that getAppFeature is only reached when the stored list
        // has more than feature entries; for feature 0 that means at least one.
        return SharedPrefsUtils.getLocalFeatures(context()).size() > feature && AppFeature.getAppFeature(context(), feature).isBought();
    }
}
