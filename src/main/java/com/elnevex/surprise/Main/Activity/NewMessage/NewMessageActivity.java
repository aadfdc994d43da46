/*
 * Runs a screen for composing a message: the user picks recipients (single contacts or one group),
 * a sound and a send time on three ViewFlipper pages, and tappable tiles show each choice.
 * Selections reach onEventRaised after the activity registers itself with
 * ISoundSelectListener.SoundSelectedDispatcher in onCreate, and each apply method marks its part
 * as chosen and calls checkAllChosen, which enables the send button only once sound, time and
 * recipients are all set. Sending rebuilds the calendar from the time picker and builds a Command
 * with a time in seconds and the feature switches. It then passes the Command to the server either
 * for the group or for the list of contact ids. The choices are written to the saved-state bundle
 * and reapplied through the same apply methods when the activity is restored.
 */
package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elnevex.surprise.Main.Activity.Contacts.ContactWithView;
import com.elnevex.surprise.Main.Command.Command;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Command.SoundCategory;
import com.elnevex.surprise.Main.Dialog.DialogCreditDialog;
import com.elnevex.surprise.Main.Dialog.DialogSentCommand;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.Main.Views.CustomTimePicker;
import com.elnevex.surprise.Main.Views.SlidingTabLayout;
import com.elnevex.surprise.Main.Views.SquaredRelativeLayoutLayout;
import com.elnevex.surprise.R;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class NewMessageActivity extends AppCompatActivity implements ISoundSelectListener {

    /**
     * Integer event codes; onEventRaised compares incoming Integer events against these two values
     * and acts only on an exact match.
     */
    public static final int ANOTHER_MESSAGE = 55;
    public static final int PURCHASE = 44;
    /**
     * Individual recipients, handed to NewMessageActivityHelper.applyContact. applyGroup replaces
     * the list with a new empty one when a group is chosen, and sendMessage reads only the ids
     * from it.
     */
    public ArrayList<Contact> arSendToContacts;
    private FloatingActionButton btnNext;
    private Button btnSend;
    private ImageButton btnTestPlaySound;
    /**
     * Send time of the message; updateCalendarTime rebuilds it from the picker before it is read
     * for sending.
     */
    private Calendar cal;
    private Contact conSelf;
    /**
     * Contact array for the contacts tab, with the user's own contact in slot 0.
     */
    private Contact[] contacts;
    private ViewPagerSlidingTabContacts contactsTab;
    private EmojiconEditText emojiEdCommandText;
    private Bundle globalSavedInstanceState;
    private ImageButton imgBtnShowEmoticons;
    private ImageView imgSound;
    private SquaredRelativeLayoutLayout nutCaseRecipients;
    private View nutCaseSound;
    private View nutCaseTime;
    /**
     * Name of the chosen sound as returned by Sound.getName; passed to Command and saved in the
     * bundle.
     */
    private String selectedSound;
    private ViewPagerSlidingTabSounds soundsTab;
    private SwitchCompat switchFeatureEarthquake;
    private SwitchCompat switchFeatureHardToGet;
    private SwitchCompat switchFeatureIncognito;
    private SwitchCompat switchFeatureWhatWasThat;
    private CustomTimePicker timePickerNewMessage;

    private TextView tvNutcaseTime;

    private ViewFlipper viewFlipper;

    /**
     * Day tabs for the time; any item above 0 moves the send time one day later in
     * updateCalendarTime.
     */
    private ViewPager viewPagerTime;

    /**
     * Page index requested while a flip animation was running; shown when the animation ends if
     * rememberedSlide is set.
     */
    private int rememberSlide = 0;

    /**
     * Page shown before the latest flipTo call, used by onBackPressed when goBackOneStep is true.
     */
    private int lastSlide = 0;
    /**
     * Contact id taken from the "sender" intent extra; -1 means none.
     */
    private int rememberedContact = -1;
    /**
     * Chosen group id, with -1 meaning that no group is chosen.
     */
    private int sendToGroupId = -1;
    private boolean isSliding = false;
    private boolean rememberedSlide = false;
    private boolean soundChosen = false;
    private boolean contactsChosen = false;
    private boolean timeChosen = false;
    private boolean goBackOneStep = false;
    private boolean sendToGroup = false;

    /**
     * Passed to the Command constructor as 1 when true and 0 when false.
     */
    private boolean noTimePicked = true;

    /**
     * setUpViews binds views and listeners before init builds the tabs from stored data; the
     * listener registration here is undone in onDestroy.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_message);
        setUpViews();
        init();

        ISoundSelectListener.SoundSelectedDispatcher.add(this);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        ISoundSelectListener.SoundSelectedDispatcher.remove(this);
    }

    /**
     * Builds the contacts array with the user's own contact first, and the sound tabs with recent
     * sounds first. It then sets up the two-tab time pager and preselects the contact passed in
     * the intent.
     */
    private void init() {

        this.cal = Calendar.getInstance();
        this.arSendToContacts = new ArrayList<>();
        User user = GlobalObjects.getUser(this);
        ArrayList<Contact> alContactlist = GlobalObjects.getContactList(getContext());
        alContactlist = Contact.filterAcceptedContacts(alContactlist);

        // The sender id defaults to -1, which is the value checked below to skip preselection.
        if (getIntent() != null && getIntent().hasExtra("sender")) {
            rememberedContact = getIntent().getIntExtra("sender", -1);
        }

        this.conSelf = user.convertToContact();
        this.conSelf.setNickname(getString(R.string.you));

        if (alContactlist != null) {
            // Example: three accepted contacts give an array of four, with self in slot 0 and the
            // list's items 0 to 2 in slots 1 to 3. The loop overwrites every slot, so the order
            // comes from the loop, not from toArray.
            this.contacts = new Contact[alContactlist.size() + 1];  // So that self can be added to the arry of contacts
            alContactlist.toArray(contacts);
            for (int i = 0; i < contacts.length; i++) {
                if (i == 0) {
                    contacts[i] = conSelf;
                } else {
                    contacts[i] = alContactlist.get(i - 1);
                }

            }
        } else {
            // Without a contact list the array has one null slot and self is not added.
            this.contacts = new Contact[1];
        }

        if (contacts == null || contacts.length < 1) {
            this.contacts = new Contact[1];
        }

        this.contactsTab = new ViewPagerSlidingTabContacts(this, contacts, (RelativeLayout) findViewById(R.id.reLaNewMessageContacts));
        this.contactsTab.createViewPagerSlidingTab();

        // Put recent sounds at first position
        ArrayList<SoundCategory> soundCategories = SoundCategory.getAllSoundCategories(this);

        // Example: five categories give six tabs, with recent sounds at index 0 and category i-1
        // at index i.
        SoundCategory[] sounds = new SoundCategory[soundCategories.size() + 1];
        sounds[0] = SoundCategory.getRecentSounds(this);
        for (int i = 1; i <= soundCategories.size(); i++) {
            sounds[i] = soundCategories.get(i - 1);
        }

        this.soundsTab = new ViewPagerSlidingTabSounds(this, sounds, (RelativeLayout) findViewById(R.id.reLaNewMessageSounds));
        this.soundsTab.createViewPagerSlidingTab();

        // When there are no recent sounds, the pager opens item 1, the first category, instead of
        // the empty first tab.
        if (sounds[0].members.length < 1) { // Means no sounds that could be recent
            soundsTab.getViewPager().setCurrentItem(1);
        }

        // Creating View for time selection in the timeCase
        SlidingTabLayout slidinTabLayoutTime = (SlidingTabLayout) findViewById(R.id.slidinTabLayoutTime);
        slidinTabLayoutTime.setSelectedIndicatorColors(getContext().getResources().getColor(R.color.material_amber_400));
        slidinTabLayoutTime.setDistributeEvenly(true);
        viewPagerTime = (ViewPager) findViewById(R.id.viewPagerTime);
        viewPagerTime.setAdapter(new ViewPagerTimeAdapter(this.getContext()));
        slidinTabLayoutTime.setViewPager(viewPagerTime);

        // Applied only after contactsTab exists, then reset so the preselection is not repeated.
        if (rememberedContact != -1) {
            contactsTab.chooseContact(rememberedContact);
            rememberedContact = -1;
        }
    }

    private void setUpViews() {

        this.btnNext = (FloatingActionButton) findViewById(R.id.btnNext);
        this.viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        this.nutCaseRecipients = (SquaredRelativeLayoutLayout) findViewById(R.id.nutCaseRecipients);
        this.nutCaseSound = findViewById(R.id.nutCaseSound);
        this.nutCaseTime = findViewById(R.id.nutCaseTime);
        this.emojiEdCommandText = (EmojiconEditText) findViewById(R.id.emojiEdCommandText);
        this.imgBtnShowEmoticons = (ImageButton) findViewById(R.id.imgBtnShowEmoticons);
        this.timePickerNewMessage = (CustomTimePicker) findViewById(R.id.timePickerNewMessage);
        this.btnSend = (Button) findViewById(R.id.btnSend);
        this.tvNutcaseTime = (TextView) findViewById(R.id.tvNutcaseTime);
        this.imgSound = (ImageView) findViewById(R.id.imgSound);
        this.btnTestPlaySound = (ImageButton) findViewById(R.id.btnTestPlaySound);
        this.switchFeatureHardToGet = (SwitchCompat) findViewById(R.id.switchFeatureHardToGet);
        this.switchFeatureEarthquake = (SwitchCompat) findViewById(R.id.switchFeatureEarthquake);
        this.switchFeatureIncognito = (SwitchCompat) findViewById(R.id.switchFeatureIncognito);
        this.switchFeatureWhatWasThat = (SwitchCompat) findViewById(R.id.switchFeatureWhatWasThat);

        NewMessageActivityHelper.setUpFeature(getContext(), switchFeatureHardToGet, 1);
        NewMessageActivityHelper.setUpFeature(getContext(), switchFeatureEarthquake, 4);
        NewMessageActivityHelper.setUpFeature(getContext(), switchFeatureIncognito, 6);
        NewMessageActivityHelper.setUpFeature(getContext(), switchFeatureWhatWasThat, 8);

        // Puts the cursor after any existing text.
        emojiEdCommandText.setSelection(emojiEdCommandText.getText().length());
        emojiEdCommandText.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                // On the first touch, the text is cleared if it still equals the default surprise
                // string. Returning false lets the edit text handle the touch as usual, so it
                // still gets focus and the cursor.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && emojiEdCommandText.getText().toString().equals(getString(R.string.surprise))) {
                    emojiEdCommandText.setText("");
                }
                return false;
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { // Click send btn
                // The button is disabled at once so a second tap cannot queue another send during
                // the 500 ms delay. clearAnimation stops the motion started by checkAllChosen.
                // When offline, a toast is shown and the button is enabled again.
                if (checkAllChosen()) {                  // Just to be sure

                    btnSend.setEnabled(false);
                    btnSend.clearAnimation();

                    // A Handler created here posts to the main thread's looper, so the runnable
                    // can touch views.
                    final Handler han = new Handler();
                    Runnable run = new Runnable() {
                        @Override public void run() {
                            if (GeneralUtils.isOnline(getContext())) {
                                if (sendToGroup) {
                                    sendMessageToGroup(btnSend);
                                } else {
                                    sendMessage(btnSend);
                                }
                            } else {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.offline_continue), Toast.LENGTH_LONG).show();
                                btnSend.setEnabled(true);
                            }
                        }
                    };
                    han.postDelayed(run, 500);
                }
            }
        });

        nutCaseRecipients.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {  // Click recipients nutcase
                ViewUtils.bump(getContext(), v);
                // Page indexes of the flipper: 0 recipients, 1 sound, 2 time.
                flipTo(0);
                GeneralUtils.hideKeyboard(getContext(), getCurrentFocus());
            }
        });

        nutCaseSound.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { // Click sound nutcase

                ViewUtils.bump(getContext(), v);
                flipTo(1);

                /**
                 * Show the credit dialog if it has not been shown yet and the user has credits
                 */
                boolean shownCreditDialog = SharedPrefsUtils.hasShownCreditDialog(getContext());
                // The credit dialog opens only when a user exists, the preference says it has not
                // been shown yet, and the user has more than zero credits.
                if (GlobalObjects.getUser(getContext()) != null && !shownCreditDialog && GlobalObjects.getUser(getContext()).getCredits() > 0) {
                    DialogCreditDialog dialog = new DialogCreditDialog(getContext());
                    dialog.show();
                }

                GeneralUtils.hideKeyboard(getContext(), getCurrentFocus());
            }
        });

        nutCaseTime.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { // Click time nutcase
                ViewUtils.bump(getContext(), v);
                flipTo(2);
                // Opening the time page by itself marks the time as chosen. The first time, the
                // tile reads "now".
                applyTime();
                GeneralUtils.hideKeyboard(getContext(), getCurrentFocus());
            }
        });

        btnTestPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { // Click test play sound btn
                // Playing a test sound is ignored until a sound has been chosen, because
                // selectedSound is only set by then.
                if (soundChosen) {
                    Command.playSound(getContext(), selectedSound, true, null, true, false, true);
                    ViewUtils.fadeIn(getContext(), v);
                }
            }
        });

        EmojIconActions emojIcon = new EmojIconActions(this, viewFlipper, emojiEdCommandText, imgBtnShowEmoticons, "#495C66", "#DCE1E2", "#E6EBEF");
        emojIcon.ShowEmojIcon();
        emojIcon.setIconsIds(R.drawable.ic_keyboard, R.drawable.ic_emoticons);
        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override public void onKeyboardOpen() {

            }

            @Override public void onKeyboardClose() {

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // ViewFlipper.showNext wraps from the last page back to page 0.
                viewFlipper.showNext();
            }
        });

        // The in and out animations share this listener. A flipTo made while isSliding is true is
        // stored and applied when an animation ends.
        Animation.AnimationListener animListener = new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                isSliding = true;
            }

            @Override public void onAnimationEnd(Animation animation) {
                isSliding = false;
                if (rememberedSlide) {
                    viewFlipper.setDisplayedChild(rememberSlide);
                    rememberedSlide = false;
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        };

        viewFlipper.setInAnimation(ViewUtils.slideIn(getContext()));
        viewFlipper.setOutAnimation(ViewUtils.slideOut(getContext()));

        viewFlipper.getInAnimation().setAnimationListener(animListener);
        viewFlipper.getOutAnimation().setAnimationListener(animListener);

        timePickerNewMessage.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Rebuilds cal from the new picker values before formatting, so the tile shows the
                // same time that would be sent.
                updateCalendarTime();

                DateFormat frmTime = SimpleDateFormat.getTimeInstance(java.text.DateFormat.SHORT, getResources().getConfiguration().locale);
                String time = frmTime.format(cal.getTime());
                tvNutcaseTime.setText(time);
            }
        });

        GeneralUtils.createFancyTitleView(this, R.string.new_message);
    }

    /**
     * Runs after the send button's delay. It checks the choices again and sends one Command
     * addressed to sendToGroupId instead of a receiver list.
     */
    private void sendMessageToGroup(Button btnSend) {
        if (checkAllChosen()) {
            User user = GlobalObjects.getUser(this);
            updateCalendarTime();
            if (user != null) {

                // The Command takes its time in seconds. For example, 1700000000123 ms becomes
                // 1700000000 after the integer division.
                Command command = new Command(user.getId(), this.sendToGroupId, this.emojiEdCommandText.getText().toString(), selectedSound, cal.getTimeInMillis()/1000, Command.STATUS_NOT_SENT,noTimePicked ? 1 : 0);

                // If the chosen time lies in the past, the current time is used instead.
                if (command.getTimeConvertedFromSecondsToMillis() < System.currentTimeMillis()) {
                    command.setTimeConvertFromMillisToSeconds(System.currentTimeMillis());
                }

                NewMessageActivityHelper.addFeaturesToCommand(command, switchFeatureHardToGet, switchFeatureEarthquake, switchFeatureIncognito, switchFeatureWhatWasThat);

                DialogSentCommand sentMessageDialog = new DialogSentCommand(getContext());
                sentMessageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                command.sendToServerGroup(getContext(), sendToGroupId, sentMessageDialog, btnSend);
            }
        }
    }

    /**
     * Collects the ids of arSendToContacts into a JSONArray for Command.sendToServer. The
     * Command's group argument is -1 here.
     */
    private void sendMessage(Button btnSend) {
        User user = GlobalObjects.getUser(this);
        updateCalendarTime();
        if (user != null) {

            ArrayList<Integer> alReceiver = new ArrayList<>();
            JSONArray jsonReceivers = new JSONArray();
            for (Contact con : this.arSendToContacts) {
                alReceiver.add(con.getId());
                jsonReceivers.put(con.getId());
            }

            Command command = new Command(user.getId(), -1, emojiEdCommandText.getText().toString(), selectedSound, cal.getTimeInMillis()/1000, Command.STATUS_NOT_SENT,noTimePicked ? 1 : 0);

            // If the chosen time lies in the past, the current time is used instead.
            if (command.getTimeConvertedFromSecondsToMillis() < System.currentTimeMillis()) {
                command.setTimeConvertFromMillisToSeconds(System.currentTimeMillis());
            }

            NewMessageActivityHelper.addFeaturesToCommand(command, switchFeatureHardToGet, switchFeatureEarthquake, switchFeatureIncognito, switchFeatureWhatWasThat);

            DialogSentCommand sentMessageDialog = new DialogSentCommand(getContext());
            sentMessageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            command.sendToServer(this, jsonReceivers, sentMessageDialog, btnSend);
        }
    }

    /**
     * This method sets up the calendar that we use for calculating a message's time and date.
     * You need to call this everytime when you want to use cal.
     */
    private void updateCalendarTime() {
        // Starts from the current moment so the date is today. Setting SECOND to 0 leaves the
        // current milliseconds in place; the division by 1000 at send time drops them.
        this.cal.setTimeInMillis(System.currentTimeMillis());
        this.cal.set(Calendar.HOUR_OF_DAY, timePickerNewMessage.getCurrentHour());
        this.cal.set(Calendar.MINUTE, timePickerNewMessage.getCurrentMinute());
        this.cal.set(Calendar.SECOND, 0);

        // Example: at 22:15 with 07:30 picked, tab 0 gives 07:30 today, which lies in the past and
        // is sent as now, while tab 1 adds DAY_IN_MILLIS for 07:30 tomorrow.
        if (viewPagerTime.getCurrentItem() > 0) {
            cal.setTimeInMillis(cal.getTimeInMillis() + DateUtils.DAY_IN_MILLIS); // Add 24 hours (one day) if user wants one day later
        }


    }

    /**
     * lastSlide is recorded even when the switch is deferred. During an animation only the first
     * request is stored and later ones are dropped until the animation ends. The method returns
     * true in every case.
     */
    private boolean flipTo(int i) {

        this.lastSlide = this.viewFlipper.getDisplayedChild(); // Remember last slide to be able to go back one slide

        if (!isSliding) {
            this.viewFlipper.setDisplayedChild(i);
        } else {
            if (!rememberedSlide) {
                rememberSlide = i;
                rememberedSlide = true;
            }     // Memorize slide so it can be displayed after animations have finished
        }
        return true;
    }

    /**
     * Events are matched on the exact runtime class, so a subclass of Sound or Group falls through
     * every branch; a Calendar, whose class is abstract, is matched with instanceof. Integer events
     * are matched against PURCHASE and ANOTHER_MESSAGE.
     */
    @Override public void onEventRaised(Object arguments) {

        // Stores the sound's name for sending and updates the sound tile.
        if (arguments.getClass().equals(Sound.class)) {
            Sound sound = (Sound) arguments;
            selectedSound = sound.getName();
            applySound(sound);
        } else if (arguments.getClass().equals(ContactWithView.class)) {
            Contact curCon = ((ContactWithView) arguments).contact;
            View view = ((ContactWithView) arguments).view;
            boolean added = ((ContactWithView) arguments).selected;
            applyContact(curCon, view, added);
        } else if (arguments.getClass().equals(Group.class)) {
            Group curGroup = (Group) arguments;
            applyGroup(curGroup);
        } else if (arguments instanceof Calendar) {
            // The Calendar's own value is not read; applyTime works from this activity's cal.
            applyTime();
        } else if (arguments.getClass().equals(Integer.class)) {
            int argument = (Integer) arguments;

            // Rebuilds the sound tabs with fresh category data and reopens the tab index that was
            // showing before.
            if (argument == PURCHASE) {

                // Reinitialize sound category's
                ArrayList<SoundCategory> soundCategories = SoundCategory.getAllSoundCategories(this);

                SoundCategory[] sounds = new SoundCategory[soundCategories.size() + 1];
                sounds[0] = SoundCategory.getRecentSounds(this);
                for (int i = 1; i <= soundCategories.size(); i++) {
                    sounds[i] = soundCategories.get(i - 1);
                }

                int currentItem = this.soundsTab.getCurrentPosition();
                this.soundsTab = new ViewPagerSlidingTabSounds(this, sounds, (RelativeLayout) findViewById(R.id.reLaNewMessageSounds));
                this.soundsTab.createViewPagerSlidingTab();

                this.soundsTab.getViewPager().setCurrentItem(currentItem);
            } else if (argument == ANOTHER_MESSAGE) {
                // The earlier choices stay as they were; this only re-evaluates the send button
                // and turns all four feature switches off.
                checkAllChosen();

                /*
                    Reset all feature switches for another message
                 */
                switchFeatureEarthquake.setChecked(false);
                switchFeatureHardToGet.setChecked(false);
                switchFeatureIncognito.setChecked(false);
                switchFeatureWhatWasThat.setChecked(false);
            }
        }
    }

    /**
     * The fade-in and the test-play button run only on the first sound choice; later choices only
     * swap the image.
     */
    private void applySound(Sound sound) {
        this.imgSound.setImageDrawable(sound.getImage(getContext()));

        if (!this.soundChosen) {
            ViewUtils.softFadeIn(this, this.nutCaseSound);
        }
        nutCaseSound.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_nutcase_blue_active));
        ViewUtils.makeAppear(this, this.imgSound);
        if (!this.soundChosen) {
            this.btnTestPlaySound.setVisibility(View.VISIBLE);
            ViewUtils.makeAppear(getContext(), this.btnTestPlaySound);
        }

        soundChosen = true;

        // The placeholder number of the sound tile is hidden once a sound is chosen.
        if (findViewById(R.id.tvSoundNumber).getVisibility() == View.VISIBLE) {
            findViewById(R.id.tvSoundNumber).setVisibility(View.GONE);
        }

        checkAllChosen();
    }

    /**
     * The first call shows the "now" text. Later calls format cal in the device locale's short
     * time style, so cal should be current before a later call.
     */
    private void applyTime() {

        nutCaseTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_nutcase_amber_active));

        if (!timeChosen) {
            this.tvNutcaseTime.setText(getResources().getString(R.string.now));
            ViewUtils.softFadeIn(this, this.nutCaseTime);
        } else {
            DateFormat frmTime = SimpleDateFormat.getTimeInstance(java.text.DateFormat.SHORT, getResources().getConfiguration().locale);
            String time = frmTime.format(cal.getTime());
            this.tvNutcaseTime.setText(time);
        }

        timeChosen = true;

        if (findViewById(R.id.tvTimeNumber).getVisibility() == View.VISIBLE) {
            findViewById(R.id.tvTimeNumber).setVisibility(View.GONE);
        }

        checkAllChosen();
    }

    /**
     * Choosing a single contact clears any group selection. The helper returns the new value of
     * contactsChosen, which then decides the send button.
     */
    private void applyContact(Contact contact, View view, boolean add) {

        sendToGroup = false;
        sendToGroupId = -1;
        contactsChosen = NewMessageActivityHelper.applyContact(this.getContext(), contact, view, this.arSendToContacts, this.nutCaseRecipients, this.contactsChosen, this.contactsTab, add);
        checkAllChosen();
    }

    /**
     * Choosing a group works as a toggle. Choosing group 7 while sendToGroupId is -1 selects it;
     * choosing 7 again clears it; choosing another group replaces 7.
     */
    private void applyGroup(Group group) {

        sendToGroup = true;
        if (group.getId() != this.sendToGroupId) { // Ok this group is chosen

            // Reset non group contacts
            this.arSendToContacts = new ArrayList<>();

            this.sendToGroupId = group.getId();
            this.contactsChosen = true;

            this.nutCaseRecipients.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_nutcase_green_active));
            this.nutCaseRecipients.removeAllViews();

            ViewUtils.softFadeIn(this, this.nutCaseRecipients);

            // Set up layout of the nutcase to display group chosen
            NewMessageActivityHelper.applyGroupLayout(getContext(), this.nutCaseRecipients, group);
        } else { // Ok this group is already chosen so it needs to get unchoosen
            this.sendToGroupId = -1;
            this.sendToGroup = false;
            this.contactsChosen = false;

            ViewUtils.softFadeIn(this, this.nutCaseRecipients);

            this.nutCaseRecipients.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_nutcase_inactive));
            this.nutCaseRecipients.removeAllViews();
        }
        checkAllChosen();

        // reapply the group that is hold in the contacts tab so it can be updated properly in the contact tab
        ((ViewPagerContactsAdapter) this.contactsTab.getViewPager().getAdapter()).changeGroup(group, this.contactsChosen);
    }

    /**
     * Returns true only when sound, time and recipients are all chosen. setAlpha is only called
     * from Honeycomb on, the API level that added it.
     */
    private boolean checkAllChosen() {
        boolean allChosen = false;
        if (soundChosen && timeChosen && contactsChosen) {
            btnSend.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                btnSend.setAlpha(1f);
            }
            allChosen = true;

            ViewUtils.makeAppear(getContext(), this.btnSend);
            ViewUtils.keepMoving(getContext(), this.btnSend);
        } else {
            btnSend.clearAnimation();
            btnSend.setEnabled(false);
        }
        return allChosen;
    }

    @Override public void onBackPressed() {
        if (this.goBackOneStep) {
            flipTo(this.lastSlide);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the activity so the anonymous listeners above can pass it where a Context is needed.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Saves the chosen recipients, sound and time.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        // Contacts are saved as ids only; onRestoreInstanceState looks each id up again in the
        // global contact list.
        ArrayList<Integer> alIdContacts = new ArrayList<>();
        for (Contact con : arSendToContacts) {
            alIdContacts.add(con.getId());
        }

        outState.putIntegerArrayList("alIdContacts", alIdContacts);
        outState.putString("selectedSound", selectedSound);
        outState.putInt("sendToGroupId", sendToGroupId);
        outState.putBoolean("timeChosen", timeChosen);
        // cal is saved even when no time was chosen, but restore reads it only when timeChosen is
        // true.
        outState.putLong("cal", this.cal.getTimeInMillis());

        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the state saved in onSaveInstanceState.
     */
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so contactsTab, cal and the tiles already exist.
        super.onRestoreInstanceState(savedInstanceState);

        this.globalSavedInstanceState = savedInstanceState;

        if (globalSavedInstanceState != null) {
            // Retrieving arSendToContacts
            if (globalSavedInstanceState.getIntegerArrayList("alIdContacts") != null) {
                ArrayList<Integer> alIdContacts = globalSavedInstanceState.getIntegerArrayList("alIdContacts");
                this.arSendToContacts = new ArrayList<>();
                for (Integer contactId : alIdContacts) {
                    // Let's add the contact
                    Contact restoredContact = Contact.getContactById(getContext(), contactId, GlobalObjects.getContactList(getContext()));
                    this.arSendToContacts.add(restoredContact);

                    // Each restored id is also marked in the contacts tab.
                    contactsTab.chooseContact(contactId);
                }
                // Recipients count as chosen only when at least one contact was restored.
                this.contactsChosen = !this.arSendToContacts.isEmpty();
            }

            // Retrieving sendToGroupId
            if (savedInstanceState.getInt("sendToGroupId") != -1) {
                this.sendToGroupId = savedInstanceState.getInt("sendToGroupId");
                this.sendToGroup = true;
                this.contactsChosen = true;
                contactsTab.chooseGroup(this.sendToGroupId);
                this.nutCaseRecipients.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_nutcase_green_active));
                this.nutCaseRecipients.removeAllViews();

                ViewUtils.softFadeIn(this, this.nutCaseRecipients);

                // Set up layout of the nutcase to display group chosen
                NewMessageActivityHelper.applyGroupLayout(getContext(), this.nutCaseRecipients, Group.getGroupById(getContext(), this.sendToGroupId));
            }

            // Retrieving selectedSound

            if (savedInstanceState.getString("selectedSound") != null) {
                this.selectedSound = savedInstanceState.getString("selectedSound");
                // An empty sound name is skipped, so it is never looked up.
                if (selectedSound.length() > 0) {
                    Sound sound = Sound.getSoundFromString(getContext(), selectedSound);
                    applySound(sound);
                }
            }

            // Retrieving timeChosen and time

            if (savedInstanceState.getBoolean("timeChosen") == true) {
                // timeChosen is set before applyTime, so applyTime shows the restored time rather
                // than "now".
                timeChosen = savedInstanceState.getBoolean("timeChosen");
                // A saved value of 0 leaves cal as it is and skips applyTime.
                if (savedInstanceState.getLong("cal") != 0) { // If time was chosen there is a Calendar saved that needs to be retrieved
                    this.cal.setTimeInMillis(savedInstanceState.getLong("cal"));
                    applyTime();
                }
            }
        }

    }

}
