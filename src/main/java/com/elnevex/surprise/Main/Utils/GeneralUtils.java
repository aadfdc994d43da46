/*
 * Static Android helpers that convert units and times, read and temporarily raise the music
 * volume, build an emoji picker, search string lists, fire share and browser intents, validate
 * input, copy streams, set an action bar title and turn drawables into bitmaps. The methods share
 * no mutable state, only the public constants, and most take a Context and fetch a system service
 * on each call. The volume helpers all read the music stream and compare it with that stream's
 * maximum. The link helpers join the base constants around a language code from LanguageUtils.
 * setEmoticons builds its buttons on a worker thread and hands each one to the main thread.
 */
package com.elnevex.surprise.Main.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.Views.FlowLayout;
import com.elnevex.surprise.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GeneralUtils {

    public static final String PREFS_NAME = "AshPreferences";

    /**
     * Levels returned by getVolume, ordered from silent to loudest so callers can compare them
     * numerically.
     */
    public static final int VOLUME_OFF = 0;
    public static final int VOLUME_LOW = 1;
    public static final int VOLUME_MED = 2;
    public static final int VOLUME_MAX = 3;

    /**
     * getLinkToPrivacyPolicy joins this base and path around a two-letter language code, while
     * linkToForgotPassword joins the pair below around the full locale string.
     */
    public final static String linkPrivacyPolicy = "https://www.vendor.example/", linkPrivacyPolicy_2 = "/usd/ppy/app";
    public final static String linkForgotPassword = "https://www.vendor.example/", linkForgotPassword_2 = "/eur/mpl";
    public final static String linkTargetRegister = "https://www.vendor.example/account";
    public final static String linkTargetWinOptimizer = "http://linktarget.vendor.example/linktarget/?product=0093&target=web_crossupgrade&edition=eid=16253";

    /**
     * Scales by the display density, so 32 dp on a density of 2.0 gives 64.0 pixels; the result is
     * a float, and setEmoticons truncates it with a cast.
     */
    public static float getDpSize(Context context, int size){
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,size,r.getDisplayMetrics());
    }

    /**
     * Logistic curve 1/(1+e^-x): an input of 0 gives 0.5, large positive inputs approach 1 and
     * large negative inputs approach 0.
     */
    public static double sigmoid(double x){
        return 1d/(1d + Math.pow(Math.E, -1d * x));
    }

    public static int safeLongToInt(long l) {
        // Clamping before the cast makes out-of-range values saturate instead of wrapping:
        // 3000000000 becomes 2147483647, where a plain cast would give -1294967296.
        return (int) Math.max(Math.min(Integer.MAX_VALUE, l), Integer.MIN_VALUE);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network leaves netInfo null, so the null test returns false instead of
        // throwing; a connection still being set up already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static String convertMilliToDate(long milli) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(milli);
        // The pattern prints weekday, day, month, year and 24-hour time, using the default
        // locale's names and the default time zone.
        return new SimpleDateFormat("EEE dd MMM yyyy HH:mm").format(calendar.getTime());
    }

    public static void linkToWinOptimizer(Context context){
        // ACTION_VIEW on the constant link, so the system picks a handler such as a browser; if no
        // activity can handle it, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(linkTargetWinOptimizer));
        context.startActivity(intent);
    }

    /**
     * Returns an abbreviated relative phrase for the calendar's instant compared with the current
     * time, such as a count of minutes or seconds ahead or ago.
     */
    public static CharSequence getTimeTillNow(Calendar cal){

        CharSequence timespan;
        long utcTimestamp = cal.getTimeInMillis();

        Calendar c = Calendar.getInstance();
        long localNow = c.getTimeInMillis();
        // Positive when the instant lies in the future and negative when it lies in the past.
        long millisToGo = utcTimestamp - localNow;
        // Once the first test holds, millisToGo is positive, so the bracketed test always passes;
        // minute resolution is chosen only for instants at least a minute ahead. For example, 90 s
        // ahead uses minutes, while 30 s ahead or any past instant uses seconds.
        if(millisToGo >= DateUtils.MINUTE_IN_MILLIS && (millisToGo >= 0 || millisToGo <= -DateUtils.MINUTE_IN_MILLIS)) {
            timespan = DateUtils.getRelativeTimeSpanString(utcTimestamp, localNow, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        }else{
            timespan = DateUtils.getRelativeTimeSpanString(utcTimestamp, localNow, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        }
        return timespan;

    }

/**
 * Elapsed milliseconds from the calendar's instant to now: about 2000 for an instant two seconds
 * ago, and negative for future instants.
 */
public static long getMillisTillNow(Calendar cal){

        long utcTimestamp = cal.getTimeInMillis();

        Calendar c = Calendar.getInstance();
        long localNow = c.getTimeInMillis();
        return localNow - utcTimestamp;

        }

        /**
         * Keeps only the hour and minute in the default time zone and drops the date, so two
         * instants on different days can print the same text.
         */
        public static String convertMillisToReadableString(long millis){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        DateFormat frmTime = new SimpleDateFormat("HH:mm");
        return frmTime.format(cal.getTime());
        }

    // checks whether the music stream volume is above zero
    public static  boolean wasPlayedLoudly(Context context){
        // Reads only the music stream; the ring and notification volumes are not consulted.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        return vol > 0;
    }

    // this is to override the volume
    public static  boolean setToLoud(Context context){
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int oldVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Integer division halves the maximum. With a maximum of 15 the target is 7, so a volume
        // of 3 is raised to 7 and a volume of 7 or more is left alone.
        if(oldVolume < maxVolume / 2){
            // Flag 0 changes the volume without showing the system volume UI.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2 , 0);

            // new Handler() binds to the calling thread's Looper, so calling this from a thread
            // without a Looper throws a RuntimeException.
            Handler han = new Handler();
            final Runnable reset = new Runnable() {
                public void run() {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
                }
            };
            // After 5000 ms the volume captured before the raise is restored, overwriting any
            // change the user made in the meantime.
            han.postDelayed(reset, 5000);
        }


        // Returns true whether or not the volume was changed.
        return true;
    }

    public static int getVolume(Context context){
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // check states
        int currentState;
        // Order matters because the branches overlap. With a maximum of 15: 15 is MAX, 8 to 14 is
        // MED (above 15/2 = 7), 1 to 7 is LOW and 0 is OFF.
        if(curVolume == maxVolume){
            currentState = GeneralUtils.VOLUME_MAX;
        }else if(curVolume > maxVolume/2){
            currentState = GeneralUtils.VOLUME_MED;
        }else if(curVolume > 0){
            currentState = GeneralUtils.VOLUME_LOW;
        }else{
            currentState = GeneralUtils.VOLUME_OFF;
        }
        return currentState;
    }

    /**
     * Fills the flow layout with one borderless button per code point in the array; each button
     * inserts its character into the given text field when tapped.
     */
    public static void setEmoticons(final FlowLayout flEmojis, final Context context, final EditText edCommandText){

        // put emoticons into flowlayout; the buttons are added on the main thread
        final Handler han = new Handler(Looper.getMainLooper());
        // The buttons are created here, off the main thread, but each is attached through the
        // main-looper handler, because views in a visible hierarchy may only be changed on the UI
        // thread.
        final Thread thrEmoticons = new Thread(){
            @Override
            public void run() {
                final int[] unicode = {
                        0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B, 0x1F60C, 0x1F60D, 0x1F60F, 0x1F612, 0x1F613, 0x1F614, 0x1F616, 0x1F618, 0x1F61A, 0x1F61C, 0x1F61D, 0x1F61E, 0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F624, 0x1F625, 0x1F628, 0x1F629, 0x1F62A, 0x1F62B, 0x1F62D, 0x1F630, 0x1F631, 0x1F632, 0x1F633, 0x1F635, 0x1F637, 0x1F638, 0x1F639, 0x1F63A, 0x1F63B, 0x1F63C, 0x1F63D, 0x1F63E, 0x1F63F, 0x1F640, 0x1F645, 0x1F646, 0x1F647, 0x1F648, 0x1F649, 0x1F64A, 0x1F64B, 0x1F64C, 0x1F64D, 0x1F64E, 0x1F64F,
                        0x2708, 0x2709, 0x270A, 0x270B, 0x270C, 0x2714, 0x2716, 0x2728, 0x2744, 0x2753, 0x2754, 0x2755, 0x2757, 0x2764,
                        0x1F40C, 0x1F40D, 0x1F40E, 0x1F411, 0x1F412, 0x1F414, 0x1F417, 0x1F418, 0x1F419, 0x1F41A, 0x1F41B, 0x1F41C, 0x1F41D, 0x1F41E, 0x1F41F, 0x1F420, 0x1F421, 0x1F422, 0x1F423, 0x1F424, 0x1F425, 0x1F426, 0x1F427, 0x1F428, 0x1F429,
                        0x1F42B, 0x1F42C, 0x1F42D, 0x1F42E, 0x1F42F, 0x1F430, 0x1F431, 0x1F432, 0x1F433, 0x1F434, 0x1F435, 0x1F436, 0x1F437, 0x1F438, 0x1F439, 0x1F43A, 0x1F43B, 0x1F43C,
                        0x1F400, 0x1F401, 0x1F402, 0x1F403, 0x1F404, 0x1F405, 0x1F406, 0x1F407, 0x1F408, 0x1F40A, 0x1F40B, 0x1F40F, 0x1F410, 0x1F413, 0x1F415, 0x1F416, 0x1F42A,
                        0x1F681, 0x1F682, 0x1F694, 0x1F698, 0x1F69B, 0x1F69C, 0x1F6A1, 0x1F6A3, 0x1F6A6, 0x1F6B4, 0x1F680, 0x1F683, 0x1F684,
                        0x1F68C, 0x1F691, 0x1F692, 0x1F693, 0x1F695, 0x1F697, 0x1F699, 0x1F69A, 0x1F6A2, 0x1F6B2, 0x26FD, 0x231A,
                        0x231B, 0x23F0, 0x1F300, 0x1F308, 0x26C4, 0x26C5, 0x2600, 0x2601, 0x2614, 0x2615, 0x261D, 0x26A0, 0x26FA, 0x1F302, 0x26F5,
                        0x1F307, 0x1F30C, 0x1F30A, 0x1F30F, 0x1F30D, 0x1F30E, 0x26BD, 0x26BE, 0x2B50, 0x1F319, 0x1F31B, 0x1F320,
                        0x1F31E, 0x1F332, 0x1F333, 0x1F34B, 0x1F350, 0x1F334, 0x1F335, 0x1F337, 0x1F338, 0x1F339, 0x1F33A, 0x1F33B,
                        0x1F33C, 0x1F33D, 0x1F33E, 0x1F33F, 0x1F340, 0x1F341, 0x1F342, 0x1F343, 0x1F344, 0x1F345, 0x1F346, 0x1F347,
                        0x1F348, 0x1F349, 0x1F34A, 0x1F34C, 0x1F34D, 0x1F34E, 0x1F34F, 0x1F351, 0x1F352, 0x1F353, 0x1F354, 0x1F355,
                        0x1F35A, 0x1F35B, 0x1F35C, 0x1F35D, 0x1F35E, 0x1F35F, 0x1F360, 0x1F361, 0x1F363, 0x1F364, 0x1F365, 0x1F366,
                        0x1F367, 0x1F368, 0x1F369, 0x1F36A, 0x1F36B, 0x1F36C, 0x1F36D, 0x1F36E, 0x1F370, 0x1F371, 0x1F372, 0x1F373,
                        0x1F374, 0x1F375, 0x1F376, 0x1F377, 0x1F378, 0x1F379, 0x1F37A, 0x1F37B, 0x1F6C1, 0x1F380, 0x1F381, 0x1F382,
                        0x1F383, 0x1F384, 0x1F385, 0x1F386, 0x1F387, 0x1F388, 0x1F389, 0x1F38A, 0x1F38B, 0x1F38E, 0x1F38F, 0x1F391,
                        0x1F392, 0x1F393, 0x1F3A2, 0x1F3A3, 0x1F3A4, 0x1F3A5, 0x1F3A7, 0x1F3A8, 0x1F3A9, 0x1F3AA, 0x1F3AB, 0x1F3AC,
                        0x1F3AD, 0x1F3AE, 0x1F3AF, 0x1F3B0, 0x1F3B1, 0x1F3B2, 0x1F3B3, 0x1F3B5, 0x1F3B6, 0x1F3B7, 0x1F3B8, 0x1F3B9,
                        0x1F3BA, 0x1F3BB, 0x1F3BC, 0x1F3BE, 0x1F3BF, 0x1F3C0, 0x1F3C1, 0x1F3C2, 0x1F3C3, 0x1F3C4, 0x1F3C6, 0x1F3C8,
                        0x1F3CA, 0x1F3E0, 0x1F3E1, 0x1F3E2, 0x1F3E3, 0x1F3E5, 0x1F3E6, 0x1F3E8, 0x1F43E, 0x1F440, 0x1F442, 0x1F443,
                        0x1F444, 0x1F445, 0x1F446, 0x1F447, 0x1F448, 0x1F449, 0x1F44A, 0x1F44B, 0x1F44C, 0x1F44D, 0x1F44E, 0x1F44F,
                        0x1F450, 0x1F451, 0x1F466, 0x1F467, 0x1F468, 0x1F469, 0x1F46C, 0x1F46D, 0x1F46B, 0x1F46E, 0x1F46F, 0x1F470,
                        0x1F471, 0x1F472, 0x1F473, 0x1F474, 0x1F475, 0x1F476, 0x1F477, 0x1F478, 0x1F479, 0x1F47A, 0x1F47B, 0x1F47C,
                        0x1F47D, 0x1F47E, 0x1F47F, 0x1F480, 0x1F481, 0x1F482, 0x1F483, 0x1F484, 0x1F485, 0x1F489, 0x1F48A, 0x1F48B,
                        0x1F48C, 0x1F48D, 0x1F48E, 0x1F490, 0x1F493, 0x1F494, 0x1F495, 0x1F496, 0x1F497, 0x1F498, 0x1F499, 0x1F49A,
                        0x1F49B, 0x1F49C, 0x1F49D, 0x1F49E, 0x1F4A1, 0x1F4A2, 0x1F4A3, 0x1F4A4, 0x1F4A5, 0x1F4A6, 0x1F4A7, 0x1F4A8,
                        0x1F4A9, 0x1F4AA, 0x1F4AB, 0x1F4AC, 0x1F4AF, 0x1F4B0, 0x1F4AD, 0x1F4BA, 0x1F4BB, 0x1F4BC, 0x1F4BE, 0x1F4BF,
                        0x1F4C5, 0x1F4C8, 0x1F4C9, 0x1F4CA, 0x1F4CB, 0x1F4CC, 0x1F4CE, 0x1F4CF, 0x1F4D0, 0x1F4D2, 0x1F4D4, 0x1F4D5,
                        0x1F4D6, 0x1F4D7, 0x1F4D8, 0x1F4D9, 0x1F4DA, 0x1F4DD, 0x1F4DE, 0x1F4DF, 0x1F4E1, 0x1F4E2, 0x1F4E3, 0x1F4E6,
                        0x1F4E7, 0x1F4E8, 0x1F4EA, 0x1F4EB, 0x1F4F0, 0x1F4F1, 0x1F4F7, 0x1F4F9, 0x1F4FA, 0x1F4FB, 0x1F50A, 0x1F50B,
                        0x1F50D, 0x1F525, 0x1F526, 0x1F527, 0x1F528, 0x1F529, 0x1F52A, 0x1F52B, 0x1F52E, 0x1F52D, 0x1F52C
                };
                String allEmojis = "";
                // 32 dp converted to pixels and truncated, used as each button's width.
                final int width = (int)GeneralUtils.getDpSize(context, 32);
                for (int i=0; i < unicode.length; i++) {
                    allEmojis = allEmojis + getEmojiByUnicode(unicode[i]);
                    // The borderless button style removes the button background so only the
                    // character shows.
                    final Button imgBtn = new Button(context, null, android.R.attr.borderlessButtonStyle);
                    imgBtn.setText(getEmojiByUnicode(unicode[i]));
                    // setTextSize with one argument uses scaled pixels, so the characters follow
                    // the user's font size setting.
                    imgBtn.setTextSize(20);
                    imgBtn.setWidth(width);
                    imgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // fadeIn runs on the tapped view as visual feedback before the insert.
                            ViewUtils.fadeIn(context, v);
                            Editable text = edCommandText.getText();
                            // Inserts at the end of the current selection, so any selected text
                            // stays and the character goes after it.
                            text.insert(edCommandText.getSelectionEnd(), imgBtn.getText());
                            // setText moves the cursor, so the position after the insert is read
                            // first and restored on the next lines.
                            int pos = edCommandText.getSelectionEnd();
                            edCommandText.setText(text);
                            edCommandText.setSelection(pos);
                        }
                    });
                    // Every post goes through the same handler queue, which runs them first in
                    // first out, so buttons appear in array order.
                    han.post(new Runnable() {
                        @Override
                        public void run() {
                            flEmojis.addView(imgBtn);
                        }
                    });
                }
            }
        };
        thrEmoticons.start();
    }

    public static String getEmojiByUnicode(int unicode){
        // Code points above 0xFFFF become a two-char surrogate pair, and code points in the basic
        // plane become one char; an invalid code point makes toChars throw
        // IllegalArgumentException.
        return new String(Character.toChars(unicode));
    }

    /**
     * Matches substrings, not whole entries: ["hello"] with "ell" returns true. An empty list
     * returns false, an empty search string matches any list with at least one element, and a null
     * element throws NullPointerException.
     */
    public static boolean arrayListContainsString(ArrayList<String> alStrings, String string){
        for (int i = 0; i < alStrings.size(); i++){
            if(alStrings.get(i).contains(string)){
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first exact match and returns at once, so later duplicates stay and the
     * loop never runs on shifted indices; returns false if nothing matched.
     */
    public static boolean removeStringFromArray(ArrayList<String> alStrings, String string){
        for (int i = 0; i < alStrings.size(); i++){
            if(alStrings.get(i).equals(string)){
                alStrings.remove(i);
                return true;
            }
        }
        return false;
    }

    public static void recommend(Context context){
        // Plain-text share that lets the user pick any app accepting ACTION_SEND; the body holds
        // the store link, a nickname label and the current user's nickname.
        Intent intentRecommend = new Intent(Intent.ACTION_SEND);
        intentRecommend.setType("text/plain");
        intentRecommend.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.try_this_subject));
        // If GlobalObjects.getUser returns null, the getNickname call throws NullPointerException
        // before any intent starts.
        intentRecommend.putExtra(Intent.EXTRA_TEXT, "\n" + context.getResources().getString(R.string.try_this_text) +
                "\n\nAndroid\n" + "https://play.google.com/store/apps/details?id=com.example.surprise" +
                "\n\n\n\niOS\n" + context.getString(R.string.nickname) + "\n" + GlobalObjects.getUser(context).getNickname() +
                "\n#SurpriseMe");
        context.startActivity(intentRecommend);
    }

    public static void shareApp(Activity activity){
        // Same kind of message as recommend, but startChooser always shows a chooser titled with
        // the share string instead of starting a default handler.
        ShareCompat.IntentBuilder.from(activity)
                .setText(activity.getResources().getString(R.string.try_this_text) + "\n\nAndroid\n" + "https://play.google.com/store/apps/details?id=com.example.surprise" +
                        "\n\niOS\n" + "https://itunes.apple.com/app/surprise-me/id0000000000\n" + "\n" + GlobalObjects.getUser(activity).getNickname() +
                        "\n#SurpriseMe")
                .setType("text/plain")
                .setChooserTitle(activity.getString(R.string.share))
                .startChooser();
    }

    public static void recommendContact(Context context, String strEmail){
        String sBrowserUri = "https://play.google.com/store/apps/details?id=com.example.surprise";
        Intent intentRecommend = new Intent(Intent.ACTION_SEND);
        intentRecommend.setType("text/plain");
        intentRecommend.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        // The contact's address goes into the message body only and is not set as a recipient, so
        // the user still fills in the target in the chosen app.
        intentRecommend.putExtra(Intent.EXTRA_TEXT,
                context.getResources().getString(R.string.recommend_contact) + "\n" + strEmail + "\n\n - " + GlobalObjects.getUser(context).getNickname()
                        + "\n" + sBrowserUri + "\n\n");
        context.startActivity(intentRecommend);
    }

    public static boolean isLoud(Context context){

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

         // Threshold is a quarter of the maximum, using integer division. With a maximum of 15 the
         // threshold is 3, so volumes of 3 or more count as loud; a maximum below 4 gives a
         // threshold of 0, so this always returns true.
         return currentVolume >= maxVolume / 4;
    }

    public static boolean isAppInForeground(Context context) {
        // From Lollipop on, the process's own importance is read instead of the task list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);
            // A foreground or visible importance skips this block and reaches the final return
            // true. For any other importance, the result depends on whether the keyguard is
            // restricting input, so a locked screen counts as foreground.
            if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                return km.inKeyguardRestrictedInputMode();
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks only for the top task; an empty list would make get(0) throw
            // IndexOutOfBoundsException.
            ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
            String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
            // Compares package names ignoring case, so only this app's own package on top counts
            // as foreground.
            return foregroundTaskPackageName.toLowerCase().equals(context.getPackageName().toLowerCase());
        }
        return true;
    }

    /**
     * @return true if first app start
     */
    public static boolean isFirstStart(Context context){
        // Needs a user with fewer than one point and the preferences flag; a null user
        // short-circuits to false without reading preferences.
        return (GlobalObjects.getUser(context) != null && GlobalObjects.getUser(context).getPoints() < 1) && SharedPrefsUtils.isFirstStart(context);
    }

    public static void hideKeyboard(Context context, View currentFocus){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(currentFocus == null){
            // A fresh detached view stands in when nothing has focus, so the call below gets a
            // window token instead of throwing on null.
            currentFocus = new View(context);
        }
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public static boolean isValidEmailAddress(String sEmailSurprise) {
        return (sEmailSurprise.length() > 4) && sEmailSurprise.contains("@") && sEmailSurprise.contains(".");
    }

    public static boolean isValidPassword(String password){
        // Needs at least eight characters and at least one ASCII digit: "password1" passes and
        // "password" fails.
        return password.length() >= 8 && (password.contains("0") || password.contains("1") || password.contains("2") || password.contains("3") || password.contains("4") || password.contains("5") || password.contains("6") || password.contains("7") || password.contains("8") || password.contains("9"));
    }

    public static String getLinkToPrivacyPolicy(){
        // base + two-letter language + path
        return linkPrivacyPolicy + LanguageUtils.getLocale().substring(0, 2) + linkPrivacyPolicy_2;
    }

    public static void linkToPrivacyPolicy(Context context){
        String url = GeneralUtils.getLinkToPrivacyPolicy();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void linkToRegister(Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(linkTargetRegister));
        context.startActivity(intent);
    }

    public static void linkToForgotPassword(Context context){
        String locale = LanguageUtils.getLocale();

        // Unlike the privacy link, the whole locale string is inserted without trimming it to the
        // language.
        String url = linkForgotPassword + locale + linkForgotPassword_2;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
     * caller stays responsible for both.
     */
    public static void CopyStream(InputStream is, OutputStream os) {

        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            while (true) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1) {
                    break;
                }
                // Writes only count bytes, because the last read may fill the buffer only partly.
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces the action bar title with a custom layout and sets its title text view to the given
     * string resource; the activity must have a support action bar, or the first call on actionBar
     * throws NullPointerException.
     */
    public static void createFancyTitleView(AppCompatActivity activity, int resId){
        // custom title view in the actionbar
        ActionBar actionBar = activity.getSupportActionBar();
        // custom view layout
        actionBar.setCustomView(R.layout.titleview);
        // The default title is hidden so that only the custom view's text shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(resId);
    }

    public static void linkToPlayStore(Context context, String packageId){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = "details?id=" + packageId;
        // Tries the store app's market scheme first.
        intent.setData(Uri.parse("market://" + url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // If no app handles the market scheme, the same details path is opened as a web link;
            // this second start can still throw.
            intent.setData(Uri.parse("https://play.google.com/store/apps/" + url));
            context.startActivity(intent);
        }
    }

    /**
     * Returns a bitmap from the given drawable
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bmp;

        // A BitmapDrawable already holds a bitmap, so that bitmap is returned directly without
        // drawing.
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable)drawable).getBitmap();
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size, such as a plain color, report -1, and
            // createBitmap rejects sizes below 1, so each dimension is raised to at least 1 and
            // such a drawable becomes a 1x1 pixel.
            if (intrinsicWidth <= 0) {
                intrinsicWidth = 1;
            }
            int intrinsicHeight = drawable.getIntrinsicHeight();
            if (intrinsicHeight <= 0) {
                intrinsicHeight = 1;
            }

            bmp = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bmp);

            // Sets the drawable's bounds to the whole canvas so it fills the bitmap; this also
            // changes the bounds of the drawable passed in.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bmp;

    }
}
