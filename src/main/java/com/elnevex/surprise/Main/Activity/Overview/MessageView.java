/*
 * Fills one message row for the overview list from a single Command fixed at construction. The
 * adapter calls initMessageView only on a freshly inflated row to create the ViewHolder tag, and
 * setUpMessageView on every bind to fill that holder with sender, avatar, feature icons, status,
 * relative time, text and sound icon. What is shown depends on whether the current user sent the
 * message, whether its trigger time has passed and whether it has been played. Unplayed messages
 * that are due, and messages just a few seconds before their trigger, raise the command through
 * IPlayedCommandListener.PlayedCommandDispatcher. A row tap reloads the command by id and opens a
 * DialogPlayedCommand for it.
 */
package com.elnevex.surprise.Main.Activity.Overview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Dialog.DialogPlayedCommand;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MessageView {

    /**
     * Fixed at construction; the click listeners below capture these values.
     */
    private Context              context;
    private int                  position;
    private Command              command;
    private ArrayList<Command>   commandList;
    private ListView             lvMessages;
    public  MessageListAdapter.DeleteMessage deleteMessage;

    public MessageView(Context context, int position, Command command, ArrayList<Command> commandList, ListView lvMessages) {

        this.context     = context;
        this.position    = position;
        this.command     = command;
        this.commandList = commandList;
        this.lvMessages  = lvMessages;
    }

    /**
     * Must run before setUpMessageView for a row, because setUpMessageView reads the holder that
     * this method stores in the row's tag.
     */
    public void initMessageView (HashMap<Integer, MessageListAdapter.MessageListItem> hmItemsList, View rowView) {
        MessageListAdapter.ViewHolder viewHolder = new MessageListAdapter.ViewHolder();

        viewHolder.tvMessageTime = (TextView) rowView.findViewById(R.id.tvMessageTime);
        viewHolder.tvMessage     = (TextView) rowView.findViewById(R.id.tvMessage);
        viewHolder.tvSender      = (TextView) rowView.findViewById(R.id.tvSender);
        viewHolder.btnMessagePlay = (ImageButton) rowView.findViewById(R.id.btnMessagePlay);
        viewHolder.ivStatus      = (ImageView) rowView.findViewById(R.id.ivStatus);
        viewHolder.ivContactPic  = (ImageView) rowView.findViewById(R.id.ivContactPic);
        viewHolder.ivHasSent     = (ImageView) rowView.findViewById(R.id.ivHasSent);
        viewHolder.reLaDelete    = rowView.findViewById(R.id.reLaDelete);
        viewHolder.imgBtnDelete  = rowView.findViewById(R.id.imgBtnDelete);
        viewHolder.ivSoundIcon   = (ImageView) rowView.findViewById(R.id.ivSoundIcon);
        viewHolder.reLaMessage   = (RelativeLayout) rowView.findViewById(R.id.reLaMessage);
        viewHolder.liLaFeatures   = (LinearLayout) rowView.findViewById(R.id.liLaFeatures);

        rowView.setTag      (viewHolder);

        MessageListAdapter.MessageListItem mli = new MessageListAdapter.MessageListItem();
        mli.position = position;
        mli.view    = rowView;
        mli.command = command;
        mli.tvTime  = viewHolder.tvMessageTime;

        hmItemsList.put(position, mli);
    }

    public void setUpMessageView(MessageListAdapter.ViewHolder     holder, Calendar cal, final View rowView) {

        // Holen
        Contact contactSender = Contact.getContactById(context, command.getSender());
        // Both lookups run for every message; the group result is used only for group messages.
        Group group = Group.getGroupById(context, command.getGroupId());

        if (command.isGroupMessage()) {
            // Group message
            if (command.hasFeature(AppFeature.INCOGNITO)) {
                // Incognito group messages hide the group: the incognito drawable serves as
                // placeholder and the sender reads as unknown.
                Picasso.with(context).load("123").placeholder(R.drawable.ic_feature_incognito).into(holder.ivContactPic);
                holder.tvSender.setText(context.getString(R.string.unknown));
            } else if (group != null) {
                setMessageImage(group, holder.ivContactPic);
                holder.tvSender.setText(group.getName());
            }
        } else if (command.hasFeature(AppFeature.INCOGNITO) && contactSender.getId() != GlobalObjects.getUser(context).getId()) {
            Picasso.with(context).load("123").placeholder(R.drawable.ic_feature_incognito).into(holder.ivContactPic);
            holder.tvSender.setText(context.getString(R.string.unknown));

        } else {
            setMessageImage(contactSender, holder.ivContactPic, command.getReceiver());

            holder.tvSender.setText(contactSender.getNickname());
        }
        setUpFeatures(holder.liLaFeatures, command);

        command.setCorrectImageForStatus(holder.ivStatus);

        // The shared Calendar is set to this command's local trigger time before getTimeTillNow
        // reads it.
        cal.setTimeInMillis(command.getLocalTriggerTimeMillis(context));

        holder.tvMessageTime.setText(GeneralUtils.getTimeTillNow(cal));

        holder.tvMessage.setText(command.getMessage());

        holder.ivSoundIcon.setImageDrawable(command.getSoundImage(context));

        // Overrides the sender label set above: own direct messages show the receiver's nickname,
        // own group messages the group name.
        if (contactSender.isUser(context)) {

            // It's an own message
            holder.ivHasSent.setVisibility(View.VISIBLE);
            // As in a freshly inflated row; a recycled row may have hidden it.
            holder.btnMessagePlay.setVisibility(View.VISIBLE);

            // A group message whose group is not found is labeled with the receiver's nickname
            // instead.
            if (!command.isGroupMessage() || group == null) {

                holder.tvSender.setText(Contact.getContactById(context, command.getReceiver()).getNickname());
                holder.ivSoundIcon.setVisibility(View.VISIBLE);

            } else {
                holder.tvSender.setText(group.getName());
            }
        } else {

            // Messages below the silently played status are treated as not yet played; these hide
            // their text and show the play button only once due.
            holder.ivHasSent.setVisibility(View.GONE);

            // Isn't an own message

            if (command.getStatus() < Command.STATUS_PLAYED_SILENTLY) {

                // Hide text
                holder.tvMessage.setText("?");

                // INVISIBLE rather than GONE keeps the space of the play button and sound icon
                // while the message is not yet due.
                if (command.getLocalTriggerTimeMillis(context) < System.currentTimeMillis()) {

                    // Show PlayButton
                    holder.btnMessagePlay.setVisibility(View.VISIBLE);

                    // Show sound icon
                    holder.ivSoundIcon.setVisibility(View.VISIBLE);

                    // Play and notify
                    IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(command);

                } else {
                    // Hide PlayButton
                    holder.btnMessagePlay.setVisibility(View.INVISIBLE);

                    // Hide sound icon
                    holder.ivSoundIcon.setVisibility(View.INVISIBLE);
                }
            } else {

                // Show PlayButton
                holder.btnMessagePlay.setVisibility(View.VISIBLE);
            }
        }
        holder.btnMessagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plays the sound and shows the full message text in a toast, even when the row
                // itself shows "?".
                Command.playSound(
                        context,
                        command.getSound(),
                        true,
                        null,
                        true,
                        false,
                        true);

                //  Toast
                Toast.makeText(context, command.getMessage(), Toast.LENGTH_SHORT).show();

                // ViewAnimation
                ViewUtils.fadeIn(context, v);
            }
        });

        // Negative while the trigger is still ahead: a trigger at now plus 5000 ms gives -5000.
        long timeTillNow = System.currentTimeMillis() - command.getLocalTriggerTimeMillis(context);
        if (checkTimeHasCome(command, timeTillNow)) {

            holder.tvMessageTime.setTextColor(context.getResources().getColor(R.color.critical_red));
            ViewUtils.fadeIn(context, holder.tvMessageTime);

        } else {
            // Resets only a red time label, since a recycled row may still carry the red colour
            // from another command.
            if (holder.tvMessageTime.getCurrentTextColor() == context.getResources().getColor(R.color.critical_red)) {
                holder.tvMessageTime.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));
            }
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {

                // The animation runs on every tap; only due messages go on to open the dialog.
                ViewUtils.softFadeIn(context, _v);
                // Only messages whose trigger time has passed open the dialog
                if (command.getLocalTriggerTimeMillis(context) < System.currentTimeMillis()) {

                    // Reloaded by id and group flag so the dialog sees the command's current
                    // status rather than the copy captured when the row was built.
                    if (getCommand(position) != null) {
                        Command fresh = Command.getCommandById(
                                context,
                                getCommand(position).getId(),
                                getCommand(position).isGroupMessage());

                        // Create DialogPlayedCommand
                        DialogPlayedCommand dialogPlayedCommand = new DialogPlayedCommand(context);
                        dialogPlayedCommand.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogPlayedCommand.show();

                        // Set up DialogPlayedCommand
                        if (fresh != null && (fresh.getStatus() >= Command.STATUS_PLAYED_SILENTLY ||
                                (fresh.getSender() != -1 && fresh.getSender() == GlobalObjects.getUser(context).getId()))) {

                            dialogPlayedCommand.setUpDialogJustInfo(fresh.getId());

                        } else {
                            dialogPlayedCommand.setUpDialog(fresh);
                        }

                    } else {
                        // Reached when the position lies past the end of the list this view was
                        // built with.
                        Toast.makeText(context, "command 0", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /** Set image to message **/
    private void setMessageImage(Contact senderContact, ImageView ivContactPic, int receiver) {
        // For the user's own messages the avatar is the receiver's picture; a receiver of -1 is
        // treated as the user. Example: the user sends to contact 7, so contact 7's image is
        // loaded.
        if (senderContact != null && senderContact.isUser(context)) {
            if (receiver == -1)
                receiver = GlobalObjects.getUser(context).getId();

            if (receiver == GlobalObjects.getUser(context).getId()) {
                Picasso.with(context).load(senderContact.getImageFullPath()).placeholder(R.drawable.ic_contact_no_pic).into(ivContactPic);
            } else {
                Contact contactById = Contact.getContactById(context, receiver);
                Picasso.with(context).load(contactById.getImageFullPath()).placeholder(R.drawable.ic_contact_no_pic).into(ivContactPic);
            }
        } else {

            // Messages from others show the sender's picture.
            Picasso.with(context).load(senderContact.getImageFullPath()).placeholder(R.drawable.ic_contact_no_pic).into(ivContactPic);
        }
    }

    /** Set image to group message **/
    private void setMessageImage(Group group, ImageView ivContactPic) {
        if (group != null) {
            Picasso.with(context).load(group.getImageFullPath()).placeholder(R.drawable.ic_contact_no_pic).into(ivContactPic);
        }
    }

    /** Set features for message **/
    private void setUpFeatures(LinearLayout liLaFeatures, Command command) {
        // Each icon is set to VISIBLE or GONE explicitly so a recycled row does not keep icons
        // from a previous command; the container is shown only when at least one icon is.
        boolean showLiLaFeatures = false;
        if (command.hasFeature(AppFeature.HARD_TO_GET)) {
            liLaFeatures.findViewById(R.id.ivHardtoGet).setVisibility(View.VISIBLE);
            showLiLaFeatures = true;
        } else {
            liLaFeatures.findViewById(R.id.ivHardtoGet).setVisibility(View.GONE);
        }
        if (command.hasFeature(AppFeature.EARTH_QUAKE)) {
            liLaFeatures.findViewById(R.id.ivEarthquake).setVisibility(View.VISIBLE);
            showLiLaFeatures = true;
        } else {
            liLaFeatures.findViewById(R.id.ivEarthquake).setVisibility(View.GONE);
        }
        if (command.hasFeature(AppFeature.INCOGNITO)) {
            liLaFeatures.findViewById(R.id.ivIncognito).setVisibility(View.VISIBLE);
            showLiLaFeatures = true;
        } else {
            liLaFeatures.findViewById(R.id.ivIncognito).setVisibility(View.GONE);
        }
        if (command.hasFeature(AppFeature.INVISIBLE_MESSAGE)) {
            liLaFeatures.findViewById(R.id.ivInvisibleMessage).setVisibility(View.VISIBLE);
            showLiLaFeatures = true;
        } else {
            liLaFeatures.findViewById(R.id.ivInvisibleMessage).setVisibility(View.GONE);
        }
        if (showLiLaFeatures) {
            liLaFeatures.setVisibility(View.VISIBLE);
        } else {
            liLaFeatures.setVisibility(View.GONE);
        }
    }

    public Command getCommand(int position) {

        // Looks up the list captured at construction, not the adapter's current list, and returns
        // null past its end.
        return commandList.size() > position ? commandList.get(position) : null;
    }

    /** Check if message can be played and play it **/
    private boolean checkTimeHasCome(Command command, long timeTillNow) {

        // True only while the trigger lies between 4 and 6 seconds ahead, both bounds exclusive:
        // timeTillNow of -5000 qualifies, -6000 and -4000 do not.
        if (timeTillNow > -6000 && timeTillNow < -4000) {

            // Play in overview
            if (command.getReceiver() == -1 || command.getReceiver() == GlobalObjects.getUser(context).getId() || command.isGroupMessage()) {
                IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(command);
            }
            return true;
        }
        return false;
    }
}
