/*
 * Sends one command to a group in the background and, on success, records a local copy marked as
 * sent. The caller invokes the onPreExecute overload first. It stores the command, group id,
 * dialog and send button, and disables the button so the command can't be sent again while the
 * request runs. doInBackground normalises the start time, builds the message JSON and posts it.
 * onPostExecute reads the returned messageId, shows the sent dialog, stores the copy in the group
 * list and starts automatic status updates; the button is enabled again only when sending fails.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Message;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Dialog.DialogSentCommand;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGroupSendCommand extends AsyncTask<String, Void, String> {

    public Context context;
    public Contact contact;
    private int groupId;
    private Command command;
    private String response;
    private DialogSentCommand sentMessageDialog;
    private Button btnSend;

    public void onPreExecute( Context context, Command command, int groupId, DialogSentCommand sentMessageDialog, Button btnSend ) {
        this.context = context;
        this.command = command;
        this.groupId = groupId;
        this.sentMessageDialog = sentMessageDialog;
        this.btnSend = btnSend;
        btnSend.setEnabled( false );
        btnSend.clearAnimation();
    }

    @Override
    public String doInBackground( String... params ) {
        // The command time is stored in seconds but compared in milliseconds. For example, a
        // stored time of 1000 s becomes 1,000,000 ms; if now is 1,000,500 ms, the time is replaced
        // with now and startNow becomes 1.
        if( command.getTimeConvertedFromSecondsToMillis() < System.currentTimeMillis() ) {  // A time in the past is sent as "start now"
            command.setTimeConvertFromMillisToSeconds( System.currentTimeMillis() );
            command.setStartNow( 1 );
        } else {
            command.setStartNow( 0 );
        }

        JSONObject jsonMessageData = new JSONObject();
        try {
            jsonMessageData.put("sound", command.getSound());
            jsonMessageData.put("message", command.getMessage());
            jsonMessageData.put("startNow", command.getStartNow());
            jsonMessageData.put("time", command.getTime());
            // "activeFeatures" is added only when the list is non-null and non-empty; otherwise
            // the payload leaves it out.
            if( command.getActiveFeatures() != null && command.getActiveFeatures().size() > 0 )
                jsonMessageData.put("activeFeatures", command.getActiveFeaturesJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Seconds since the epoch, narrowed to int by safeLongToInt.
        int localTimestamp = GeneralUtils.safeLongToInt( System.currentTimeMillis() / 1000 );

        HashMap<String, Object> hmParams = new HashMap<>();
        hmParams.put( "token", GlobalObjects.getUser( context ).getAccessToken() );
        hmParams.put( "groupId", groupId );
        hmParams.put( "messageData", jsonMessageData );
        hmParams.put( "localTimestamp", localTimestamp );

        try {
            // On IOException or JSONException, response stays null, which onPostExecute treats as
            // failure.
            response = AshHttpUrlConnection.sendPostRequest( hmParams, AshHttpUrlConnection.SEND_GROUP_MESSAGE, 0, context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if( response != null ) {
            try {
                // The reply is parsed first, so a non-JSON reply throws before the dialog is
                // shown.
                JSONObject jsonObject = new JSONObject( response );

                sentMessageDialog.show();
                sentMessageDialog.setUpDialog( context, command );

                ArrayList<Command> alOldCommands = Command.getCommandList(context, true);
                ArrayList<Integer> ids = new ArrayList<>();
                int messageId = jsonObject.getInt( "messageId" );
                // The local copy takes the current user's id as its second argument, since there
                // is no single receiver, and is then given the group id and the server messageId.
                Command com = new Command(command.getSender(), GlobalObjects.getUser(context).getId(),
                        command.getMessage(), command.getSound(), command.getTime(), command.getStatus(), command.getStartNow());
                com.setGroupId( groupId );
                com.setId( messageId );
                // The status is set locally only; the list is persisted by the saveCommandList
                // call below.
                com.setStatusLocalOnlyNoSave(Command.STATUS_SENT);
                com.putCommandInList(context, alOldCommands);
                ids.add(messageId);
                // true selects the group list, the same list that was read above.
                Command.saveCommandList(context, alOldCommands, true);
                sentMessageDialog.autoUpdateStatus( ids, true );
                // Features are refreshed from the server only when the sent command used any.
                if( command.getActiveFeatures() != null && command.getActiveFeatures().size() > 0 )
                    AppFeature.getFeaturesFromServer( context );
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without "messageId", or one that can't be parsed, ends here and lets the
                // user retry.
                Toast.makeText( context, context.getString( R.string.error_occured ), Toast.LENGTH_SHORT ).show();
                btnSend.setEnabled( true ); // You can send it again
            }
        } else {
            Toast.makeText( context, context.getString( R.string.error_occured ), Toast.LENGTH_SHORT ).show();
            btnSend.setEnabled( true );
        }

    }
}
