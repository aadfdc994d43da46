/*
 * Static helpers that drive the dialog shown for a played command, each working on views looked up
 * by id inside the RelativeLayout it is given, so that layout must contain every id used.
 * setUpViews sets the starting state for one of two modes: the message is either shown straight
 * away, or an intercept button is offered. In intercept mode a tap counter selects colours and
 * backgrounds through setUpViewsAccordingToClickCounter and shake effects through sendShake. The
 * dialog then ends in either the intercepted look (setUpInterceptButtonEnoughClicks) or the failed
 * look (setUpCouldNotIntercept). Delayed steps use new Handler() instances, so these methods must
 * run on a thread with a Looper, normally the UI thread.
 */
package com.elnevex.surprise.Main.Dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;
import com.squareup.picasso.Picasso;

public class DialogPlayedCommandUtils {
    /**
     * Recolours the countdown text and swaps the background image to match how often the user has
     * tapped so far; it only changes appearance and does not store the counter.
     */
    public static void setUpViewsAccordingToClickCounter(Context context,
                                                         TextView tvPlayedCommandDialogTime,
                                                         ImageView ivBackground,
                                                         int clickCounter) {
        // Counters 0 and 2 give red text on the first background, 1 and 3 green on the second, 4,
        // 6 and 8 red on the second, and 5, 7 and 9 amber on the third. For example, clickCounter
        // 7 gives amber text on sma_bg_dialog_intercept3.
        switch (clickCounter) {
            case 0:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.material_red_300));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept1));
                break;

            case 1:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.stef_green_200));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept2));
                break;

            case 2:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.material_red_300));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept1));

                break;

            case 3:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.stef_green_200));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept2));
                break;

            case 4:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.material_red_300));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept2));
                break;

            case 5:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.material_amber_300));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept3));
                break;

            case 6:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.material_red_300));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept2));
                break;

            case 7:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.material_amber_300));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept3));
                break;

            case 8:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.material_red_300));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept2));
                break;

            case 9:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.material_amber_300));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept3));
                break;

            // Reached by any counter of 10 or more and by negative values, so taps past 9 keep the
            // red look with the second background.
            default:
                tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.material_red_300));
                ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_intercept2));
                break;
        }
    }

    /**
     * Switches the dialog to the failed-intercept state. It plays the command's sound, shows its
     * text, vibrates, animates Toni and the layout, and notifies listeners that the list changed.
     * The effects are staggered: immediately, at 800 ms and at 900 ms, plus 200 ms and 1000 ms for
     * earthquake commands.
     */
    public static void setUpCouldNotIntercept(final Context context, final Command newCommand,
                                              boolean vibrateAllowed, Vibrator vibrator,
                                              final RelativeLayout mainRelativeLayout,
                                              final boolean catizorCancelled) {


        final TextView tvPlayedCommandDialogTime = (TextView) mainRelativeLayout.findViewById(R.id.tvPlayedCommandDialogTime);
        final ImageView ivBackground = (ImageView) mainRelativeLayout.findViewById(R.id.ivBackground);
        final ImageView ivToni = (ImageView) mainRelativeLayout.findViewById(R.id.ivToni);
        final ImageView ivSoundImage = (ImageView) mainRelativeLayout.findViewById(R.id.ivSoundImage);

        // Removes the layout's own click listener, so taps on the dialog body do nothing from this
        // point on.
        mainRelativeLayout.setOnClickListener(null);


        // Play the sound after the given delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs 900 ms after the call, just after the 800 ms Toni animation has started.
                // The flags and catizorCancelled are passed to Command.playSound unchanged.
                Command.playSound(context, newCommand.getSound(), true, newCommand, false, true, catizorCancelled);
            }
        }, 900);


        //show the message as text
        newCommand.showText(context);

        // vibrator is only used when vibration is allowed, so it is read only on that path.
        if (vibrateAllowed)
            vibrator.vibrate(500);

        // The red text and small background mark the failed state. heavyBump then draws attention
        // to the time text.
        tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.material_red_400));
        ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_small));
        ViewUtils.heavyBump(context, tvPlayedCommandDialogTime);

        ivToni.setImageDrawable(context.getResources().getDrawable(R.drawable.happy_toni_eyesclosed));
        ViewUtils.wackel(context, ivToni);


        //perform an action after given delay
        final Handler han = new Handler();


        Runnable run = new Runnable() {
            public void run() {
                ViewUtils.toniDialogAnimationNotIntercepted(context, mainRelativeLayout);
            }
        };

        // The same Handler also queues the earthquake steps below, so every delay here is measured
        // from this call.
        han.postDelayed(run, 800);


        // Raises the UPDATE_LIST event so listeners such as the overview can refresh after the
        // command was played.
        IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);

        // Replaces any earlier Toni listener, so from now on a tap on him only bumps him.
        ivToni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.bump(context, ivToni);
            }
        });

        //set dialog background
        mainRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_intercept_red_400));
        // The features row is made visible right away here. In the non-intercept setup it appears
        // only after 2700 ms.
        ViewUtils.makeAppear(context, mainRelativeLayout.findViewById(R.id.liLaFeatures));


        // Only earthquake commands get the extra shaking, rotating and moving animations.
        if (newCommand.hasFeature(AppFeature.EARTH_QUAKE)) {
            ViewUtils.earthquake(context, mainRelativeLayout);
            ViewUtils.rotate(context, mainRelativeLayout.findViewById(R.id.tvDialogPlayedName));

            // Starts 200 ms after the layout's earthquake, so Toni shakes separately from the
            // whole dialog.
            han.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.earthquake(context, ivToni);
                }
            }, 200);

            han.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.moveAround(context, ivSoundImage);
                }
            }, 1000);
        }
    }

    /**
     * Gives feedback for one tap on the intercept target. Below 29 taps it bumps Toni and nudges
     * the time text further with each tap. From 29 taps on it applies a random effect to one of
     * seven views and vibrates a little longer.
     */
    public static void sendShake(Context context, int clickCounter,
                                 View ivToni, View tvPlayedCommandDialogTime,
                                 View ivSoundImage, View ivDialogContactPic,
                                 View tvDialogCommandText, View tvDialogPlayedName,
                                 View mainRelativeLayout, boolean vibrateAllowed,
                                 Vibrator vibrator) {
        if (clickCounter >= 29) {
            // Math.random() is in [0, 1), so Toni, the time text and the sound image each get
            // about 20 % of the taps, and the other four views about 10 % each. For example, 0.35
            // fails the 0.8, 0.6 and 0.4 checks, passes 0.3, and animates ivDialogContactPic.
            double random = Math.random();
            if (random > 0.8) {
                ViewUtils.random(context, ivToni);
            } else if (random > 0.6) {
                ViewUtils.random(context, tvPlayedCommandDialogTime);
            } else if (random > 0.4) {
                ViewUtils.random(context, ivSoundImage);
            } else if (random > 0.3) {
                ViewUtils.random(context, ivDialogContactPic);
            } else if (random > 0.2) {
                ViewUtils.random(context, tvDialogCommandText);
            } else if (random > 0.1) {
                ViewUtils.random(context, tvDialogPlayedName);
            } else {
                ViewUtils.random(context, mainRelativeLayout);
            }

            if (vibrateAllowed) {
                vibrator.vibrate(20);
            }

        } else {
            // The nudge distance grows with the counter. For example, clickCounter 10 passes 50 to
            // translateLittle, and 28 passes 140.
            ViewUtils.shortHeavyBump(context, ivToni);
            ViewUtils.translateLittle(context, tvPlayedCommandDialogTime, clickCounter * 5);

            if (vibrateAllowed)
                vibrator.vibrate(10);
        }
    }

    /**
     * Shows the break-incognito button and makes a tap on it either reveal the sender or offer the
     * feature. The revealed name goes into tvDialogPlayedName and the picture into
     * ivDialogContactPic, whichever picture view the caller passes.
     */
    public static void createIncognitoFeature(final Context context, final Contact con,
                                              final ImageView ivBreakIncognito,
                                              final TextView tvDialogPlayedName,
                                              final ImageView ivDialogContactPic,
                                              final ImageView ivIncognito) {
        ivBreakIncognito.setVisibility(View.VISIBLE);
        ivBreakIncognito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //check if feature is bought
                AppFeature appFeatureBreakIncognito = AppFeature.getAppFeature(context, 7);
                if (appFeatureBreakIncognito.isBought()) {
                    // use(context) is called before any reveal runs, and only when the feature is
                    // bought.
                    appFeatureBreakIncognito.use(context);

                    // The button fades out first. The nickname fades in after 600 ms and the
                    // picture after 1300 ms, while the incognito icon is swapped right away.
                    ViewUtils.fadeOut(context, view);
                    Handler han = new Handler();
                    han.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvDialogPlayedName.setText(con.getNickname());
                            ViewUtils.fadeIn(context, tvDialogPlayedName);
                        }
                    }, 600);

                    han.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageUtils.putImageIntoView(context, con.getImageFullPath(), ivDialogContactPic);
                            ViewUtils.fadeIn(context, ivDialogContactPic);
                        }
                    }, 1300);

                    ivIncognito.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_feature_break_incognito));
                } else {
                    // When the feature is not bought, nothing is revealed and the user is shown
                    // the DialogFeatureNeeded dialog for the same id.
                    DialogFeatureNeeded dialogFeatureNeeded = new DialogFeatureNeeded(context, 7);
                    dialogFeatureNeeded.show();
                }
            }
        });
    }

    /**
     * Makes a feature view visible and clickable, and passes every tap to AppFeature.clickFeature
     * with the given id.
     */
    public static void setUpFeature(final Context context, final int featureId, View view) {
        view.setVisibility(View.VISIBLE);
        // Moves the view to the top of its parent's drawing order so siblings cannot cover it.
        view.bringToFront();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppFeature.clickFeature(context, featureId);
            }
        });
    }

    /**
     * Sets up the dialog's starting state. When intercepting is false the message, share button
     * and features are shown. When it is true the intercept button and timer are animated and the
     * share button is hidden. In both cases the sender or group name and picture are chosen as
     * described below.
     */
    public static void setUpViews(final Context context, final Command currentCommand,
                                  boolean intercepting, final RelativeLayout mainRelativeLayout,
                                  final DialogPlayedCommand dialog) {


        final Button btnIntercept = (Button) mainRelativeLayout.findViewById(R.id.btnIntercept);

        final TextView tvPlayedCommandDialogTime = (TextView) mainRelativeLayout.findViewById(R.id.tvPlayedCommandDialogTime);

        final TextView tvDialogPlayedName = (TextView) mainRelativeLayout.findViewById(R.id.tvDialogPlayedName);
        final TextView tvDialogCommandText = (TextView) mainRelativeLayout.findViewById(R.id.tvDialogCommandText);

        final Button btnPlayedCommandClose = (Button) mainRelativeLayout.findViewById(R.id.btnPlayedCommandClose);

        final Button btnRevenge = (Button) mainRelativeLayout.findViewById(R.id.btnRevenge);

        final ImageView ivDialogContactPic = (ImageView) mainRelativeLayout.findViewById(R.id.ivDialogContactPic);

        final ImageButton imgBtnShare = (ImageButton) mainRelativeLayout.findViewById(R.id.imgBtnShare);

        final ImageView ivToni = (ImageView) mainRelativeLayout.findViewById(R.id.ivToni);
        final LinearLayout liLaFeatures = (LinearLayout) mainRelativeLayout.findViewById(R.id.liLaFeatures);

        final FrameLayout frameLayoutGroupContact = (FrameLayout) mainRelativeLayout.findViewById(R.id.frameLayoutGroupContact);
        final ImageView ivDialogGroupContactPic = (ImageView) mainRelativeLayout.findViewById(R.id.ivDialogGroupContactPic);

        // The sender contact is looked up from the command's sender id. The group may be null, and
        // is only used when the check further down finds it non-null.
        final Contact con = Contact.getContactById(context, currentCommand.getSender());
        Group group = Group.getGroupById(context, currentCommand.getGroupId());


        if (!intercepting) {
            // Without interception the message text is shown at once, wrapped in double quotes.
            tvDialogCommandText.setVisibility(View.VISIBLE);
            imgBtnShare.setVisibility(View.VISIBLE);

            // Show the message text
            tvDialogCommandText.setText("\"" + currentCommand.getMessage() + "\"");
            ViewUtils.fadeIn(context, tvDialogCommandText);

            // show the share button to share the message
            imgBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentCommand.share(context);
                }
            });

            //perform an action after given delay
            Handler han = new Handler();

            // Appear features after given delay
            han.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Features appear 2700 ms after the text, once it has had time to fade in.
                    ViewUtils.makeAppear(context, liLaFeatures);
                }
            }, 2700);


            // Only hides the intercept button when it is visible, so its disappear animation does
            // not run on a view that is already hidden.
            if (btnIntercept.getVisibility() == View.VISIBLE)
                ViewUtils.makeDisappear(context, btnIntercept);

            //show revenge button
            btnRevenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent newMessageIntent = new Intent(context, NewMessageActivity.class);
                    if (currentCommand.getSender() != (GlobalObjects.getUser(context).getId())
                            && !currentCommand.hasFeature(AppFeature.INCOGNITO)) {
                        newMessageIntent.putExtra("sender", currentCommand.getSender());
                    }
                    context.startActivity(newMessageIntent);
                }
            });


            // If command was send by the logged in user show other button message
            if (currentCommand.getSender() == GlobalObjects.getUser(context).getId())
                btnRevenge.setText(context.getString(R.string.new_message));


            // The sender is only passed to NewMessageActivity when it is someone else and the
            // message is not incognito, so own messages open an empty new message.
            btnRevenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent newMessageIntent = new Intent(context, NewMessageActivity.class);
                    if (currentCommand.getSender() != (GlobalObjects.getUser(context).getId())
                            && !currentCommand.hasFeature(AppFeature.INCOGNITO)) {
                        newMessageIntent.putExtra("sender", currentCommand.getSender());
                    }
                    context.startActivity(newMessageIntent);
                }
            });
        } else {
            // In intercept mode the button keeps moving and the timer keeps zooming until
            // setUpInterceptButtonEnoughClicks clears both animations.
            ViewUtils.moveAround(context, btnIntercept);
            ViewUtils.zoomInZoomOut(context, tvPlayedCommandDialogTime);

            imgBtnShare.setVisibility(View.INVISIBLE);

            ivToni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on Toni runs the intercept button's own click handling, so both
                    // targets count the same.
                    btnIntercept.performClick();
                }
            });
        }


        // If the cancel button was clicked, dismiss the whole dialog
        btnPlayedCommandClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list update is raised before dismissing, so listeners hear about it while
                // the dialog still exists.
                IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);

                dialog.dismiss();
            }
        });


        // Set the profile or group picture
        if (currentCommand.isGroupMessage() && group != null) {
            // Group messages with a known group show the group's name and picture in the main
            // slots. The sender appears only in the small group-contact frame.
            tvDialogPlayedName.setText(group.getName());
            ImageUtils.putImageIntoView(context, group.getImageFullPath(), ivDialogContactPic);

            if (!intercepting) {
                // The sender frame is only shown once the message is revealed, so during
                // interception the group alone is visible.
                ViewUtils.makeAppear(context, frameLayoutGroupContact);

                // Incognito hides the sender unless con.isUser(context) holds.
                if (currentCommand.hasFeature(AppFeature.INCOGNITO) && !con.isUser(context)) {
                    //show incognito icon
                    mainRelativeLayout.findViewById(R.id.ivIncognito).setVisibility(View.VISIBLE);
                    //show Unknown as name
                    tvDialogPlayedName.setText(context.getString(R.string.unknown));

                    Picasso.with(context)
                            .load("123") // the URI path
                            .placeholder(R.drawable.ic_feature_incognito) //show a image while loading because there is no image path
                            .into(ivDialogGroupContactPic); //set the image view

                    createIncognitoFeature(context, con, (ImageView) mainRelativeLayout.findViewById(R.id.ivBreakIncognito),
                            tvDialogPlayedName, ivDialogGroupContactPic, (ImageView) mainRelativeLayout.findViewById(R.id.ivIncognito));
                } else {
                    // The group name is set here as well, so this branch shows the group with the
                    // sender's picture in the small frame.
                    ImageUtils.putImageIntoView(context, con.getImageFullPath(), ivDialogGroupContactPic);
                    tvDialogPlayedName.setText(group.getName());
                }
            }
        } else if (intercepting) {
            // During interception of a non-group message, only the user's own messages get the
            // name, text and picture. Otherwise these views keep what the layout already holds.
            if (currentCommand.getSender() == GlobalObjects.getUser(context).getId()) {
                tvDialogPlayedName.setText(GlobalObjects.getUser(context).getNickname());
                tvDialogCommandText.setText("\"" + currentCommand.getMessage() + "\"");
                ViewUtils.fadeIn(context, tvDialogCommandText);
                ImageUtils.putImageIntoView(context, GlobalObjects.getUser(context).getImageFullPath(), ivDialogContactPic);
            }
        } else {
            // Non-group, not intercepting, incognito and sent by someone else: the incognito icon
            // is shown and the sender stays hidden until the break-incognito feature is used on
            // the main picture view.
            if (currentCommand.hasFeature(AppFeature.INCOGNITO) && currentCommand.getSender() != GlobalObjects.getUser(context).getId()) {
                //show incognito icon
                mainRelativeLayout.findViewById(R.id.ivIncognito).setVisibility(View.VISIBLE);

                createIncognitoFeature(context, con, (ImageView) mainRelativeLayout.findViewById(R.id.ivBreakIncognito),
                        tvDialogPlayedName, ivDialogContactPic, (ImageView) mainRelativeLayout.findViewById(R.id.ivIncognito));
            } else {
                // In every other non-group case the sender's own picture and nickname are shown.
                ImageUtils.putImageIntoView(context, con.getImageFullPath(), ivDialogContactPic);
                tvDialogPlayedName.setText(con.getNickname());
            }
        }
    }

    /**
     * Switches the dialog to the successful-intercept look once enough taps were made. It also
     * sets the command status to STATUS_INTERCEPTED.
     */
    public static void setUpInterceptButtonEnoughClicks(final Context context,
                                                        final RelativeLayout mainRelativeLayout,
                                                        final Command command) {

        Button btnIntercept = (Button) mainRelativeLayout.findViewById(R.id.btnIntercept);
        TextView tvPlayedCommandDialogTime = (TextView) mainRelativeLayout.findViewById(R.id.tvPlayedCommandDialogTime);
        ImageView ivToni = (ImageView) mainRelativeLayout.findViewById(R.id.ivToni);
        ImageView ivBackground = (ImageView) mainRelativeLayout.findViewById(R.id.ivBackground);

        // White time text on the revenge background marks the successful intercept.
        tvPlayedCommandDialogTime.setTextColor(context.getResources().getColor(R.color.white));
        ivBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.sma_bg_dialog_revange));

        // Stops the moveAround and zoomInZoomOut animations that setUpViews started in intercept
        // mode, so the new bump is not mixed with them.
        btnIntercept.clearAnimation();
        tvPlayedCommandDialogTime.clearAnimation();
        ViewUtils.shortHeavyBump(context, tvPlayedCommandDialogTime);

        //update the command status
        command.setStatus(context, Command.STATUS_INTERCEPTED);

        // Toni's running animation is cleared before the closing animation starts, then he is made
        // to appear.
        ivToni.clearAnimation();
        ViewUtils.toniDialogAnimationNotIntercepted(context, mainRelativeLayout);
        ViewUtils.makeAppear(context, ivToni);

        // The listener is removed last, so further taps on the button run no handler once the
        // command is intercepted.
        btnIntercept.setOnClickListener(null);
    }
}
