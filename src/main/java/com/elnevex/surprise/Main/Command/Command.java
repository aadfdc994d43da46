/*
 * Models one scheduled sound message sent to a contact or a group, and keeps two locally stored
 * lists of such messages, one direct and one group, chosen throughout by isGroupMessage. Status
 * only climbs through the STATUS constants. setStatus saves the changed command into its list and
 * reports the change to the server through AshAsyncTask, while the LocalOnly variants skip the
 * report or the save. Times are held in seconds and shifted by the local and per-command
 * deviations before createNotificationLocal sets an AlarmManager broadcast to CommandReceiver.
 * playSound swaps the shared MediaPlayer held by GlobalObjects and records whether the sound was
 * heard loudly or silently.
 */
package com.elnevex.surprise.Main.Command;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Dialog.DialogSentCommand;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

public class Command{

    /**
     * Order matters: every status setter only moves to a higher value, so a command never falls
     * back, for example from PLAYED_LOUDLY (4) to PLAYED_SILENTLY (3).
     */
    public static final int STATUS_NOT_SENT = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_RECEIVED = 2;
    public static final int STATUS_PLAYED_SILENTLY = 3;
    public static final int STATUS_PLAYED_LOUDLY = 4;
    public static final int STATUS_INTERCEPTED = 5;


    static final String TAG = "%%%";
    private int id;
    /**
     * User ids of the two parties; -1 until set.
     */
    private int sender = -1;
    private int receiver = -1;
    private String message = "";
    /**
     * Sound file name. playSound treats silence.mp3 as no sound and swaps random.mp3 for a random
     * sound at play time.
     */
    private String sound = "silence.mp3";
    private long time = 0l; // time in seconds from 1970
    private int status = STATUS_NOT_SENT;
    /**
     * When this is 1, createNotificationLocal fires the alarm at once, whatever the stored time.
     */
    private int startNow = 0;
    /**
     * Only values above 0 mark a group message, so both the default -1 and 0 mean a direct one.
     */
    private int groupId = -1;
    /**
     * Seconds subtracted in getLocalTriggerTime, offsetting the deviation stored with the command.
     */
    private int timeDeviation=0;
    /**
     * Feature ids checked by hasFeature and sent as a JSON array.
     */
    private ArrayList<Integer> activeFeatures = new ArrayList<>();

    /**
     * id, groupId, timeDeviation and activeFeatures keep their defaults here, so a new command is
     * direct until setGroupId gives it a positive id.
     */
    public Command(int sender, int receiver, String message, String sound, long time, int status, int startNow) {
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.sound = sound;
        this.time = time;
        this.status = status;
        this.startNow = startNow;
    }

    public boolean createNotificationLocal(Context context) {

        // The local trigger time from getLocalTriggerTime, converted to milliseconds.
        long setTime = getLocalTriggerTimeMillis(context);

        // now in millis
        if(setTime < System.currentTimeMillis() || startNow == 1) {
            setTime = System.currentTimeMillis();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.setTimeInMillis(setTime);

        Intent commandIntent;
        commandIntent = new Intent(context, CommandReceiver.class);
        // Only ids travel in the intent; the group id is added only for group messages.
        commandIntent.putExtra("commandId", this.getId());
        if(isGroupMessage()) {
            commandIntent.putExtra("groupId", this.groupId);
        }

        // Each message has a request code of its own (group ids, counted apart, are negated), so
        // FLAG_CANCEL_CURRENT replaces only this message's earlier alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, isGroupMessage() ? -getId() : getId(), commandIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP fires at the wall-clock time even if the device is asleep. The method returns
        // true in every case.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

        return true;
    }

    /**
     * Resolves the sound name to a resource and plays it through a fresh MediaPlayer stored in
     * GlobalObjects. For a command addressed to this user or to a group, it then raises the status
     * to played loudly or silently. isPopup forces full player volume and showImage shows the
     * sound's image. checkForCatizor and catizorCancelled decide whether AppFeature 5 and 2 are
     * consulted before playback.
     */
    public static void playSound(Context context, String soundName, boolean isPopup, Command foundCommand, boolean showImage, boolean checkForCatizor, boolean catizorCancelled){
        if (soundName.equals("random.mp3")){
            Sound random = Sound.getRandomSound(context);
            soundName = random.getName();
        }
        int resSoundId = Sound.getSoundIdFromString(context,soundName);

        // silence.mp3 is forced to id 0, so it takes the toast branch below instead of being
        // played.
        if (soundName.equals("silence.mp3")){
            resSoundId = 0;
        }

        if (resSoundId!=0){

            MediaPlayer oldPlayer = GlobalObjects.getMediaPlayer();
            GlobalObjects.setMediaPlayer(MediaPlayer.create(context,resSoundId));
            if (GlobalObjects.getMediaPlayer() == null) Toast.makeText(context,"Could not play sound",Toast.LENGTH_SHORT).show();
            else {
                // A player from before that is still playing is stopped and released.
                if (oldPlayer != null && oldPlayer.isPlaying()){
                    oldPlayer.stop();
                    oldPlayer.release();
                }

                // Before playback starts, the user's always-loud setting raises the device volume
                // through GeneralUtils.
                if (GlobalObjects.getUser(context).isAlwaysLoud(context)){
                    GeneralUtils.setToLoud(context);
                }

                if (isPopup) GlobalObjects.getMediaPlayer().setVolume(1f,1f);

                // If there is a command
                if (foundCommand != null){
                    // If we have to check the catizor
                    if (checkForCatizor && AppFeature.shouldUseCatizor(context,foundCommand) && !catizorCancelled){
                        // There should be a catizor
                        if (!AppFeature.getAppFeature(context,5).use(context) && !AppFeature.getAppFeature(context, 2).isActive(context)){
                            // Reached only when feature 5's use(context) returns false and feature
                            // 2 is inactive. Because of short-circuiting, feature 2 is checked
                            // only after use has been called.
                            GlobalObjects.getMediaPlayer().start();
                        }
                    }else if (!checkForCatizor){
                        // Without a catizor check, the sound always starts.
                        GlobalObjects.getMediaPlayer().start();
                    }else{
                        // Reached when a check was asked for but does not apply or was cancelled:
                        // the sound starts unless feature 2 is active.
                        if (!AppFeature.getAppFeature(context,2).isActive(context)){
                            GlobalObjects.getMediaPlayer().start();
                        }
                    }

                    // No command at all, just play
                }else {
                    // With no command, playback is unconditional.
                    GlobalObjects.getMediaPlayer().start();
                }

                if (showImage) Sound.showImage(context);
            }

            // The status is updated even when the player could not be created, as long as a
            // resource id was found.
            if (foundCommand != null){
                if (foundCommand.getReceiver() == GlobalObjects.getUser(context).getId() || foundCommand.isGroupMessage()){
                    // Loud means the device volume is loud and feature 2 is off, and an
                    // intercepted command keeps that status. Otherwise PLAYED_SILENTLY is
                    // requested, which setStatus ignores if the status is already higher, such as
                    // INTERCEPTED (5).
                    if (GeneralUtils.isLoud(context) && !AppFeature.getAppFeature(context, 2).isActive(context)){
                        if (foundCommand.getStatus() != STATUS_INTERCEPTED){
                            foundCommand.setStatus(context, STATUS_PLAYED_LOUDLY);
                        }
                    }else{
                        foundCommand.setStatus(context,STATUS_PLAYED_SILENTLY);
                    }
                }
            }
        }else if (soundName.equals("silence.mp3")){
            Toast.makeText(context,context.getString(R.string.silence),Toast.LENGTH_SHORT).show();
            if (foundCommand != null) {
                foundCommand.setStatus(context, STATUS_PLAYED_SILENTLY);
            }
        }
    }

    /**
     * There are two separate stored lists: one for group commands and one for direct ones.
     */
    public static ArrayList<Command> getCommandList(Context context, boolean isGroupMessage) {
        if(isGroupMessage) {
            return SharedPrefsUtils.getLocalGroupCommandList(context);
        }
        else {
            return SharedPrefsUtils.getLocalCommandList(context);
        }
    }

    public static void saveCommandList(Context context, ArrayList<Command> commandList, boolean isGroupMessage) {
        if(isGroupMessage) {
            SharedPrefsUtils.saveLocalGroupCommandList(context, commandList);
        }
        else {
            SharedPrefsUtils.saveLocalCommandList(context, commandList);
        }
    }

    /**
     * Upserts by id into its stored list: a match is replaced at the same position, otherwise the
     * command is prepended, and the whole list is then saved. Always returns true.
     */
    public boolean saveCommandInList(Context context) {
        ArrayList<Command> commandList = getCommandList(context, isGroupMessage());

        boolean found = false;

        for(int i = 0; i < commandList.size(); i++) {
            Command listCommand = commandList.get(i);
            if(listCommand.getId() == this.getId()) {
                found = true;
                commandList.remove(i);
                commandList.add(i, this);
                break;
            }
        }

        if(!found) {
            commandList.add(0, this);
        }

        saveCommandList(context, commandList, isGroupMessage());
        return true;
    }

    /**
     * Same upsert as saveCommandInList, but on the given list, which is changed in place and not
     * saved.
     */
    public boolean putCommandInList(Context context, ArrayList<Command> commandList) {
        boolean found = false;

        for(int i = 0; i < commandList.size(); i++) {
            Command listCommand = commandList.get(i);
            if(listCommand.getId() == this.getId()) {
                found = true;
                commandList.remove(i);
                commandList.add(i, this);
                break;
            }
        }

        if(!found) {
            commandList.add(0, this);
        }
        return true;
    }

    public static Command getCommandById(Context context, int id, boolean isGroupMessage) {
        ArrayList<Command> commandList = getCommandList(context, isGroupMessage);

        return getCommandByIdFromList(context, id, commandList);
    }

    /**
     * Linear scan by id; returns null when the list is null or holds no match.
     */
    public static Command getCommandByIdFromList(Context context, int id, ArrayList<Command> commandList) {
        if(commandList != null) {
            for(int i = 0; i < commandList.size(); i++) {
                Command command = commandList.get(i);
                if(command.getId() == id) {
                    return command;
                }
            }
        }
        return null;
    }

    /**
     * Toasts the message, then names the sender for the tray notification: the contact's nickname,
     * or the group's name for a group message.
     */
    public void showText(Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        String sender = "";
        if(!isGroupMessage()) {
            sender = Contact.getContactById(context, this.sender).getNickname();
        }
        else {
            Group group = Group.getGroupById(context, groupId);
            sender = group.getName();
        }

        // The invisible-message feature suppresses the tray notification. The sound image must be a
        // BitmapDrawable for this cast.
        if(!hasFeature(AppFeature.INVISIBLE_MESSAGE)) {
            Drawable dSound = this.getSoundImage(context);
            Bitmap imgSound = ((BitmapDrawable) dSound).getBitmap();
            TrayNotification.showNotification(context, 0, sender, getMessage(), imgSound);
        }
    }

    /**
     * The send is asynchronous and happens only when GlobalObjects holds a user; the true result
     * says nothing about whether it was sent.
     */
    public boolean sendToServerGroup(Context context, int groupId, DialogSentCommand sentMessageDialog, Button btnSend) {
        User user = GlobalObjects.getUser(context);

        if(user != null) {
            AshAsyncTask.doSendCommandToGroup(context, this, groupId, sentMessageDialog, btnSend);
        }

        return true;
    }

    public boolean sendToServer(AppCompatActivity context, JSONArray jsonReceivers, DialogSentCommand sentMessageDialog, Button btnSend) {
        User user = GlobalObjects.getUser(context);

        if(user != null) {
            AshAsyncTask.doSendCommand(context, this, jsonReceivers, sentMessageDialog, btnSend);
        }

        return true;
    }

    /**
     * Unknown status values fall back to the not-sent icon.
     */
    public void setCorrectImageForStatus(ImageView imageStatus) {
        switch (status) {
            case STATUS_NOT_SENT:
                imageStatus.setImageResource(R.drawable.ic_status_not_sent);
                break;

            case STATUS_SENT:
                imageStatus.setImageResource(R.drawable.ic_status_sent);
                break;

            case STATUS_RECEIVED:
                imageStatus.setImageResource(R.drawable.ic_status_received);
                break;

            case STATUS_PLAYED_SILENTLY:
                imageStatus.setImageResource(R.drawable.ic_status_silent);
                break;

            case STATUS_PLAYED_LOUDLY:
                imageStatus.setImageResource(R.drawable.ic_status_played);
                break;
            case STATUS_INTERCEPTED:
                imageStatus.setImageResource(R.drawable.ic_status_intercepted);
                break;

            default:
                imageStatus.setImageResource(R.drawable.ic_status_not_sent);
                break;
        }
    }

    /**
     * Builds a short label from a comma-separated address list: "a,b,c" gives the first contact's
     * nickname plus " + 2". A single address whose nickname is null or empty gives "?", as does a
     * null string.
     */
    public static String convertReceiverToReadableMessageString(Context context, String strReceivers) {
        String receivers = "?";
        if(strReceivers != null) {
            String[] separated = strReceivers.split(",");

            Contact contact = Contact.getContactByEmailAddress(context, separated[0]);

            if(separated.length >= 2) {
                receivers = contact.getNickname() + " + " + (separated.length-1);
            }
            else if(contact.getNickname() != null && !contact.getNickname().equals("")){
                receivers = contact.getNickname();
            }
        }

        return receivers;
    }

    /**
     * Joins all nicknames with ", ", so "a,b" gives "NickA, NickB". A single address gives its
     * nickname alone, and null gives an empty string.
     */
    public static String convertReceiverToNicknames(Context context, String strReceivers) {
        String receivers = "";
        if(strReceivers != null) {
            String[] separated = strReceivers.split(",");

            if(separated.length < 2) {
                Contact contact = Contact.getContactByEmailAddress(context, separated[0]);

                receivers = contact.getNickname();
            }
            else {
                for(int i = 0; i < separated.length; i++ ) {
                    String sep = separated[i];

                    Contact contact = Contact.getContactByEmailAddress(context, sep);

                    receivers = receivers + contact.getNickname();

                    if(i < separated.length - 1) {
                        receivers = receivers + ", ";
                    }
                }
            }
        }

        return receivers;
    }

    /**
     * Removes the stored command with the same id from its list and saves only on a match; returns
     * whether one was found.
     */
    public boolean delete(Context context) {
        boolean success = false;
        ArrayList<Command> alCommands = Command.getCommandList(context, this.isGroupMessage());

        Iterator<Command> iterCommands = alCommands.iterator();

        while (iterCommands.hasNext()) {
            Command command = iterCommands.next();

            if(command.getId() == this.getId()) {
                // remove(Object) matches through equals, which compares id and group kind.
                // Breaking right after keeps the iterator from advancing over the changed list.
                alCommands.remove(command);
                success = true;

                Command.saveCommandList(context, alCommands, this.isGroupMessage());

                break;
            }
        }

        return success;
    }

    public int getReceiver() {
        return receiver;
    }

    public void setReceiver(int receiver) {
        this.receiver = receiver;
    }

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    /**
     * This time is always in seconds
     * BEWARE: do NOT confuse this with getTime!
     */
    public long getLocalTriggerTime(Context context) {
        int deviation = SharedPrefsUtils.getLocalTimeDeviation(context);
        // Shifts the stored time by the device's deviation and back by the command's own; for
        // example, 1000 + 5 - 2 = 1003 seconds.
        return time + deviation - timeDeviation;
    }

    /**
     * Same formula, with a deviation supplied by the caller instead of the stored one.
     */
    public long getLocalTriggerTime(int deviation){
        return time + deviation - timeDeviation;
    }

    public long getTimeConvertedFromSecondsToMillis() {
        // For example, 90 s becomes 90,000 ms.
        return time*1000;
    }

    public long getLocalTriggerTimeMillis(Context context) {
        return getLocalTriggerTime(context)*1000;
    }

    public void setTimeConvertFromMillisToSeconds(long millis) {
        // Integer division drops the sub-second part; for example, 1999 ms becomes 1 s.
        this.time = millis / 1000;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    /**
     * An equal or lower status is ignored, with no save and no server call. A higher one is saved
     * into the stored list and then reported to the server.
     */
    public synchronized void setStatus(Context context, int status) {
        if(this.status < status) {
            this.status = status;
            saveCommandInList(context);

            AshAsyncTask.doSendCommandStatusChange(context, id,
                    status, isGroupMessage());
        }
    }

    public boolean isGroupMessage() {
        return groupId > 0;
    }

    /**
     * Raises the status in memory only; addCommandsToCommandList uses it to keep a local status
     * that is higher than the server's.
     */
    public void setStatusLocalOnlyNoSave(int status) {
        if(this.status < status) {
            this.status = status;
        }
    }

    /**
     * Raises the status and saves it, without reporting to the server.
     */
    public void setStatusLocalOnly(Context context, int status) {
        if(this.status < status) {
            this.status = status;
            saveCommandInList(context);
        }
    }

    /**
     * Server commands replace local ones with the same id, keeping a higher local status, and
     * replaced entries move to the end.
     * Unseen commands are then marked received and their alarm scheduled. For direct messages this
     * applies only to those addressed to the current user.
     */
    public static void addCommandsToCommandList(Context context, ArrayList<Command> serverCommandList, boolean isGroupMessage) {
        ArrayList<Command> localCommands = getCommandList(context, isGroupMessage);

        if(serverCommandList != null) {
            for (Command serverCommand : serverCommandList) {
                boolean found = false;
                for (int i = 0; i < localCommands.size(); i++) {
                    Command command = localCommands.get(i);

                    if (command.getId() == serverCommand.getId()) {
                        found = true;
                        // The incoming copy takes the local status when that is higher, so a merge
                        // never lowers it.
                        serverCommand.setStatusLocalOnlyNoSave(command.getStatus());
                        localCommands.remove(i);
                        localCommands.add(serverCommand);
                        break;
                    }
                }
                if (!found) {
                    localCommands.add(serverCommand);
                }
            }
        }

        // Each setStatus below saves into the stored list and reports to the server. The final
        // save of the merged list then replaces what those saves wrote.
        for(int i = 0; i < localCommands.size(); i++) {
            Command command = localCommands.get(i);
            if(isGroupMessage) {
                if(command.getStatus() < STATUS_RECEIVED) {
                    command.setStatus(context, STATUS_RECEIVED);
                    localCommands.set(i, command);

                    command.createNotificationLocal(context);
                }
            }
            else {
                if(command != null && command.getReceiver() == GlobalObjects.getUser(context).getId()) {
                    if (command.getStatus() < Command.STATUS_RECEIVED) {
                        command.setStatus(context, Command.STATUS_RECEIVED);
                        localCommands.set(i, command);

                        command.createNotificationLocal(context);
                    }
                }
            }
        }
        saveCommandList(context, localCommands, isGroupMessage);
    }

    public void share(Context context){
        CommandPainter.share(context, this.getMessage(), this.getSoundImage(context));
    }

    public Drawable getSoundImage(Context context) {
        Sound sound = Sound.getSoundFromString(context, this.getSound());
        return sound.getImage(context);
    }

    /**
     * Linear scan; a null or empty feature list means no feature is present.
     */
    public boolean hasFeature(int featureId) {
        boolean hasFeature = false;

        if(activeFeatures != null && activeFeatures.size() > 0) {
            for(int i=0; i<activeFeatures.size(); i++) {
                if(activeFeatures.get(i) == featureId) {
                    hasFeature = true;
                    break;
                }
            }
        }

        return hasFeature;
    }

    public JSONArray getActiveFeaturesJSON() {
        JSONArray jsonActiveFeatures = new JSONArray();

        for(int i=0; i<activeFeatures.size(); i++) {
            jsonActiveFeatures.put(activeFeatures.get(i));
        }

        return jsonActiveFeatures;
    }

    /**
     * Both lists are combined, unreceived group commands and direct ones addressed to this user are
     * marked received and scheduled, and the result is sorted with TimeComparator.
     */
    public static ArrayList<Command> getMergedCommandList(Context context) {
        ArrayList<Command> alCommands = Command.getCommandList(context, false);
        ArrayList<Command> alGroupCommands = Command.getCommandList(context, true);
        // Group commands follow the direct ones until the sort.
        alCommands.addAll(alGroupCommands);

        for(int i=0; i<alCommands.size(); i++) {
            Command command = alCommands.get(i);
            if(command.getStatus() < Command.STATUS_RECEIVED
                    && (command.isGroupMessage() || command.getReceiver() == GlobalObjects.getUser(context).getId())) {
                // setStatus saves into the list matching the command's own kind, because it uses
                // isGroupMessage.
                command.setStatus(context, Command.STATUS_RECEIVED);
                alCommands.set(i, command);

                command.createNotificationLocal(context);
            }
        }

        Collections.sort(alCommands, new TimeComparator());
        return alCommands;
    }

    @Override
    public boolean equals(Object compareCommand) {
        // Identity is id plus group kind, because direct and group ids are counted separately;
        // delete relies on this through ArrayList.remove.
        return (((Command) compareCommand).getId() == this.getId() && ((Command) compareCommand).isGroupMessage() == this.isGroupMessage());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStartNow() {
        return startNow;
    }

    public void setStartNow(int startNow) {
        this.startNow = startNow;
    }

    public int getTimeDeviation() {
        return timeDeviation;
    }

    public void setTimeDeviation(int timeDeviation) {
        this.timeDeviation = timeDeviation;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public ArrayList<Integer> getActiveFeatures() {
        return activeFeatures;
    }

    public void setActiveFeatures(ArrayList<Integer> activeFeatures) {
        this.activeFeatures = activeFeatures;
    }

    /**
     * Group messages are not planned when the group or the whole app is muted. Direct ones are
     * also not planned when they are not addressed to this user or the sender is muted.
     */
    public boolean shouldPlanCommand(Context context){
        if (isGroupMessage()){
            Group group = Group.getGroupById(context,groupId);
            if (group.isMuted(context) || GlobalObjects.getUser(context).isAppMuted(context)){
                return false;
            }
        }else {
            Contact sender = Contact.getContactById(context, getSender());
            if (getReceiver() != GlobalObjects.getUser(context).getId() || sender.isMuted(context) || GlobalObjects.getUser(context).isAppMuted(context)) {
                return false;
            }
        }
        return true;
    }
}
