/*
 * Backs the overview ListView with up to MAX_COMMANDS rows of Command objects, building each row
 * through a fresh MessageView and binding it to the ViewHolder kept in the row's tag. Scrolling
 * near the end of the loaded rows raises the cap and raises UPDATE_LIST; the reload it starts ends
 * in updateAdapter, and scrollBack then returns the list to the row saved in firstVisible. A long
 * press on a due message stores it in deleteMessage and redraws every row, so only the matching
 * row shows its delete panel. Deleting raises UPDATE_LIST in the same way. The empty-state label
 * tvNoMessages is shown or hidden both at construction and on each reload.
 */
package com.elnevex.surprise.Main.Activity.Overview;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

/**
 * Rows are always given the same view type, and isEnabled reports false for every position, so
 * clicks come only from the listeners set on the row views themselves.
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * Replaced wholesale by updateAdapter; positions passed to getView index into this list.
     */
    private ArrayList<Command> commandList  = new ArrayList<>();
    private Context            context;
    /**
     * One Calendar reused for every row; setUpMessageView resets its time before each use.
     */
    private Calendar           cal          = Calendar.getInstance();
    private MediaPlayer        mediaPlayer;
    /**
     * At most one row is marked for deletion at a time; a new long press replaces the previous
     * mark.
     */
    public  DeleteMessage      deleteMessage;
    public  Timer              timer;
    private View               layout;
    private ListView           lvMessages;
    private int                firstVisible = 0;

    /**
     * Static, so the raised cap is shared by every adapter instance and keeps growing for the life
     * of the process.
     */
    private static          int MAX_COMMANDS = 30;
    /**
     * Keyed by position; entries are added only when a row is freshly inflated, so recycled rows
     * add none.
     */
    public        HashMap<Integer, MessageListItem> hmItemsList;

    public MessageListAdapter(Context context, ArrayList<Command> commandList, View layout, ListView lvMessages) {

        this.context     = context;
        this.commandList = commandList;
        this.layout      = layout;
        this.lvMessages  = lvMessages;
        this.hmItemsList = new HashMap<>();

        // The layout with visibility state changes whether command exists
        if (commandList != null && commandList.size() >= 1)
            layout.findViewById(R.id.tvNoMessages).setVisibility(View.GONE);
        else {
            // An absent or empty list shows the label, and tapping it opens the new-message
            // screen; updateAdapter repeats this block and both must stay in step.
            layout.findViewById(R.id.tvNoMessages).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.tvNoMessages).setOnClickListener(new TextView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewMessageActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        mediaPlayer = new MediaPlayer();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // With the cap at 30 this fires when row 25 is built. The cap becomes 50 and the next
        // trigger is row 45. The first visible row is saved so scrollBack can return to it after
        // the reload that the UPDATE_LIST event starts.
        if (position == MAX_COMMANDS - 5){
            firstVisible = lvMessages.getFirstVisiblePosition();
            updateMaxCommands();
        }

        // Normally unreached with an empty list, since getCount then reports 0 rows.
        if (commandList == null || commandList.size() <= 0)
            return rowView;

        // Itemview
        MessageView msgView = new MessageView(context, position, commandList.get(position), commandList, lvMessages);

        // Only a freshly inflated row gets a ViewHolder tag; a recycled convertView keeps the
        // holder created when it was first inflated.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.message_view, parent, false);

            msgView.initMessageView(hmItemsList, rowView);
        }
        // UI Mapping
        final ViewHolder holder = (ViewHolder) rowView.getTag();

        final Command command = getCommand(position);

        if (command == null)
            return rowView;

        msgView.setUpMessageView(holder, cal, rowView);

        // Only messages whose trigger time has passed can be marked for deletion.
        if (command.getLocalTriggerTimeMillis(context) < System.currentTimeMillis()) {
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Command command = getCommand(position);
                    // A row bound before the list shrank may hold a position past its end.
                    if (command == null)
                        return false;
                    // Rebuilding this row and invalidating the list makes every visible row re-run
                    // the check below, showing the panel here and hiding it elsewhere.
                    deleteMessage = new DeleteMessage(command.getId(), command.isGroupMessage());
                    getView(position, convertView, parent);
                    lvMessages.invalidateViews();
                    return true;
                }
            });
        }

        // Both id and group flag must match, so a direct and a group command that share an id are
        // not confused.
        if (deleteMessage != null && deleteMessage.commandId == command.getId() && deleteMessage.isGroupMessage == command.isGroupMessage()) {
            // Listeners and the appear animation are set only on the first bind of the marked row;
            // later rebinds while the panel is open leave it as is.
            if (holder.reLaDelete.getVisibility() != View.VISIBLE) {
                // Make appear
                ViewUtils.makeAppear(context, holder.reLaDelete);

                // Set listener
                holder.imgBtnDelete.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getCommand(position) != null && getCommand(position).delete(context)) {
                            // Saved before the reload so scrollBack can restore this spot once
                            // UPDATE_LIST has refreshed the list.
                            firstVisible = lvMessages.getFirstVisiblePosition();
                            ViewUtils.bump(context, v);
                            IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);
                            lvMessages.invalidateViews();
                        }
                    }
                });

                holder.reLaDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.fadeOut(context, v);
                        // Tapping the panel itself dismisses it and clears the mark.
                        deleteMessage = null;
                    }
                });
            }
        } else {
            // Hidden without animation so a recycled row does not carry another row's open panel.
            if (holder.reLaDelete.getVisibility() == View.VISIBLE){
                holder.reLaDelete.setVisibility(View.GONE);
            }
        }
        return rowView;
    }

    private synchronized void updateMaxCommands() {
        // Cap goes 30, 50, 70, and so on; the UPDATE_LIST event starts the reload that shows the
        // new rows.
        MAX_COMMANDS += 20;
        IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Same bound as getCount, but never below 1: 42 commands with a cap of 30 give 30, and an
        // empty list gives 1.
        return commandList.size() > MAX_COMMANDS ? MAX_COMMANDS : commandList.size() > 0 ? commandList.size() : 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        // Caps the row count at MAX_COMMANDS: with 42 commands and a cap of 50, it returns 42.
        return commandList.size() > MAX_COMMANDS ? MAX_COMMANDS : commandList.size() > 0 ? commandList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // May return null for a position whose row was only ever recycled, never inflated.
        return hmItemsList.get(position);
    }

    public Command getCommand(int position) {
        // Returns null for a position at or past the end, which can happen when a listener fires
        // after the list shrank.
        return commandList.size() > position ? commandList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public static class MessageListItem {
        public View     view;
        public Command  command;
        public int      position;
        public TextView tvTime;
    }

    static class ViewHolder {
        TextView      tvMessageTime;
        TextView      tvMessage;
        TextView      tvSender;
        ImageButton   btnMessagePlay;
        ImageView     ivStatus;
        ImageView     ivContactPic;
        ImageView     ivHasSent;
        LinearLayout  liLaFeatures;
        View          reLaDelete;
        View          imgBtnDelete;
        RelativeLayout reLaMessage;
        ImageView      ivSoundIcon;
    }

    static class DeleteMessage {
        int     commandId      = 0;
        boolean isGroupMessage = false;

        public DeleteMessage(int commandId, boolean isGroupMessage) {
            this.commandId      = commandId;
            this.isGroupMessage = isGroupMessage;
        }
    }

    /**
     * Called on the reload that UPDATE_LIST triggers; the item map is reset because its positions
     * belonged to the old list.
     */
    public synchronized void updateAdapter() {

        commandList = Command.getMergedCommandList(context);
        hmItemsList = new HashMap<>();

        // The layout with visibility state changes whether command exists
        if (commandList != null && commandList.size() >= 1)
            layout.findViewById(R.id.tvNoMessages).setVisibility(View.GONE);
        else {
            layout.findViewById(R.id.tvNoMessages).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.tvNoMessages).setOnClickListener(new TextView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewMessageActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        this.notifyDataSetChanged();
    }

    public void scrollBack() {
        // Deferred by 10 ms rather than run at once, so the selection is applied after the current
        // call returns.
        lvMessages.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvMessages.setSelection(firstVisible);
            }
        }, 10);
    }
}
