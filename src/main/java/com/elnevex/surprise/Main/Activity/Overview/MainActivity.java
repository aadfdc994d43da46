package com.elnevex.surprise.Main.Activity.Overview;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Contacts.ContactsActivity;
import com.elnevex.surprise.Main.Activity.Contacts.FindContactsActivity;
import com.elnevex.surprise.Main.Activity.Login.LoginActivity;
import com.elnevex.surprise.Main.Activity.NewMessage.NewMessageActivity;
import com.elnevex.surprise.Main.Activity.PrivacyPolicy.PrivacyPolicyActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.IRankChangeListener;
import com.elnevex.surprise.Main.Activity.RankAndProfile.RankAndProfileActivity;
import com.elnevex.surprise.Main.Activity.Tutorial.TutorialActivity;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Command.TrayNotification;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.Firebase.FirebaseUtils;
import com.elnevex.surprise.Main.Dialog.DevMode;
import com.elnevex.surprise.Main.Dialog.DialogAbout;
import com.elnevex.surprise.Main.Dialog.DialogMoreApps.DialogMoreApps;
import com.elnevex.surprise.Main.Dialog.DialogNewAchievement;
import com.elnevex.surprise.Main.Dialog.DialogPlayedCommand;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.DelayedServerRequest;
import com.elnevex.surprise.Main.SharedPrefs.DelayedStatusChange;
import com.elnevex.surprise.Main.SharedPrefs.Notifier;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.User.Rank;
import com.elnevex.surprise.Main.User.RankAchievement;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.Main.Utils.LoginUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.Main.Views.InfoView;
import com.elnevex.surprise.R;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

/**
 * Overview containing all the messages in a list, a button to add an command and a button to add contacts.
 * <p/>
 * During the activity is active it calls a set of requests it requires to run well, like syncing the Userinfo with the server,
 * contacts of the Contact-list and showing new achievements.
 * <p/>
 * Menu consists of adding contacts, showing the profileActivity, recommending the app, showing more apps, the privacy policy,
 * the about dialog and logging out.
 */
public class MainActivity extends AppCompatActivity implements IPlayedCommandListener, IRankChangeListener {

    static final String TAG = "%%% - MainActivity";


    /**
     * Event ids sent as Integer to onEventRaised. NEW_COMMAND is reached by passing a Command
     * object, not by this number.
     */
    private static final int NEW_COMMAND = 555;
    public static final int NEW_PROFILE = 666;
    public static final int NEW_ACHIEVEMENT = 777;
    public static final int NOTIFY = 888;
    public static final int UPDATE_LIST = 999;
    private Button btnNewMessage;
    private ImageButton btnManageContacts;
    private ImageButton imgBtnAddCoins;
    private ListView lvMessages;
    private RelativeLayout rankViewOverview;
    private TextView tvRankViewName;
    private TextView tvRankViewPoints;
    private TextView tvRankViewCredits;
    private ImageView ivProfilePic;

    /**
     * Dialog that opens when a command gets played.
     * <p/>
     * Not to be confused with a Toast
     */
    private DialogPlayedCommand dialogPlayedCommand;

    /**
     * Adapter of the message list.
     */
    private MessageListAdapter messageListAdapter;

    /**
     * Contains the rank of the App-User.
     */
    public static Rank rank;

    /**
     * Handler to refresh the liste after a set amount of time when he screen is visible (running).
     */
    private Handler han;

    /**
     * Handler to request getCommands() from the server.
     */
    private Handler hanGetcommands;

    /**
     * Static. Set in onResume and cleared in onPause; autoGetCommands stops rescheduling once it
     * is false.
     */
    public static boolean isRunning = false;

    /** The top view showing the icons of contact requests, group requests, birthdays and the verification hint. */
    private InfoView infoView;
    /**
     * Sum of new contact, group and birthday requests; also the number shown on the red badge.
     */
    private int newNotifiers = 0;
    /**
     * Count used to stagger commands that arrive while the dialog is showing. Each waits
     * messagesAtOnce * 6 s, and the count is reset to 1 after one is shown.
     */
    private int messagesAtOnce = 1;

    public void showMoreApps(MenuItem item) {

        DialogMoreApps dialog = new DialogMoreApps(this);
        dialog.show();
    }

    // Shaking the phone is passed on to the played-command dialog.
    private SensorManager mSensorManager;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity

    private final SensorEventListener mSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector; a phone at rest reads about gravity, 9.81.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;
            // Keeps 90% of the previous filtered value and adds the new change, so steady gravity
            // decays away. A jump from 9.8 to 22 gives delta 12.2 and passes 12 at once.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter
            if (mAccel > 12) {
                if (dialogPlayedCommand != null) {
                    dialogPlayedCommand.sendShake();
                }
                // Reset after firing so one shake is not reported again on the next samples.
                mAccel = 0f;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers this activity as the only receiver of played-command and rank events.
        PlayedCommandDispatcher.add(this);
        RankChangeDispatcher.add(this);

        // set up the Top bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.titleview);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(R.string.title_activity_main);

        // User null is immediately back to Start Screen. This is not possible.
        if (GlobalObjects.getUser(getContext()) == null) {
            // finish() does not end this method. syncOnce and setUpShakeSensor check for a user
            // themselves.
            finish();
        }

        syncOnce();
        setUpShakeSensor();
    }

    private void setUpShakeSensor() {
        // Shake listening needs feature 3. Without it mSensorManager stays null, and onResume and
        // onPause skip the sensor.
        if (GlobalObjects.getUser(getContext()) != null && GlobalObjects.getUser(getContext()).getFeature(3 ,getContext()).isBought()) {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            mAccel = 0.00f;
        // Both readings start at gravity so the first sample gives a delta near zero, not a false
        // shake.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        // Clears all tray notifications while the overview is in front.
        TrayNotification.hideNotificationAll(this);
        syncAll();
        setUpFeatures();

        // To make sure the hamster does not run on the fence if the user loggod out.
        if (GlobalObjects.getUser(getContext()) == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        // Start requests here (online).
        else {
            // Static so other classes read the same rank.
            rank = GlobalObjects.getUser(getContext()).getRank();
            // Runs on every resume. It rebuilds the adapter and restarts the refresh loop that
            // onPause removed from han.
            createViews();

            checkDevMode();

            // Start requests here (online).
            AshAsyncTask.doGetCommands(this);
            // Must come after isRunning is set to true, or nothing is scheduled.
            autoGetCommands();

            // Check if we have changes in status not yet in the webserver.
            DelayedStatusChange.sendStatusChangesIfAvailable(this);
        }

        // Only of first start.
        if (GeneralUtils.isFirstStart(getContext()) && GlobalObjects.getUser(getContext()) != null) {
            Intent i = new Intent(getContext(), TutorialActivity.class);
            startActivity(i);
        }

        // Shaking the phone is passed on to the played-command dialog.
        if (GlobalObjects.getUser(getContext()) != null && GlobalObjects.getUser(getContext()).getFeature(3,getContext()).isBought() && mSensorManager != null) {
            // Registered again here because onPause unregisters it.
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * The textview in the info view if the Dev-Mode is activated in the Menu.
     */
    private void checkDevMode() {

        // Developer-Mode active?
        View liLaDevMode = findViewById(R.id.liLaDevMode);
        if (liLaDevMode != null) {
            if (DevMode.isDevModeOn(getContext())) {
                liLaDevMode.setVisibility(View.VISIBLE);
            } else if (liLaDevMode.getVisibility() == View.VISIBLE) {
                liLaDevMode.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {

        if (messageListAdapter != null && messageListAdapter.timer != null) {
            messageListAdapter.timer = null;
        }

        if (han != null) {
            // Stops the list refresh loop.
            han.removeCallbacksAndMessages(null);
        }
        // Stops the poll that autoGetCommands posted; onResume starts a new chain.
        if (hanGetcommands != null) {
            hanGetcommands.removeCallbacksAndMessages(null);
        }
        isRunning = false;

        // Stop listening for shakes.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    /**
     * Creates the main views of the screen.
     */
    private void createViews() {

        btnNewMessage = (Button) findViewById(R.id.btnNewMessage);
        btnManageContacts = (ImageButton) findViewById(R.id.btnManageContacts);



        lvMessages = (ListView) findViewById(R.id.lvMessages);

        tvRankViewName = (TextView) findViewById(R.id.tvRankViewName);
        tvRankViewPoints = (TextView) findViewById(R.id.tvRankViewPoints);
        tvRankViewCredits = (TextView) findViewById(R.id.tvCredits);
        rankViewOverview = (RelativeLayout) findViewById(R.id.rankViewOverview);
        ivProfilePic = (ImageView) findViewById(R.id.ivRankViewPic);

        imgBtnAddCoins = (ImageButton) findViewById(R.id.imgBtnAddCoins);



        btnNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), NewMessageActivity.class);
                startActivity(i);
            }
        });

        btnManageContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeIn(getContext(), v);
                Intent i = new Intent(getContext(), ContactsActivity.class);
                startActivity(i);
            }
        });

        rankViewOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileAndRankActivity = new Intent(getContext(), RankAndProfileActivity.class);
                startActivity(profileAndRankActivity);
            }
        });


        // Create a LIST and adapter with all commands.
        messageListAdapter = new MessageListAdapter(getContext(), Command.getMergedCommandList(getContext()), findViewById(R.id.reLaMain), lvMessages);
        lvMessages.setAdapter(messageListAdapter);

        // This is just to make sure overdue commands play even if the screen is viewable and showing.
        han = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // this is the runnable itself, passed so ListUpdater can post it again.
                ListUpdater.keepUpdated(han, lvMessages, messageListAdapter, dialogPlayedCommand, this, getContext());
            }
        };
        // First refresh after 1 s. ListUpdater then reposts with a delay based on how close the
        // first command's trigger time is.
        han.postDelayed(run, 1000);


        // Create the info bar on top containing the icons denoting the new requests for contacts and groups as well as informing the user about his/her birthday coming up.
        int addRequests = Notifier.getNewRequests(getContext(), 0);
        int groupRequests = Notifier.getNewRequests(getContext(), 1);
        int birthdayRequests = Notifier.getNewRequests(getContext(), 2);
        // createViews is only called when a user exists.
        boolean isNotVerified = !GlobalObjects.getUser(this).isVerified();

        newNotifiers = addRequests + groupRequests + birthdayRequests;

        if (newNotifiers > 0 || isNotVerified) {
            // Several times we might raise only one notify.
            if (infoView == null) {
                // Created once and reused on later resumes.
                infoView = new InfoView(getContext(), findViewById(R.id.infoView));
            }

            if (addRequests > 0) {
                infoView.addInfo(InfoView.TYPE_CONTACT_REQUEST);
            }

            if (groupRequests > 0) {
                infoView.addInfo(InfoView.TYPE_GROUP_REQUEST);
            }

            if (birthdayRequests > 0) {
                infoView.addInfo(InfoView.TYPE_BIRTHDAY);
            }

            if (isNotVerified) {
                infoView.addInfo(InfoView.TYPE_NOT_VERIFIED);
            }

        }

        // The badge is hidden only when the user has contacts and no new requests.
        if (GlobalObjects.getContactList(getContext()) != null && GlobalObjects.getContactList(getContext()).size() != 0 && newNotifiers <= 0) {
            // The red-one on the add contacts view
            findViewById(R.id.reLaRedOne).setVisibility(View.GONE);
        } else {

            if (GlobalObjects.getContactList(getContext()) != null && GlobalObjects.getContactList(getContext()).size() == 0) {
                // An empty contact list keeps the contacts button scaling.
                ViewUtils.keepScaling(getContext(), btnManageContacts);
            }
            // Local handler, not the field, so onPause does not cancel this delayed badge.
            Handler han = new Handler();
            Runnable run2 = new Runnable() {
                @Override
                public void run() {

                    // Checked again after the 1.6 s delay. Shows the request count, or "1" when
                    // the only reason is an empty contact list.
                    if ((GlobalObjects.getContactList(getContext()) != null && GlobalObjects.getContactList(getContext()).size() == 0) || newNotifiers > 0) {

                        // Showing the red-one
                        TextView tvRedOne = (TextView) findViewById(R.id.tvRedOne);
                        if (newNotifiers > 0) {
                            tvRedOne.setText(newNotifiers + "");
                        } else {
                            tvRedOne.setText("1");
                        }
                        View reLaRedOne = findViewById(R.id.reLaRedOne);
                        reLaRedOne.setVisibility(View.VISIBLE);
                        ViewUtils.scaleIn(getContext(), reLaRedOne);
                    }
                }
            };
            han.postDelayed(run2, 1600);

        }

        setUpRankView();
    }

    /**
     * Our user rank in the right top corner of the overview and additionally the user icon next to it.
     *
     * It also sets the amount of points the user has.
     */
    private void setUpRankView() {

        // The rank of the user.
        User user = GlobalObjects.getUser(getContext());


        if (user != null) {
            Rank.setUpRankView(this, tvRankViewPoints, tvRankViewCredits, tvRankViewName, imgBtnAddCoins);

            // Get the user icon
            ImageUtils.putImageIntoView(getContext(), user.getImageFullPath(), ivProfilePic);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * On button back from top bar.
     */
    @Override
    public void onBackPressed() {
        // The refresh runnable reads this field when it runs, so ListUpdater gets null and stops
        // reposting.
        han = null;
        // Just move it back to the
        this.moveTaskToBack(true);
    }

    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_recommend:
                GeneralUtils.recommend(this);
                return true;
            case R.id.action_profile:
                Intent profileAndRankActivity = new Intent(this, RankAndProfileActivity.class);
                startActivity(profileAndRankActivity);
                return true;
            case R.id.action_add_contacts:
                Intent findContactsActivity = new Intent(this, FindContactsActivity.class);
                startActivity(findContactsActivity);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @return this activity as context.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Called from outer class to raise events.
     */
    @Override
    public void onEventRaised(Object arguments) {
        // arguments must not be null. Types other than Integer, ArrayList, Command or the
        // "purchase" string leave id 0, which matches no event.
        int id = 0;

        // The type of the argument decides which event is raised.
        if (arguments.getClass() == Integer.class) {
            id = (int) arguments;
        } else if (arguments.getClass() == ArrayList.class) {
            id = NEW_ACHIEVEMENT;
        } else if (arguments.getClass() == Command.class) {
            id = NEW_COMMAND;
        } else if (arguments.getClass() == String.class && ((String)arguments).equals("purchase")) {
            setUpRankView();
            return;
        }

        // Refresh the message list.
        if (id == UPDATE_LIST) {
            // Adapter and list are changed on the UI thread, since raiseEvent is public and static
            // and can be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageListAdapter.updateAdapter();
                    // The adapter is set again before scrollBack restores the position.
                    lvMessages.setAdapter(messageListAdapter);
                    (( MessageListAdapter) lvMessages.getAdapter()).scrollBack();

                }
            });
        }
        // New request from other user.
        else if (id == NOTIFY) {
            // New requests for contact or group in infoview at top of screen. check if new and add it if yes.
            int addRequests = Notifier.getNewRequests(getContext(), 0);
            int groupRequests = Notifier.getNewRequests(getContext(), 1);
            int birthdayRequests = Notifier.getNewRequests(getContext(), 2);

            newNotifiers = addRequests + groupRequests + birthdayRequests;

            if (newNotifiers > 0) {
                if (infoView == null) {
                    infoView = new InfoView(getContext(), findViewById(R.id.infoView));
                }

                // Unlike createViews, an info is only added if not already shown; the verification
                // hint is not handled here.
                if (addRequests > 0 && !infoView.isShowsContactRequests()) {
                    infoView.addInfo(InfoView.TYPE_CONTACT_REQUEST);
                }

                if (groupRequests > 0 && !infoView.isShowsGroupsRequests()) {
                    infoView.addInfo(InfoView.TYPE_GROUP_REQUEST);
                }

                if (birthdayRequests > 0 && !infoView.isShowsBirthdays()) {
                    infoView.addInfo(InfoView.TYPE_BIRTHDAY);
                }
            }
        }
        // New achievements reached. Show a dialog for each.
        else if (id == NEW_ACHIEVEMENT) {
            // No achievement dialogs during the first start.
            if (!SharedPrefsUtils.isFirstStart(getContext())) {

                ArrayList<RankAchievement> alAchievements = (ArrayList<RankAchievement>) arguments;
                for (RankAchievement achi : alAchievements) {
                    DialogNewAchievement dialog = new DialogNewAchievement(getContext());
                    dialog.setUpDialog(achi);
                    dialog.show();
                }
            }
        }
        // Rank updated. Refresh all points views.
        else if (id == NEW_PROFILE) {
            setUpRankView();
        }
        // Play a command from user onClick on the traynotification.
        else if (id == NEW_COMMAND) {

            // Add every command to the open playedCommand-Dialog.
            final Command curCommand = (Command) arguments;

            // don't play the commands if they will get deleted anyway by the cleanup-method later.
            if (curCommand.getStatus() < Command.STATUS_PLAYED_SILENTLY) {

                // With no dialog showing, the command is shown immediately.
                if (dialogPlayedCommand == null || !dialogPlayedCommand.isShowing()) {
                    dialogPlayedCommand = new DialogPlayedCommand(getContext());
                    dialogPlayedCommand.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogPlayedCommand.show();

                    dialogPlayedCommand.setUpDialog(curCommand);
                }
                // We request this several times because it can happen that thos is called by the service and the activity stays open for several messages.
                else if (dialogPlayedCommand != null && !(curCommand.equals(dialogPlayedCommand.getCurrentCommand())) && curCommand.getStatus() < Command.STATUS_PLAYED_SILENTLY) {

                    // Commands arriving while the dialog shows are staggered. The first waits 12
                    // s, the next 18 s, and so on.
                    messagesAtOnce++;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Looked up again after the wait, as the command may be gone or have
                            // reached status 3 meanwhile.
                            if (Command.getCommandById(getContext(), curCommand.getId(), curCommand.isGroupMessage()) != null && Command.getCommandById(getContext(), curCommand.getId(), curCommand.isGroupMessage()).getStatus() < Command.STATUS_PLAYED_SILENTLY) {
                                
                            // If we raan out ofcourse don't waste time closing the dialog of not existing commands.                                
                                if (dialogPlayedCommand != null) {
                                    dialogPlayedCommand.dismiss();
                                }
                                dialogPlayedCommand = new DialogPlayedCommand(getContext());
                                dialogPlayedCommand.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogPlayedCommand.show();

                                dialogPlayedCommand.setUpDialog(curCommand);

                                // Reset once a queued command is shown, so later waits start again
                                // at 12 s.
                                messagesAtOnce = 1;
                            }
                        }
                    }, messagesAtOnce * 6000);
                }
            }

        }
    }

    /**
     * Get all commands from server every Minute.
     */
    private void autoGetCommands() {
        // Polls every 60 s while running; each run schedules the next.
        if (isRunning) {
            hanGetcommands = new Handler();
            Runnable run = new Runnable() {
                @Override
                public void run() {


                    if (getContext() != null) {
                        syncAll();
                        autoGetCommands();

                    }
                }
            };
            hanGetcommands.postDelayed(run, 60000L);
        }
    }

    /**
     * Gets the server side info if exists to the local information.
     */
    private void syncOnce() {
        if (GlobalObjects.getUser(this) != null) {
            // Get token publish to server.
            if (SharedPrefsUtils.getFirebaseToken(this) == null || SharedPrefsUtils.getFirebaseToken(this).length() < 7) {
                FirebaseUtils.setUpFireBase(this);
            }
            // Audiofiles from sever.
            Sound.getSoundsFromServer(this);
            AppFeature.getFeaturesFromServer(this);
            // Birthday check runs only when the shared prefs ask for it.
            if (SharedPrefsUtils.checkBirthday(this)) {
                Contact.checkBirthday(this);
            }
            
            // Sends requests stored earlier for later delivery.
            DelayedServerRequest.sendDelayedRequests(getContext());
        }
    }

    /**
     * Gets the server side info if exists to the local information.
     */
    private void syncAll() {
        if (GlobalObjects.getUser(this) != null) {
            AshAsyncTask.doGetCommands(this);

            AshAsyncTask.doGetRank(this, null);
            Contact.getContactListFromServer(this);
            Group.getGroupListFromServer(this, null);
        }
    }

    public void showPrivacyPolicy(MenuItem item) {
        Intent i = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(i);
    }

    /**
     * Shows the About-Dialog
     *
     * @param item
     */
    public void showAbout(MenuItem item) {
        DialogAbout.createAboutDialog(this);
    }

    /**
     * Do the log out.
     * <p/>
     * Log out from the app plus facebook or google sign up, if user signed up per facebook or google sign up.
     */
    public void doLogOut(MenuItem item) {

        // Log out from server.
        final User user = GlobalObjects.getUser(this);
        // The in-memory user is cleared before the provider logout and the prefs logout.
        GlobalObjects.user = null;
        if (user != null) {
            // User type 1 logs out of Facebook, 2 logs out of Google, and 3 needs no provider
            // logout.
            if (user.getUserType() == User.USER_TYPE_FB) {
                if (LoginUtils.callFacebookLogout(getContext())) {
                    LoginManager.getInstance().logOut();
                }
            } else if (user.getUserType() == User.USER_TYPE_GOOGLE) {
                LoginUtils.callGoogleLogout(this);
            } else if (user.getUserType() == User.USER_TYPE_MYASH) {
                // Do nothing
            }
        }

        // Log out from app.
        SharedPrefsUtils.logOut(this);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }


    /**
     * Sets up the featureslooks on the overview activity.
     */
    private void setUpFeatures() {

        if (AppFeature.getAppFeature(getContext(), 9).isBought()) {
            findViewById(R.id.ivFreedom).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the feature row does not shift.
            findViewById(R.id.ivFreedom).setVisibility(View.INVISIBLE);
        }

        if (AppFeature.getAppFeature(getContext(), 2).isActive(getContext())) {
            findViewById(R.id.ivMuted).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ivMuted).setVisibility(View.INVISIBLE);
        }

        if (AppFeature.getAppFeature(getContext(), 5).isEnabled()) {
            findViewById(R.id.ivCatizor).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ivCatizor).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.liLaFeatures).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ViewUtils.fadeIn(getContext(), view);
                // The 300 ms delay lets the fade play before profile page 2 opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent profileView = new Intent(getContext(), RankAndProfileActivity.class);
                        profileView.putExtra("page", 2);
                    getContext().startActivity(profileView);
                }
                }, 300L);
            }
        });

    }

}
