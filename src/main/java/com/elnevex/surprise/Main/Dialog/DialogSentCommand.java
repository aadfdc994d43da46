/*
 * Shows the outcome after a message is sent. The expected order is the constructor, then
 * setUpDialog (which sets the layout and the command), then autoUpdateStatus, addFailedCommands or
 * setToAllFailed, all of which use views found in setUpDialog. setUpDialog wires the buttons and
 * shows points and credits. Two seconds later it refreshes them through AshAsyncTask.doGetRank,
 * and it fades in the success icon and status list at 1.5 s and 1.75 s. autoUpdateStatus polls
 * once per second and draws one row per command through updateCommand and updateText. The shared
 * counter becomes 1 once the close button shows a featured item, which stops polling and the
 * pending fade-ins.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.NewMessage.ISoundSelectListener;
import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.FeaturedItem;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

import java.util.ArrayList;

public class DialogSentCommand extends Dialog {
	/**
	 * Reassigned by every new row in updateText, so it refers only to the most recently built
	 * row's frame.
	 */
	private FrameLayout frLaCommand;
	/**
	 * Also overwritten per new row; one instance is shared by the photo, frame and status images
	 * of that row.
	 */
	private ViewGroup.LayoutParams params;
	private LinearLayout liLaSentMessagesStatus;
	private Context context;
	private ImageView ivSuccess;
	private Command command;
	/**
	 * 0 while the send status is on screen; 1 after the close button has replaced it with a
	 * featured item.
	 */
	private int counter = 0;
	/**
	 * Maximum number of one-second re-polls that autoUpdateStatus schedules.
	 */
	private int AUTO_UPDATE_LIMIT = 20;
	/**
	 * Shared by every polling chain, so repeated external calls to autoUpdateStatus draw on the
	 * same budget of 20 re-polls.
	 */
	private int autoUpdateCounter = 0;

	public DialogSentCommand(Context context) {
		super(context);
		this.context = context;
		// Requested here because it must come before the setContentView call in setUpDialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setUpDialog(Context newMessageActivity, Command command) {
		setContentView(R.layout.dialog_sent_message);
		setCanceledOnTouchOutside(false);
		this.command = command;
		// Replaces the constructor's context; the close button later casts this context to
		// NewMessageActivity, so it must be one.
		this.context = newMessageActivity;
		final TextView tvSentMessagePoints = (TextView) findViewById(R.id.tvSentMessagePoints);
		Button btnCloseSentMessageDialog = (Button) findViewById(R.id.btnCloseSentMessageDialog);
		View btnSendAnotherMessage = findViewById(R.id.btnSendAnotherMessage);
		View imgBtnShare = findViewById(R.id.imgBtnShare);
		final TextView tvYourCredits = (TextView) findViewById(R.id.tvYourCredits);
		ImageButton imgBtnGetCredits = (ImageButton) findViewById(R.id.imgBtnGetCredits);
		ivSuccess = (ImageView) findViewById(R.id.ivSuccess);
		final LinearLayout featuredItems = (LinearLayout) findViewById(R.id.featured_items);
		liLaSentMessagesStatus = (LinearLayout) findViewById(R.id.liLaSentMessagesStatus);

		btnCloseSentMessageDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// first click shows a featured item if one is available, the next one closes
				if (counter == 0) {
						// setUpRandom fills featuredItems and returns whether an item was
						// available to show.
						FeaturedItem featuredItem = new FeaturedItem(context,
								featuredItems);
						boolean featuredItemAvailable = featuredItem
								.setUpRandom();
						if (featuredItemAvailable) {
							ivSuccess.setVisibility(View.INVISIBLE);
							liLaSentMessagesStatus
									.setVisibility(View.INVISIBLE);
							// With counter at 1, the next click closes, and the delayed fade-ins
							// and polling no longer act.
							counter++;
						} else {
							dismiss();
							((NewMessageActivity) context).finish();
						}
					} else {
						dismiss();
						((NewMessageActivity) context).finish();
					}
			}
		});

		btnSendAnotherMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent newMessageActivity = new Intent(context,
						NewMessageActivity.class);
				context.startActivity(newMessageActivity);
				// The new NewMessageActivity is started first, then the ANOTHER_MESSAGE event is
				// raised to listeners.
				ISoundSelectListener.SoundSelectedDispatcher
						.raiseEvent(NewMessageActivity.ANOTHER_MESSAGE);
			}
		});
		imgBtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getCommand().share(context);
			}
		});
		setUpYourCredits(tvYourCredits);
		setUpGetCredits(imgBtnGetCredits);
		int points = GlobalObjects.getUser(newMessageActivity).getPoints();
		tvSentMessagePoints.setText(points + "");
		featuredItems.setVisibility(View.INVISIBLE);
				
							
		
		// After 2000 ms, rank data is fetched, and its callback re-reads points and credits from
		// the global user and bumps the points text.
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				AshAsyncTask.doGetRank(context, new Runnable() {
				
					
					@Override
					public void run() {
			
						int points = GlobalObjects.getUser(context).getPoints();
					tvSentMessagePoints.setText(points + "");
					setUpYourCredits(tvYourCredits);
					ViewUtils.bump(context, tvSentMessagePoints);
				}});
			}
		};
		Handler han = new Handler();
		han.postDelayed(run, 2000);
		

		ViewUtils.moveVisibly(newMessageActivity,
				findViewById(R.id.ivSentMessage), -200,
				GeneralUtils.getDpSize(newMessageActivity, 900));
		han.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Skips the fade-in if a featured item has already hidden the success icon.
				if (counter == 0)
					ViewUtils.makeAppear(context,
							findViewById(R.id.ivSuccess));
			}
		}, 1500);
		han.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (counter == 0)
					ViewUtils.makeAppear(context, liLaSentMessagesStatus);
			}
		}, 1750);

	}

	/**
	 * Each call redraws every command's row and then schedules itself one second later.
	 * autoUpdateCounter rises after each re-poll, so with a limit of 20 there is the first call
	 * plus 20 re-polls, about 21 passes over roughly 20 s.
	 */
	public void autoUpdateStatus(final ArrayList<Integer> alSentCommands,
			final boolean isGroupMessage) {
		if (counter == 0) {
			// A null or empty list draws nothing and schedules no polling.
			if (alSentCommands != null && alSentCommands.size() > 0) {
				for (Integer commandId : alSentCommands) {
					Command newCommand = Command.getCommandById(context,
							commandId, isGroupMessage);
					// Unknown ids are skipped in this pass and retried on the next poll.
					if (newCommand != null) {
						updateCommand(context, liLaSentMessagesStatus,
								newCommand);
					}
				}

				Handler han = new Handler();
				Runnable run = new Runnable() {

					@Override
					public void run() {
						if (autoUpdateCounter < AUTO_UPDATE_LIMIT) {
							autoUpdateStatus(alSentCommands, isGroupMessage);
							autoUpdateCounter++;
						}
					}
				};

				han.postDelayed(run, 1000);
			}

		}
	}

	private void updateCommand(Context context,
			LinearLayout liLaSentMessagesStatus, Command newCommand) {
		// Only the six Command.STATUS_* values are drawn. Any other value leaves the rows unchanged
		// and creates no row.
		switch (newCommand.getStatus()) {
		case Command.STATUS_NOT_SENT:
			updateText(liLaSentMessagesStatus, context.getString(R.string.failed),
					newCommand, context.getResources().getDrawable(R.drawable.ic_status_not_sent));
			break;
		case Command.STATUS_SENT:
			updateText(liLaSentMessagesStatus,
					context.getString(R.string.status_message_sent), newCommand,
					context.getResources().getDrawable(R.drawable.ic_status_sent));
			break;
		case Command.STATUS_RECEIVED:
			updateText(liLaSentMessagesStatus,
					context.getString(R.string.status_message_received),
					newCommand, context.getResources().getDrawable(R.drawable.ic_status_received));
			break;
		case Command.STATUS_PLAYED_SILENTLY:
			updateText(liLaSentMessagesStatus,
					context.getString(R.string.status_message_played_silently),
					newCommand, context.getResources().getDrawable(R.drawable.ic_status_silent));
			break;
		case Command.STATUS_PLAYED_LOUDLY:
			updateText(liLaSentMessagesStatus,
					context.getString(R.string.status_message_played),
					newCommand, context.getResources().getDrawable(R.drawable.ic_status_played));
			break;
		case Command.STATUS_INTERCEPTED:
			updateText(liLaSentMessagesStatus,
					context.getString(R.string.status_message_intercepted),
					newCommand, context.getResources().getDrawable(R.drawable.ic_status_intercepted));
			break;
		}

	}

	private void updateText(LinearLayout liLaSentMessagesStatus, String string,
			Command newCommand, Drawable dImage) {
		// 48 dp image size and 3 dp padding converted to pixels.
		int size = (int) GeneralUtils.getDpSize(context, 48);
		int padding = (int) GeneralUtils.getDpSize(context, 3);
		Contact contactReceiver = Contact.getContactById(context,
				newCommand.getReceiver());
		LinearLayout liLaCommand = null;
		// Finds the existing row whose tag is the command id as a String, e.g. id 17 matches tag
		// "17".
		if(liLaSentMessagesStatus != null){
			for (int i = 0; i < liLaSentMessagesStatus.getChildCount(); i++) {
				if (liLaSentMessagesStatus.getChildAt(i).getTag() != null
						&& liLaSentMessagesStatus.getChildAt(i).getTag().equals(newCommand.getId() +"")) {
					liLaCommand = (LinearLayout) liLaSentMessagesStatus.getChildAt(i);
					break;
				}
					
			}
		}
		// Builds a row: a horizontal LinearLayout holding a FrameLayout (receiver or group image,
		// frame overlay, status icon on top) and a TextView of name, newline and status text.
		if(liLaCommand==null){
			liLaCommand = new LinearLayout(context);
			liLaCommand.setPadding(2, 2, 2, 2);
			liLaCommand.setOrientation(LinearLayout.HORIZONTAL);
			liLaCommand.setGravity(Gravity.CENTER_VERTICAL);
			
			
			frLaCommand = new FrameLayout(context);
			frLaCommand.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.background_shadow));
			

			ImageView ivCommand = new ImageView(context);
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.width = size;
			params.height = size;
			ivCommand.setLayoutParams(params);
			ivCommand.setPadding(padding, padding, padding, padding);
			TextView tvCommand = new TextView(context);
			tvCommand.setPadding(padding, 0, 0, 0);
			if (newCommand.isGroupMessage()) {
				Group group = Group.getGroupById(context,
						newCommand.getGroupId());
				ImageUtils.putImageIntoView(context,
						group.getImageFullPath(), ivCommand);
				tvCommand.setText(group.getName() + "\n"
						+ string);
			} else {
				ImageUtils.putImageIntoView(context,
						contactReceiver.getImageFullPath(), ivCommand);
				tvCommand.setText(contactReceiver.getNickname() + "\n"
						+ string);
			}
			ImageView ivFrame = new ImageView(context);
			ivFrame.setLayoutParams(params);
			ivFrame.setImageDrawable(context.getResources().getDrawable(R.drawable.frame));
			ImageView ivStatus = new ImageView(context);
			ivStatus.setId(newCommand.getId());
			// The status icon's tag is the id as a boxed number, unlike the row's String tag; the
			// update branch compares it with the numeric id.
			ivStatus.setTag(newCommand.getId());
			ivStatus.setLayoutParams(params);
			ivStatus.setImageDrawable(dImage);
			ivStatus.bringToFront();

			// The row is attached only when the status container exists; the row itself was just
			// created.
			if(liLaSentMessagesStatus != null && liLaCommand != null){
				liLaSentMessagesStatus.addView(liLaCommand);
				liLaCommand.setTag(newCommand.getId()+"");
				liLaCommand.addView(frLaCommand);
				frLaCommand.addView(ivCommand);
				frLaCommand.addView(ivFrame);
				frLaCommand.addView(ivStatus);
				liLaCommand.addView(tvCommand);
			}
		}else{
			// Updating an existing row replaces only the text and the status icon; the receiver
			// image is not reloaded.
			for(int i = 0; i < liLaCommand.getChildCount(); i++){
				View view = liLaCommand.getChildAt(i);
				// getClass comparison matches exactly TextView or FrameLayout, not their
				// subclasses.
				if (view.getClass() == TextView.class){
					if (newCommand.isGroupMessage()) {
						Group group = Group.getGroupById(context,
								newCommand.getGroupId());
						((TextView) view).setText(group.getName() + "\n"
								+ string);
					} else {
						((TextView) liLaCommand.getChildAt(i)).setText(contactReceiver.getNickname() + "\n"
								+ string);
					}
				} else if (view.getClass() == FrameLayout.class){
					FrameLayout frame = (FrameLayout) view;
					for(int j = 0; j < frame.getChildCount(); j++){
						View child = frame.getChildAt(j);
						if (child.getTag() != null && child.getTag().equals(newCommand.getId())){
							((ImageView)child).setImageDrawable(dImage);
							liLaCommand.invalidate();
						}
					}
				}
			}
		}
	}

	/**
	 * Reads credits from the global user on each call, so the delayed rank refresh shows the new
	 * value.
	 */
	private void setUpYourCredits(TextView tvYourCredits) {
		User user = GlobalObjects.getUser(context);
		tvYourCredits.setText(user.getCredits() + "");

	}

	private void setUpGetCredits(ImageButton imgBtnGetCredits) {
		imgBtnGetCredits.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent purchaseActivityIntent = new Intent(context,
						PurchaseActivity.class);
				context.startActivity(purchaseActivityIntent);
			}
		});
	}

	public Command getCommand() {
		return command;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	/**
	 * Returns the current context, which setUpDialog or setContext may have replaced.
	 */
	public Context getSetContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Adds one not-sent row per failed receiver id into the same status container, so setUpDialog
	 * must have run first. These rows carry no id tag, so updateText never matches them, and their
	 * icon is tagged "status". An empty list adds nothing.
	 */
	public void addFailedCommands(ArrayList<Integer> failedUserIds) {
		for (int i = 0; i < failedUserIds.size(); i++) {
			int size = (int) GeneralUtils.getDpSize(context, 48);
			int padding = (int) GeneralUtils.getDpSize(context, 3);
			Contact contactReceiver = Contact.getContactById(context,
					failedUserIds.get(i));
			LinearLayout liLaCommand = new LinearLayout(context);
			liLaCommand.setOrientation(LinearLayout.HORIZONTAL);
			liLaCommand.setGravity(Gravity.CENTER_VERTICAL);

			FrameLayout frLaCommand = new FrameLayout(context);
			frLaCommand.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.background_shadow));
			

			ImageView ivCommand = new ImageView(context);
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.width = size;
			params.height = size;
			ivCommand.setLayoutParams(params);
			ivCommand.setPadding(padding, padding, padding, padding);
			TextView tvCommand = new TextView(context);
			tvCommand.setPadding(padding, 0, 0, 0);

			ImageUtils.putImageIntoView(context,
					contactReceiver.getImageFullPath(), ivCommand);
			tvCommand.setText(contactReceiver.getNickname() + "\n"
					+ context.getString(R.string.failed) + "");

			ImageView ivFrame = new ImageView(context);
			ivFrame.setLayoutParams(params);
			ivFrame.setImageDrawable(context.getResources().getDrawable(R.drawable.frame));
			ImageView ivStatus = new ImageView(context);
			ivStatus.setTag("status");
			ivStatus.setLayoutParams(params);
			ivStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_status_not_sent));
			ivStatus.bringToFront();

			liLaSentMessagesStatus.addView(liLaCommand);
			liLaCommand.addView(frLaCommand);
			frLaCommand.addView(ivCommand);
			frLaCommand.addView(ivFrame);
			frLaCommand.addView(ivStatus);
			liLaCommand.addView(tvCommand);
		}
	}

	/**
	 * Needs setUpDialog first, since ivSuccess is assigned there; it swaps the success image for
	 * ic_delete and sets the name text to the "no" string.
	 */
	public void setToAllFailed() {
		ivSuccess.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delete));
		TextView tvSentMessageName = (TextView)findViewById(R.id.tvSentMessageName);
		tvSentMessageName.setText(context.getString(R.string.no));
	}
}
