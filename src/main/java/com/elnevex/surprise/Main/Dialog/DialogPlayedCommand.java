/*
 * Shows a received command in a dialog with no title bar, in one of two modes. setUpDialog builds
 * the intercept layout, saves the command as played silently, and runs a one-second countdown.
 * During it the user must tap the intercept button a random number of times, and both a win and
 * the count reaching zero lead to prepareForRevenge, which swaps the button for the share and
 * sound controls. setUpDialogJustInfo builds the plain layout for a stored command, with no
 * countdown. findViews must run before anything reads the view fields, and the click listeners and
 * the Handler tick share the counters, flags and countdown state.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

public class DialogPlayedCommand extends Dialog {

    private static final String TAG = "%%% - DialogPlayedCom";

    private TextView tvPlayedCommandDialogTime, tvDialogPlayedName, tvDialogCommandText;
    private Command newCommand;
    private Sound sound;
    private Button btnIntercept;
    /**
     * Taps on the intercept button so far; once the button is hidden, shakes also raise it. It is
     * compared with neededInterceptedClicked before being incremented, so a target of 3 needs a
     * fourth tap to win.
     */
    private int clickCounter = 0;
    /**
     * Countdown value, shown as "00:0" plus the number, so it must stay one digit. It starts at 5,
     * drops to 4 for a trigger time already past, and is forced to 1 by a tap outside the button.
     */
    private int seconds = 5;
    /**
     * Tap target; setUpDialog replaces this default with a random value before the button can be
     * tapped. In info mode only setUpFeatures changes it, and nothing reads it.
     */
    private int neededInterceptedClicked = 3;
    /**
     * Set once the target is reached. It stops the countdown tick from rescheduling and turns off
     * the outside-tap penalty. It also chooses the cat branch in prepareForRevenge.
     */
    private boolean intercepted = false;
    /**
     * Read once in the constructor. vibrator is fetched only when this is true, and every vibrate
     * call checks it first, so a null vibrator is never used.
     */
    private boolean vibrateAllowed = true;
    /**
     * Becomes true when the user cancels through the cat overlay. The overlay listener is then
     * removed, so the choice stays for the rest of this dialog. It is passed on to sound playback
     * and to the failed-intercept setup.
     */
    private boolean catizorCancelled = false;
    /**
     * Distance given to ViewUtils.moveY on each cat tap; it then grows by a random whole number
     * from 0 to 9.
     */
    private int catMovement = 14;
    /**
     * Number shown on the cat charges badge during the failed-intercept animation.
     */
    private int charges = 0;
    /**
     * Handler for the countdown; the tick runnable reposts itself through this field.
     */
    private Handler han;
    private Vibrator vibrator;
    private RelativeLayout reLaDialogPlayCommand, mainRelativeLayout, reLaCatizor;
    private LinearLayout liLaControls, liLaPlay;
    private TextView btnGetThisSound, tvCatizorCharges;
    private ImageView ivDialogContactPic, ivToni, ivSoundImage, ivHardtoGet, ivEarthquake, ivIncognito, ivCatizorPic, ivInvisibleMessage, ivNoCatizor;
    private View btnPlayedCommandPlaySound;
    private Context context;


    public DialogPlayedCommand(Context context) {
        super(context);
        this.context = context;
        vibrateAllowed = GlobalObjects.getUser(context).isVibrateAllowed(context);
        if(vibrateAllowed){
            vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // requestWindowFeature must be called before content is set, and findViews sets it later,
        // so this call belongs in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    /**
     * Sets one of two layouts and fetches every view field again from it. findViewById returns
     * null for ids the chosen layout lacks, so which fields are usable depends on isIntercept.
     * Both setUp methods call this before touching any view.
     */
    public void findViews(boolean isIntercept){

        if(isIntercept){
            setContentView(R.layout.dialog_played_command_intercept);
        }else{
            setContentView(R.layout.dialog_played_command);
        }

        btnIntercept = (Button) findViewById(R.id.btnIntercept);
        tvPlayedCommandDialogTime = (TextView) findViewById(R.id.tvPlayedCommandDialogTime);
        tvDialogPlayedName = (TextView) findViewById(R.id.tvDialogPlayedName);
        tvDialogCommandText = (TextView) findViewById(R.id.tvDialogCommandText);
        tvCatizorCharges = (TextView) findViewById(R.id.tvCatizorCharges);
        ivSoundImage = (ImageView) findViewById(R.id.ivSoundImage);
        reLaDialogPlayCommand = (RelativeLayout) findViewById(R.id.reLaDialogPlayCommand);
        liLaControls = (LinearLayout) findViewById(R.id.liLaPlayedCommandControls);
        btnGetThisSound = (TextView) findViewById(R.id.btnGetThisSound);
        ivDialogContactPic = (ImageView) findViewById(R.id.ivDialogContactPic);
        ivToni = (ImageView) findViewById(R.id.ivToni);
        btnPlayedCommandPlaySound = findViewById(R.id.btnPlayedCommandPlaySound);
        mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        liLaPlay = (LinearLayout) findViewById(R.id.liLaPlay);
        ivHardtoGet = (ImageView) findViewById(R.id.ivHardtoGet);
        ivEarthquake = (ImageView) findViewById(R.id.ivEarthquake);
        ivIncognito = (ImageView) findViewById(R.id.ivIncognito);
        ivInvisibleMessage = (ImageView) findViewById(R.id.ivInvisibleMessage);
        ivCatizorPic = (ImageView) findViewById(R.id.ivCatizorPic);
        reLaCatizor = (RelativeLayout) findViewById(R.id.reLaCatizor);
        ivNoCatizor = (ImageView) findViewById(R.id.ivNoCatizor);
    }

    /**
     * The random target ranges from 0 to 9, e.g. 0.73 becomes 7.3 and then 7. setUpFeatures runs
     * after this assignment, so the hard-to-get feature raises the range to 5..14. Running it
     * earlier would let this line overwrite the +5.
     */
    public void setUpDialog(Command command) {
        // With cancelable false, neither the back key nor a touch outside cancels the dialog
        // during the countdown.
        setCancelable(false);
        newCommand = command;

        double d = 10.0 * Math.random();
        neededInterceptedClicked = (int)d;

        // The intercept layout must be in place before setUpFeatures and setUpViews read the view
        // fields.
        findViews(true);
        setUpFeatures();
        DialogPlayedCommandUtils.setUpViews(context, getCurrentCommand(), true, mainRelativeLayout, this);
        // Posts the first countdown tick one second from now.
        setUpInterceptButton();

        long triggerTime = newCommand.getLocalTriggerTimeMillis(context);
        long now = System.currentTimeMillis();
        // A trigger time already in the past gives a four-second countdown, shown as 00:04 instead
        // of 00:05.
        if(triggerTime < now){
            seconds = 4;
        }

        tvPlayedCommandDialogTime.setText("00:0" + seconds);

        // The status change and a time filled in from the clock when it is zero both happen before
        // saveCommandInList. STATUS_PLAYED_SILENTLY also goes to the server here: a silent play at
        // the end of the countdown sets it again, which is then no change and would never be sent.
        command.setStatus(context, Command.STATUS_PLAYED_SILENTLY);

        if(command.getTime() == 0){
            command.setTimeConvertFromMillisToSeconds(System.currentTimeMillis());
        }

        command.saveCommandInList(context);

        // UPDATE_LIST is raised two seconds after saveCommandInList has returned, on the thread
        // that created this Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.UPDATE_LIST);
            }
        }, 2000);

        // The cat overlay appears only when AppFeature allows it for this command; its tap
        // listener lets the user cancel it.
        if(AppFeature.shouldUseCatizor(context, command)){
            reLaCatizor.setVisibility(View.VISIBLE);
            ViewUtils.moveAroundCat(context, ivCatizorPic);

            reLaCatizor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap while the no-cat mark shows undoes the cancel. Otherwise the tap
                    // cancels, removes this listener and hides the overlay after 400 ms. The undo
                    // branch therefore only runs if the layout starts with the mark visible.
                    if(ivNoCatizor.getVisibility() == View.VISIBLE){
                        ViewUtils.fadeOut(context, ivNoCatizor);
                        catizorCancelled = false;
                    }else{
                        ViewUtils.fadeIn(context, ivNoCatizor);
                        catizorCancelled = true;

                        reLaCatizor.setOnClickListener(null);

                        Handler han = new Handler();
                        han.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtils.makeDisappear(context, reLaCatizor);
                            }
                        }, 400);
                    }
                }
            });
        }else{
            reLaCatizor.setVisibility(View.GONE);
        }
    }

    /**
     * Info mode looks the command up by id in the merged list, uses the plain layout, hides the
     * timer and offers the sound at once. It sets up no countdown, no intercept button and no
     * status change.
     */
    public void setUpDialogJustInfo(int commandId) {
        newCommand = Command.getCommandByIdFromList(context,commandId, Command.getMergedCommandList(context));
        findViews(false);

        setUpFeatures();
        DialogPlayedCommandUtils.setUpViews(context, getCurrentCommand(), false, mainRelativeLayout, this);

        setUpSound();

        tvPlayedCommandDialogTime.setVisibility(View.GONE);

        findViewById(R.id.reLaPlayedCommandDialogTime).setVisibility(View.INVISIBLE);

        ViewUtils.toniDialogAnimation(context, ivToni, ivSoundImage, btnPlayedCommandPlaySound, mainRelativeLayout, liLaPlay, liLaControls);
    }

    /**
     * Wires the outside tap, the intercept button and the countdown tick. It needs the intercept
     * layout and newCommand, which setUpDialog sets first.
     */
    private void setUpInterceptButton() {
        // Tapping outside the intercept button cuts the countdown short and makes intercepting much harder
        mainRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!intercepted){
                    // Example: a target of 7 becomes 70, and the next tick takes seconds from 1 to
                    // 0, ending the countdown. A target of 0 stays 0, and each further outside tap
                    // multiplies again.
                    seconds = 1;
                    neededInterceptedClicked *= 10;
                }
            }
        });
        

        btnIntercept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The counter is checked before it is incremented. With a target of 3, the taps
                // counted as 0, 1 and 2 only update the views and bump the figure, and the fourth
                // tap wins. A target of 0 wins on the first tap.
                if(clickCounter == neededInterceptedClicked){


                    DialogPlayedCommandUtils.setUpInterceptButtonEnoughClicks(context, mainRelativeLayout, getCurrentCommand());

                    prepareForRevenge();

                    ivToni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewUtils.blinkOnce(context, ivToni);
                        }
                    });

                    intercepted = true;
                    // Removing the outside listener stops a later outside tap from changing
                    // seconds or the target after the win.
                    mainRelativeLayout.setOnClickListener(null);

                    if(reLaCatizor.getVisibility() == View.VISIBLE){
                        ViewUtils.makeDisappear(context, reLaCatizor);
                    }

                }else{
                    DialogPlayedCommandUtils.setUpViewsAccordingToClickCounter(context, tvPlayedCommandDialogTime, (ImageView) findViewById(R.id.ivBackground), clickCounter);
                    ViewUtils.bump(context, ivToni);
                }

                // Runs on every tap, including the winning one, so after a win clickCounter equals
                // the target plus 1.
                clickCounter++;
            }
        });

            // Each tick counts down once and reposts itself every second until a win or zero.
            han = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // After a win the runnable returns without reposting, which ends the loop.
                    if(!intercepted){
                        seconds--;
                        tvPlayedCommandDialogTime.setText("00:0" + seconds);

                        if(vibrateAllowed){
                            // The buzz grows with taps: 10 ms with none, 40 ms after three.
                            vibrator.vibrate((clickCounter + 1) * 10);
                        }

                        if(newCommand.hasFeature(AppFeature.EARTH_QUAKE)){
                            ViewUtils.bumpBigger(context, mainRelativeLayout);
                        }

                        // Starting from 5 the ticks show 4, 3, 2, 1, 0. At 0 the intercept has
                        // failed, and prepareForRevenge runs once.
                        if(seconds != 0){
                            han.postDelayed(this, 1000);
                        }else{
                            DialogPlayedCommandUtils.setUpCouldNotIntercept(context, newCommand, vibrateAllowed, vibrator, mainRelativeLayout, catizorCancelled);
                            prepareForRevenge();
                        }
                    }
                    
                }
            };

        han.postDelayed(run, 1000);

    }

    /**
     * Hard to get adds 5 to the tap target. In info mode the target is never used. Earthquake also
     * makes every countdown tick bump the layout.
     */
    private void setUpFeatures() {
        if(newCommand.hasFeature(AppFeature.HARD_TO_GET)){
            neededInterceptedClicked = neededInterceptedClicked + 5;
            DialogPlayedCommandUtils.setUpFeature(context, AppFeature.HARD_TO_GET, ivHardtoGet);
        }

        if(newCommand.hasFeature(AppFeature.EARTH_QUAKE)){
            ivEarthquake.setVisibility(View.VISIBLE);
            ivEarthquake.bringToFront();

            // Each tap on the earthquake icon scatters the views and records a click on that
            // feature.
            ivEarthquake.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    earthquake();
                    AppFeature.clickFeature(context, AppFeature.EARTH_QUAKE);
                }
            });

        }

        if(newCommand.hasFeature(AppFeature.INVISIBLE_MESSAGE)){
            DialogPlayedCommandUtils.setUpFeature(context, AppFeature.INVISIBLE_MESSAGE, ivInvisibleMessage);
        }

        if(newCommand.hasFeature(AppFeature.INCOGNITO)){
            DialogPlayedCommandUtils.setUpFeature(context, AppFeature.INCOGNITO, ivIncognito);
        }

    }

    /**
     * Scatters most of the dialog's views at once, then again through separate posts delayed from
     * 200 ms to 4700 ms. btnRevenge is looked up only when its 1800 ms post runs. Each call starts
     * a full new schedule, so quick repeated calls overlap.
     */
    private void earthquake() {
        ViewUtils.random(context, tvPlayedCommandDialogTime);
        ViewUtils.random(context, tvDialogPlayedName);
        ViewUtils.random(context, liLaPlay);
        ViewUtils.earthquake(context, mainRelativeLayout);
        ViewUtils.random(context, tvDialogCommandText);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, ivToni);
            }
        }, 200);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, ivToni);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, ivDialogContactPic);
            }
        }, 800);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, ivSoundImage);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, mainRelativeLayout);
            }
        }, 1400);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, ivToni);
            }
        }, 1700);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, ivToni);
            }
        }, 2000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, ivToni);
            }
        }, 2400);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, ivDialogContactPic);
            }
        }, 2800);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, ivSoundImage);
            }
        }, 3000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, mainRelativeLayout);
            }
        }, 3400);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, ivToni);
            }
        }, 4700);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.random(context, findViewById(R.id.btnRevenge));
            }
        }, 1800);




    }

    private void setUpSound() {
        // When no Sound matches, the play area and the purchase button stay untouched.
        sound = Sound.getSoundFromString(context, newCommand.getSound());

        if(sound != null){

            // For a sound not yet bought, the purchase button fades in after three seconds, and a
            // tap opens the purchase dialog with the tapped view.
            if(!sound.isBought()){
                Handler han = new Handler();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.fadeIn(context, btnGetThisSound);
                    }
                };

                han.postDelayed(run, 3000);

                btnGetThisSound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogPurchaseSound dialogPurchaseSound = new DialogPurchaseSound(context, sound, v);
                        dialogPurchaseSound.show();
                    }
                });
            }

            ivSoundImage.setImageDrawable(sound.getImage(context));

            // The play area is shown and made clickable only here. That happens at once in info
            // mode and in intercept mode only through prepareForRevenge.
            reLaDialogPlayCommand.setVisibility(View.VISIBLE);
            reLaDialogPlayCommand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ViewUtils.fadeIn(context, btnPlayedCommandPlaySound);

                    // An id of -1 shows a toast instead of playing, but the earthquake below still
                    // runs when the command has that feature.
                    if (sound.getId() == -1) {
                        Toast.makeText(context, context.getString(R.string.sound_not_available), Toast.LENGTH_LONG).show();
                    } else {
                        Command.playSound(context, newCommand.getSound(), true, getCurrentCommand(), true, false, catizorCancelled);
                        ViewUtils.soundAnimation(context, ivSoundImage);

                        Handler han = new Handler();
                        han.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtils.keepScaling(context, ivSoundImage);
                            }
                        }, 1500);
                    }

                    if(newCommand.hasFeature(AppFeature.EARTH_QUAKE)){
                        earthquake();
                    }
                }
            });
        }

    }

    /**
     * Common end of the countdown, reached from a winning tap and from the tick reaching zero. It
     * hides the intercept button, brings in share and the sound area, and refreshes the views in
     * non-intercept state. On a failed intercept it may also run the cat charge sequence.
     */
    public void prepareForRevenge() {

        liLaControls = (LinearLayout) findViewById(R.id.liLaPlayedCommandControls);

        btnIntercept.clearAnimation();
        ViewUtils.makeDisappear(context, btnIntercept);

        // Share is animated in only when it is not already visible, so a repeated call does not
        // replay its appearance.
        if(findViewById(R.id.imgBtnShare).getVisibility() != View.VISIBLE){
            ViewUtils.makeAppear(context, findViewById(R.id.imgBtnShare));
        }

        setUpSound();

        // The cat charge animation runs only on a failed intercept, where the taps reached at most
        // the target (one short of winning), and only if the user did not cancel it.
        if(!intercepted && neededInterceptedClicked >= clickCounter){
            if(AppFeature.shouldUseCatizor(context, newCommand)){
                if(!catizorCancelled){
                    ViewUtils.rotateCat(context, ivCatizorPic);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.wackel(context, ivCatizorPic);

                            reLaCatizor.setOnClickListener(null);

                            tvCatizorCharges.bringToFront();
                            AppFeature catizorFeature = AppFeature.getAppFeature(context, AppFeature.CATIZOR);
                            // The badge first shows one more than the stored count, then a second
                            // later one less. For example, a stored 3 shows 4 and then 3.
                            charges = catizorFeature.getCount();
                            charges = charges + 1;
                            tvCatizorCharges.setText(charges + "");
                            ViewUtils.makeAppear(context, tvCatizorCharges);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    charges = charges - 1;
                                    tvCatizorCharges.setText(charges + "");
                                }
                            }, 1000);

                            ivCatizorPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ViewUtils.makeAppear(context, ivCatizorPic);

                                    ViewUtils.moveY(context, ivCatizorPic, catMovement);
                                    // Example: 14 becomes a value from 14 to 23, because the
                                    // random part is below 10 and the sum is truncated.
                                    catMovement = (int) (catMovement + (Math.random() * 10));
                                }
                            });
                        }
                    }, 1500);
                }

                

            }
        }

        // Refreshes the views in non-intercept mode now that the controls have changed.
        DialogPlayedCommandUtils.setUpViews(context, getCurrentCommand(), false, mainRelativeLayout, this);

    }

    /**
     * A shake counts as a tap while the intercept button is visible. After that, it only raises
     * clickCounter and passes the shake animation to DialogPlayedCommandUtils.
     */
    public void sendShake() {

        if(btnIntercept.getVisibility() == View.VISIBLE){
            ViewUtils.slideIn(context, tvPlayedCommandDialogTime);
            // performClick runs the intercept listener, so a shake can win or advance the tap
            // count exactly as a tap does.
            btnIntercept.performClick();

            if(vibrateAllowed){
                // The counter was already incremented by the click, so the first shake buzzes for
                // 50 ms and the third for 150 ms.
                vibrator.vibrate(clickCounter * 50);
            }

        }else{


            clickCounter++;

            DialogPlayedCommandUtils.sendShake(context, clickCounter, ivToni, tvPlayedCommandDialogTime, ivSoundImage, ivDialogContactPic, tvDialogCommandText, tvDialogPlayedName, mainRelativeLayout, vibrateAllowed, vibrator);


        }
    }

    public DialogPlayedCommand getThis(){
        return this;
    }

    /**
     * Returns the command set by either setUp method; it is null until one of them has run.
     */
    public Command getCurrentCommand() {
        return newCommand;
    }
}
