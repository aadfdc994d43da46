/*
 * Sends one command to a list of individual receivers and records a local copy for each receiver
 * the server accepted. The constructor keeps only a weak reference to the sending activity, so the
 * task does not keep it alive. The onPreExecute overload must be called before execute to store
 * the context, command, receivers, dialog and button. doInBackground normalises the start time and
 * posts the token, receiver ids, message JSON and a local timestamp. onPostExecute splits the
 * returned array into sent message ids and failed user ids, saves the individual list and hands
 * both to the dialog; the send button is enabled at the end in every case.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks.Message;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSendCommand extends AsyncTask<String, Void, String> {

    public Context context;
    public Contact contact;
    private Command command;
    private JSONArray jsonReceivers;
    private String response;
    private DialogSentCommand sentMessageDialog;

    private final WeakReference<AppCompatActivity> sendActivityWeakRef;
    private Button btnSend;

    /**
     * Pass the activity that owns the dialog; before showing the dialog, onPostExecute checks that
     * this activity still exists and is not finishing.
     */
    public AsyncSendCommand(AppCompatActivity activity) {
        sendActivityWeakRef = new WeakReference<>(activity);
    }

    public void onPreExecute(Context context, Command command, JSONArray jsonReceivers, DialogSentCommand sentMessageDialog, Button btnSend) {
        this.context = context;
        this.command = command;
        this.jsonReceivers = jsonReceivers;
        this.sentMessageDialog = sentMessageDialog;
        this.btnSend = btnSend;
    }

    @Override
    public String doInBackground(String... params) {
        // A past time is replaced by the current time and flagged with startNow = 1; a future time
        // keeps its value and gets startNow = 0.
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
            if( command.getActiveFeatures() != null && command.getActiveFeatures().size() > 0 )
                jsonMessageData.put("activeFeatures", command.getActiveFeaturesJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Local timestamp to send with the message
        int localTimestamp = GeneralUtils.safeLongToInt( System.currentTimeMillis() / 1000 );

        HashMap<String, Object> hmParams = new HashMap<>();
        hmParams.put( "token", GlobalObjects.getUser( context ).getAccessToken() );
        // "receiverIds" carries the JSONArray as given, with one entry per receiver.
        hmParams.put( "receiverIds", jsonReceivers );
        hmParams.put( "messageData", jsonMessageData );
        hmParams.put( "localTimestamp", localTimestamp );

        try {
            // A network or JSON failure leaves response null, which leads to the error toast.
            response = AshHttpUrlConnection.sendPostRequest( hmParams, AshHttpUrlConnection.SEND_MESSAGE, 0, context);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if( response != null ) {
            try {
                // The reply must be a JSON array with one object per receiver; anything else
                // throws JSONException and skips all local bookkeeping.
                JSONArray jsonArray = new JSONArray(response);

                // We can't create a dialog if the activity is finishing or has finished
                // Else the app will crash
                if( sendActivityWeakRef.get() != null && !sendActivityWeakRef.get().isFinishing() && sentMessageDialog != null ) {
                    // If everything is okay, we show the dialog for the delayed status update thereafter
                    sentMessageDialog.show();
                    sentMessageDialog.setUpDialog( context, command );
                }
                // false selects the individual list; each accepted receiver's copy is added to it,
                // and the list is saved once after the loop.
                ArrayList<Command> alOldCommands = Command.getCommandList( context, false );
                ArrayList<Integer> ids = new ArrayList<>(); // Stores the ids of the sent messages
                ArrayList<Integer> failedUserIds = new ArrayList<>();   // Stores the users that won't get an automatic status change
                for( int i = 0; i < jsonArray.length(); i++ ) {
                    // An entry whose JSON text contains "false" anywhere counts as failed. For
                    // example, with two entries where only the second contains "false", ids holds
                    // the first entry's messageId and failedUserIds holds the second's userId;
                    // because ids is not empty, setToAllFailed is not called.
                    if( !jsonArray.getJSONObject( i ).toString().contains( "false" ) ) {
                        int userId = jsonArray.getJSONObject( i ).getInt( "userId" );
                        int messageId = jsonArray.getJSONObject( i ).getInt( "messageId" );
                        // Each copy uses the receiver's userId and the server's messageId, and its
                        // status is set locally to sent.
                        Command com = new Command(command.getSender(), userId,
                                command.getMessage(), command.getSound(), command.getTime(), command.getStatus(), command.getStartNow());
                        com.setId( messageId );
                        com.setStatusLocalOnlyNoSave(Command.STATUS_SENT);
                        com.putCommandInList(context, alOldCommands);
                        ids.add( messageId );
                    } else { // Handle message not sent
                        failedUserIds.add( jsonArray.getJSONObject( i ).getInt( "userId" ) );
                    }
                }

                Command.saveCommandList(context, alOldCommands, false);
                // Send the failed users to the dialog
                if( failedUserIds.size() > 0 ) {
                    // Failed users are passed to the dialog before autoUpdateStatus, marking the
                    // receivers that won't get an automatic status change.
                    sentMessageDialog.addFailedCommands( failedUserIds );
                    // If the array of ids is empty and there are failed users we can set the status to all failed
                    if( ids.size() == 0 ) {
                        sentMessageDialog.setToAllFailed();
                    }
                }
                // The sent ids, which may be empty, are passed with false, marking them as
                // individual rather than group messages.
                sentMessageDialog.autoUpdateStatus( ids, false );
                if( command.getActiveFeatures() != null && command.getActiveFeatures().size() > 0 )
                    AppFeature.getFeaturesFromServer( context );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText( context, context.getString( R.string.error_occured ), Toast.LENGTH_SHORT ).show();
        }
        // Runs after success, failure and JSON errors alike, so the user can always send again.
        btnSend.setEnabled( true );
    }
}
