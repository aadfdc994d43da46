/*
 * Handles incoming Firebase data messages and turns each one into local state changes and
 * notifications. A message is processed only when a local user exists and the data payload is
 * non-empty. The payload map becomes a JSONObject, and its "type" field picks one of five
 * branches: new or confirmed friend request, new command, command status change, or group
 * invitation. Friend and group branches show a tray notification and record the raw JSON through
 * Notifier; friend branches also refresh the contact list. Command branches update the stored
 * command and signal MainActivity to redraw its list through IPlayedCommandListener.
 */
package com.elnevex.surprise.Main.Communication.Firebase;

import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Command.TrayNotification;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.Notifier;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.JSONUtils;
import com.elnevex.surprise.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application receives the information of the Firebase messages which are filled with
 * data
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Values of the payload's "type" field; each selects one branch in onMessageReceived and
     * doubles as a tray notification id.
     */
    private static final int FIREBASE_NEW_FRIEND_REQUEST = 1;
    private static final int FIREBASE_NEW_COMMAND = 0;
    private static final int FIREBASE_CONFIRM_FRIEND_REQUEST = 2;
    private static final int FIREBASE_CHANGE_COMMAND_STATUS = 3;
    private static final int FIREBASE_GROUP_INVITATION = 4;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        JSONObject jsonObj;

        // Messages arriving while no user is stored locally, or with an empty data map, are
        // dropped without any processing.
        if (GlobalObjects.getUser(this) != null && remoteMessage.getData().size() > 0){
            // Firebase data values are strings, so getInt later parses them; for example "type" =
            // "3" matches FIREBASE_CHANGE_COMMAND_STATUS.
            jsonObj = new JSONObject(remoteMessage.getData());

            try {

                if (jsonObj.has("type")) {
                    if (jsonObj.getInt("type") == FIREBASE_NEW_FRIEND_REQUEST) {

                        String text = "\u2795 " + getString(R.string.someone_has_added_you);
                        String headline = getString(R.string.app_name);

                        TrayNotification.showNotification(this, FIREBASE_NEW_FRIEND_REQUEST, headline, text);
                        // The second argument distinguishes the kind of pending request: friend
                        // requests pass 0, group invitations pass 1.
                        Notifier.notifyNewRequest(this, 0,
                                jsonObj.toString());
                        AshAsyncTask.doGetContactListTask(this);

                    }else if (jsonObj.getInt("type") == FIREBASE_CONFIRM_FRIEND_REQUEST){

                        String text = "\u2705 " + getString(R.string.confirmed_request);
                        String headline = getString(R.string.app_name);

                        // Uses the same notification id as a new friend request, not
                        // FIREBASE_CONFIRM_FRIEND_REQUEST.
                        TrayNotification.showNotification(this, FIREBASE_NEW_FRIEND_REQUEST, headline, text);
                        Notifier.notifyNewRequest(this, 0,
                                jsonObj.toString());
                        AshAsyncTask.doGetContactListTask(this);

                    }else if (jsonObj.getInt("type") == FIREBASE_NEW_COMMAND){
                        Command command = JSONUtils.getCommandFromJsonFirebase(this, jsonObj);

                        // The list refresh is raised only while MainActivity is running, unlike
                        // the status-change branch, which raises it unconditionally.
                        if (MainActivity.isRunning) IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);

                        // The command is marked received before its local notification is created.
                        command.setStatus(this, Command.STATUS_RECEIVED);
                        command.createNotificationLocal(this);

                    }else if (jsonObj.getInt("type") == FIREBASE_CHANGE_COMMAND_STATUS){
                        int id = jsonObj.getInt("commandId");
                        int status = jsonObj.getInt("status");
                        // Only the presence of "groupId" matters here; its value is not read, and
                        // it decides which stored list the command is looked up in.
                        boolean fromGroup = jsonObj.has("groupId");

                        Command com = Command.getCommandById(this, id, fromGroup);

                        // A status update for a command not stored on this device is ignored.
                        if (com != null) {
                            com.setStatus(this, status);
                            com.saveCommandInList(this);

                            IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);
                        }
                    }else if (jsonObj.getInt("type") == FIREBASE_GROUP_INVITATION) {
                        String text = "\u2795 " + getString(R.string.new_group_invitation);
                        String headline = getString(R.string.app_name);

                        TrayNotification.showNotification(this, FIREBASE_GROUP_INVITATION, headline, text);
                        Notifier.notifyNewRequest(this, 1,
                                jsonObj.toString());

                        // The group is rebuilt from three payload fields; if any is missing,
                        // getInt/getString throws and the group is not saved, though the
                        // notification was already shown.
                        Group group = new Group();
                        group.setId(jsonObj.getInt("groupId"));
                        group.setAdmin(jsonObj.getInt("groupAdmin"));
                        group.setName(jsonObj.getString("groupName"));

                        group.saveGroupLocally(this);
                    }
                }

            } catch (JSONException e) {
                // Any malformed field aborts the rest of the current branch, and the exception is
                // only logged.
                e.printStackTrace();
            }
        }
    }

}
