/*
 * Gives the rest of the app one static entry point per server operation: login, contacts,
 * commands, groups, rank, sounds, features, purchases and account changes. Each method creates a
 * fresh task, hands it inputs and UI targets through an onPreExecute overload called directly on
 * the calling thread, then starts it with execute. Every task instance is used once. Results reach
 * callers through the views, lists and Runnable callbacks passed in; two methods also return a
 * task field read right after execute. An empty query, being offline or having no current user
 * skips the network task in some methods.
 */
package com.elnevex.surprise.Main.Communication;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnevex.surprise.Main.Activity.Contacts.FindContactListAdapter;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Communication.AsyncTasks.AsyncGetBitmap;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Buy.AsyncBuyFeature;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Buy.AsyncBuySound;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Buy.AsyncGooglePurchase;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Contact.AsyncAddContact;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Contact.AsyncDeleteContact;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Contact.AsyncFindContacts;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Contact.AsyncFindContactsOfContacts;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Contact.AsyncGetContactList;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Group.AsyncGetGroupList;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Group.AsyncGroupCreate;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Group.AsyncGroupDelete;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Group.AsyncGroupDetails;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Group.AsyncGroupInvite;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Group.AsyncGroupJoin;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Group.AsyncGroupKick;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Group.AsyncGroupLeave;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Group.AsyncGroupUploadImage;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Message.AsyncGetCommandList;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Message.AsyncGetCommandListGroup;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Message.AsyncGroupSendCommand;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Message.AsyncGroupSendCommandStatusChange;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Message.AsyncSendCommand;
import com.elnevex.surprise.Main.Communication.AsyncTasks.Message.AsyncSendCommandStatusChange;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncChangePassword;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncDeleteAccount;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncGetFeatures;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncGetRank;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncGetSounds;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncLoginTask;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncResendEmail;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncResetPassword;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncUpdateUserDetails;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncUploadUserImage;
import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncUseFeature;
import com.elnevex.surprise.Main.Dialog.DialogSentCommand;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.GeneralUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AshAsyncTask {

    // Login
    public static void doLoginTask(Context context, View view, int USER_TYPE, String... params) {
        // The login parameters go to execute; the view, context and USER_TYPE are handed over
        // beforehand.
        AsyncLoginTask aTask = new AsyncLoginTask();
        aTask.onPreExecute(view, context, USER_TYPE);
        aTask.execute(params);
    }

    // --- Contact ---
    public static synchronized void doFindContactTask(Context context, View progressBarFindContact, ArrayList<String> alQuery, ListView lvFoundContacts, Contact[] arContacts) {
        // Synchronized on the class, so two threads cannot start searches at once. With an empty
        // query no request is made, and arContacts, when non-null and non-empty, is shown directly
        // through a FindContactListAdapter. Otherwise the list keeps its current adapter.
        if(alQuery.size() > 0) {
            AsyncFindContacts aTask = new AsyncFindContacts();
            aTask.onPreExecute(progressBarFindContact, context, lvFoundContacts, alQuery, arContacts);
            aTask.execute();
        } else {
            if(arContacts != null && arContacts.length > 0) {
                lvFoundContacts.setAdapter(new FindContactListAdapter(context, arContacts));
            }
        }
    }

    public static void doFindContactsOfContacts(Context context, View progressBarFindContact, ListView lvFoundContacts, Contact[] arContacts) {
        // Takes no query; the task receives the known contacts and the list view to fill.
        AsyncFindContactsOfContacts aTask = new AsyncFindContactsOfContacts();
        aTask.onPreExecute(progressBarFindContact, context, lvFoundContacts, arContacts);
        aTask.execute();
    }

    public static void doAddContactTask(Context context, int id, View findContactView, int sendStatus) {
        AsyncAddContact aTask = new AsyncAddContact();
        // Argument order for this task is context, view, send status, then the contact id.
        aTask.onPreExecute(context, findContactView, sendStatus, id);
        aTask.execute();
    }

    public static ArrayList<Contact> doGetContactListTask(Context context) {
        AsyncGetContactList aTask = new AsyncGetContactList();
        aTask.onPreExecute(context);
        aTask.execute();
        // Returns the task's alContactList as read right after execute returns.
        return aTask.alContactList;
    }

    public static void doGetBitmapFromUrl(Context context, String url, ImageView imgView) {
        AsyncGetBitmap task = new AsyncGetBitmap();
        task.onPreExecute(context, imgView);
        // The URL is the execute argument, and the ImageView to fill is handed over first.
        task.execute(url);
    }

    public static boolean doDeleteContact(Context context, String token, int userId, Runnable runnable) {
        AsyncDeleteContact task = new AsyncDeleteContact();
        task.onPreExecute(context, userId, runnable);
        // The token goes to execute while the contact id and callback go to onPreExecute; the
        // returned flag is the task's deleted field as read right after execute.
        task.execute(token);
        return task.deleted;
    }

    // --- User ---
    public static void doUpdateUser(Context context, HashMap<String, Object> hmParams) {
        // The whole map of user fields is handed to the task unchanged.
        AsyncUpdateUserDetails task = new AsyncUpdateUserDetails();
        task.onPreExecute(context, hmParams);
        task.execute();
    }

    // --- Command ---
    public static void doSendCommand(AppCompatActivity context, Command command, JSONArray jsonReceivers, DialogSentCommand sentMessageDialog, Button btnSend) {
        // AsyncSendCommand also takes the activity in its constructor; the dialog and send button
        // go along with the command and receiver array.
        AsyncSendCommand aTask = new AsyncSendCommand(context);
        aTask.onPreExecute(context, command, jsonReceivers, sentMessageDialog, btnSend);
        aTask.execute();
    }

    public static void doUploadImage(Context context, String token, File imageFile, ImageView imageView) {
        // Sends the image file with the token; doUploadGroupImage does the same and also passes
        // the Group.
        AsyncUploadUserImage aTask = new AsyncUploadUserImage();
        aTask.onPreExecute(context, token, imageFile, imageView);
        aTask.execute();
    }

    public static void doUploadGroupImage(Context context, String token, File imageFile, ImageView imageView, Group group) {
        AsyncGroupUploadImage aTask = new AsyncGroupUploadImage();
        aTask.onPreExecute(context, token, imageFile, imageView, group);
        aTask.execute();
    }

    public static void doGetCommands(Context context) {
        // Offline, neither direct nor group commands are requested.
        if(GeneralUtils.isOnline(context)) {
            AsyncGetCommandList aTask = new AsyncGetCommandList();
            aTask.onPreExecute(context);
            aTask.execute();

            // The null check runs first, so getJoinedGroupsCount is never called on a missing
            // user; group commands are fetched only when at least one group is joined.
            if(GlobalObjects.getUser(context) != null && GlobalObjects.getUser(context).getJoinedGroupsCount() > 0) {
                doGetCommandsGroup(context);
            }

        }
    }

    /**
     * Reached only through doGetCommands, after its online and membership checks.
     */
    private static void doGetCommandsGroup(Context context) {
        AsyncGetCommandListGroup aTask = new AsyncGetCommandListGroup();
        aTask.onPreExecute(context);
        aTask.execute();
    }

    public static void doSendCommandStatusChange(Context context, int id, int statusPlayed, boolean isGroupMessage) {
        // Direct and group messages use separate status tasks with the same arguments: message id
        // and new status.
        if(isGroupMessage) {
            AsyncGroupSendCommandStatusChange aTask = new AsyncGroupSendCommandStatusChange();
            aTask.onPreExecute(context, id, statusPlayed);
            aTask.execute();
        } else {
            AsyncSendCommandStatusChange aTask = new AsyncSendCommandStatusChange();
            aTask.onPreExecute(context, id, statusPlayed);
            aTask.execute();
        }
    }

    // --- Group ---
    public static void doSendCreateGroup(Context context, Group group, File groupImage) {
        // The image file is handed to the create task together with the group.
        AsyncGroupCreate task = new AsyncGroupCreate();
        task.onPreExecute(context, group, groupImage);
        task.execute();
    }

    public static void doSendGroupDetails(Context context, Group group) {
        AsyncGroupDetails task = new AsyncGroupDetails();
        task.onPreExecute(context, group);
        task.execute();
    }

    public static void doInviteToGroup(Context context, Group group, int userId, HashMap<Integer, Object> hmAddContactToGroup, ImageButton imgBtnAdd) {
        AsyncGroupInvite task = new AsyncGroupInvite();
        // The contact map and add button are forwarded with the group and user id.
        task.onPreExecute(context, group, userId, hmAddContactToGroup, imgBtnAdd);
        task.execute();
    }

    public static void doJoinGroup(Context context, Group group) {
        AsyncGroupJoin task = new AsyncGroupJoin();
        task.onPreExecute(context, group);
        task.execute();
    }

    public static void doGetGroups(Context context, Runnable runnable) {
        AsyncGetGroupList task = new AsyncGetGroupList();
        // The runnable is handed to the task, which decides when it runs.
        task.onPreExecute(context, runnable);
        task.execute();
    }

    public static void doLeaveGroup(Context context, Group group) {
        AsyncGroupLeave task = new AsyncGroupLeave();
        task.onPreExecute(context, group);
        task.execute();
    }

    public static void doDeleteGroup(Context context, Group group) {
        AsyncGroupDelete task = new AsyncGroupDelete();
        task.onPreExecute(context, group);
        task.execute();
    }

    public static void doKickUserFromGroup(Context context, Group group, int userId) {
        AsyncGroupKick task = new AsyncGroupKick();
        task.onPreExecute(context, group, userId);
        task.execute();
    }

    public static void doSendCommandToGroup(Context context, Command command, int sendToGroupId, DialogSentCommand sentMessageDialog, Button btnSend) {
        // Group counterpart of doSendCommand: a group id takes the place of the receivers array.
        AsyncGroupSendCommand task = new AsyncGroupSendCommand();
        task.onPreExecute(context, command, sendToGroupId, sentMessageDialog, btnSend);
        task.execute();
    }

    public static void doGetRank(Context context, Runnable callback) {
        // Without a current user no task starts, so callback never runs.
        if(GlobalObjects.getUser(context) != null) {
            AsyncGetRank task = new AsyncGetRank();
            task.onPreExecute(context, callback);
            task.execute();
        }
    }

    public static void doGetSounds(Context context) {
        AsyncGetSounds task = new AsyncGetSounds();
        task.onPreExecute(context);
        task.execute();
    }

    public static void doBuySound(Context context, ArrayList<Sound> alSounds, Runnable callback) {
        AsyncBuySound task = new AsyncBuySound();
        // One task receives the whole list of sounds to buy.
        task.onPreExecute(context, alSounds, callback);
        task.execute();
    }

    public static void doGetFeatures(Context context, Runnable runnable) {
        AsyncGetFeatures task = new AsyncGetFeatures();
        task.onPreExecute(context, runnable);
        task.execute();
    }

    public static void doBuyFeature(Context context, int id, Runnable callback) {
        AsyncBuyFeature task = new AsyncBuyFeature();
        task.onPreExecute(context, id, callback);
        task.execute();
    }

    public static void doUseFeature(Context context, int id) {
        AsyncUseFeature task = new AsyncUseFeature();
        task.onPreExecute(context, id);
        task.execute();
    }

    public static void doSendEmailAgain(Context context, Runnable runnable) {
        AsyncResendEmail task = new AsyncResendEmail();
        task.onPreExecute(context, runnable);
        task.execute();
    }

    public static void doResetPassword(Context context, String email, Runnable callback, Runnable cancelCallback) {
        AsyncResetPassword task = new AsyncResetPassword();
        // Two callbacks are handed to the task, one named for success and one for cancel.
        task.onPreExecute(context, email, callback, cancelCallback);
        task.execute();
    }

    public static void doChangePassword(Context context, String oldPassword, String newPassword, Runnable runnable) {
        AsyncChangePassword task = new AsyncChangePassword();
        task.onPreExecute(context, oldPassword, newPassword, runnable);
        task.execute();
    }

    public static void doDeleteAccount(Context context, String password, Runnable runnable) {
        AsyncDeleteAccount task = new AsyncDeleteAccount();
        task.onPreExecute(context, password, runnable);
        task.execute();
    }

    public static void doGooglePurchase(Context context, String purchaseToken, String productId, Runnable runnable) {
        AsyncGooglePurchase task = new AsyncGooglePurchase();
        // Token and product id are forwarded unchanged with the callback.
        task.onPreExecute(context, purchaseToken, productId, runnable);
        task.execute();
    }
}
