package com.elnevex.surprise.Main.Command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Utils.GeneralUtils;

/**
 * BroadCast Receiver von AlarmManager
 * Play Music
 */
public class CommandReceiver extends BroadcastReceiver {

    private static final String TAG = "%%% - " + CommandReceiver.class.getSimpleName();

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so playSound, which takes no context, can use it.
        this.context = context;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();
        wl.release();

        MediaPlayer mp = new MediaPlayer();
        // Broadcasts without a commandId extra are ignored. Any groupId extra, whatever its value,
        // switches the lookup to group commands.
        if (intent.hasExtra("commandId")) {
            boolean isGroupMessage = intent.hasExtra("groupId");
            int commandId = intent.getExtras().getInt("commandId");
            Command command = Command.getCommandById(context, commandId, isGroupMessage);
            if (command != null) {
                Contact sender = Contact.getContactById(context, command.getSender());
                if (command.shouldPlanCommand(context)) {
                    // A trigger time of 0 is replaced by the current time before the due check
                    // below.
                    if (command.getLocalTriggerTime(context) == 0) {
                        command.setTimeConvertFromMillisToSeconds(System.currentTimeMillis());
                    }

                    if (command.getStartNow() != 1 &&
                            command.getLocalTriggerTimeMillis(context) > System.currentTimeMillis()) {
                        // nicht abspielen, sondern speichern
                        Command commandRun = Command.getCommandById(context, commandId, isGroupMessage);
                        // Plays only if the re-read copy is below STATUS_PLAYED_SILENTLY and
                        // already due; otherwise a local notification is created.
                        if (commandRun.getStatus() < Command.STATUS_PLAYED_SILENTLY &&
                                command.getLocalTriggerTimeMillis(context) <= System.currentTimeMillis()) {

                            if (GlobalObjects.getUser(context).isAlwaysLoud(context)) {
                                GeneralUtils.setToLoud(context);
                            }
                            // play sound
                            playSound(commandRun, mp);
                        }
                        else {
                            command.createNotificationLocal(context);
                        }
                    }
                    else if (MainActivity.isRunning) { // Command sofort abspielen
                        // While MainActivity is running, playback is left to its listener instead
                        // of being done here.
                        IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(command);
                    }
                    else { // Activity nicht laufend, Mitteilung sofort abspielen.
                        Command commandRun = Command.getCommandById(context, commandId, isGroupMessage);
                        // STATUS_PLAYED_SILENTLY or above means already handled, so the command
                        // is not played again.
                        if (commandRun.getStatus() < Command.STATUS_PLAYED_SILENTLY) {
                            if (GlobalObjects.getUser(context).isAlwaysLoud(context)) {
                                GeneralUtils.setToLoud(context);
                            }
                            // play sound
                            playSound(commandRun, mp);
                        }
                    }
                    // commands are to be added and possibly also played to the existing list of commands of Main Activity
                    IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);
                }
                else {
                    // Kontakt gemutet oder App gemutet
                    // -> Status vom Befehl auf gelesen setzen
                    if (sender.isMuted(context) || GlobalObjects.getUser(context).isAppMuted(context)) {
                        // Only muted commands are marked; other commands that are not planned keep
                        // their status.
                        command.setStatus(context, Command.STATUS_PLAYED_SILENTLY);
                    }
                }
            }
        }
        mp.release();
    }

    /**
     * Sound is skipped for a null name or silence.mp3, and text is skipped when the
     * invisible-message feature is set.
     * STATUS_PLAYED_SILENTLY is set and saved in every case, so a repeated broadcast for the same
     * command does not play it again.
     */
    private void playSound(Command command, MediaPlayer mp) {
        if (command.getSound() != null && !command.getSound().equals("silence.mp3")) {
            if (command.getStatus() < Command.STATUS_PLAYED_SILENTLY) {
                Command.playSound(context, command.getSound(), false, command, false, true, false);
            }
        }
        if (!command.hasFeature(AppFeature.INVISIBLE_MESSAGE)) {
            command.showText(context);
        }
        command.setStatus(context, Command.STATUS_PLAYED_SILENTLY);
        command.saveCommandInList(context);
    }
}
