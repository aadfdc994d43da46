package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.R;

import java.util.Locale;

/**
 * Dialog to set the time window in which the good-night feature mutes incoming sounds
 */
public class DialogSetMuteTime extends Dialog {

    private Context context;
    private Button btnChangeThis;

    //Interface
    private TimePicker timePickerFrom;
    private TimePicker timePickerUntil;

    public DialogSetMuteTime(@NonNull Context context) {
        super(context);
        this.context = context;
        setUp();
    }

    /**
     * The button that shows the mute time; it gets the new "from - until" text on OK.
     */
    public void setChangeThisButton(Button btnChangeThis) {
        this.btnChangeThis = btnChangeThis;
    }

    private void setUp() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_set_mute_time);

        String[] arrayName = context.getResources().getStringArray(R.array.feature_titles);
        ((TextView) findViewById(R.id.tvMuteTimeTitle)).setText(arrayName[AppFeature.GOOD_NIGHT]);

        timePickerFrom = (TimePicker) findViewById(R.id.timePickerMuteFrom);
        timePickerUntil = (TimePicker) findViewById(R.id.timePickerMuteUntil);
        // The times are kept as "H:mm", which AppFeature.isActive reads, so the pickers show 24 hours.
        timePickerFrom.setIs24HourView(true);
        timePickerUntil.setIs24HourView(true);

        // Opens at the saved window, or at 22:00 - 7:00 while none is saved.
        setPicker(timePickerFrom, SharedPrefsUtils.getMuteTime(context, SharedPrefsUtils.PREF_MUTE_TIME_FROM), 22);
        setPicker(timePickerUntil, SharedPrefsUtils.getMuteTime(context, SharedPrefsUtils.PREF_MUTE_TIME_UNTIL), 7);

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String from = getTime(timePickerFrom);
                String until = getTime(timePickerUntil);

                SharedPrefsUtils.setMuteTime(context, SharedPrefsUtils.PREF_MUTE_TIME_FROM, from);
                SharedPrefsUtils.setMuteTime(context, SharedPrefsUtils.PREF_MUTE_TIME_UNTIL, until);

                if (btnChangeThis != null) {
                    btnChangeThis.setText(from + " - " + until);
                }
                dismiss();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Sets the picker to a saved "H:mm" time, or to defaultHour:00 when the text is no such time.
     */
    private void setPicker(TimePicker picker, String time, int defaultHour) {
        int hour = defaultHour;
        int minute = 0;
        if (time != null && time.length() > 2 && time.contains(":")) {
            hour = Integer.parseInt(time.substring(0, time.indexOf(':')));
            minute = Integer.parseInt(time.substring(time.indexOf(':') + 1));
        }
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    /**
     * For example 7:05 or 22:30.
     */
    private String getTime(TimePicker picker) {
        return String.format(Locale.US, "%d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
    }
}
