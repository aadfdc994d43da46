/*
 * Shows a 24-hour time picker dialog and writes the chosen time into a Calendar supplied through
 * setCal. It updates two text views and raises the ISoundSelectListener.SoundSelectedDispatcher
 * event with that Calendar. setCal must run before the dialog is shown, both for the picker to
 * start from that time and for onTimeSet to update anything.
 */
package com.elnevex.surprise.Main.Views;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnevex.surprise.Main.Activity.NewMessage.ISoundSelectListener;
import com.elnevex.surprise.Main.Utils.GeneralUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    private Calendar cal;
    private TextView tvDisplayedTime, tvDisplayedTimeCalculated;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the given calendar, otherwise the current time, as the default values for the picker
        Calendar c = Calendar.getInstance();
        // The dialog starts from cal's hour and minute when it is set, otherwise from the current
        // time.
        if (cal != null) {
            c = cal;
        }
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Do something with the time chosen by the user
        if (cal != null && tvDisplayedTime != null) {
            // The caller's Calendar is changed in place; picking 14:05 sets hour 14, minute 5 and
            // second 0 and keeps its date.
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);

            // Short date and time style in the configuration locale; the second view gets
            // GeneralUtils.getTimeTillNow for the same Calendar.
            DateFormat frmTime = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, getResources().getConfiguration().locale);
            String time = frmTime.format(cal.getTime());
            CharSequence timespan = GeneralUtils.getTimeTillNow(this.cal);

            tvDisplayedTime.setText(time);
            tvDisplayedTimeCalculated.setText(timespan);
        }
        // Raised on every pick, even when cal is null and nothing above ran.
        ISoundSelectListener.SoundSelectedDispatcher.raiseEvent(cal);
    }

    /**
     * Stores references, not copies, so later picks write into the caller's Calendar and views.
     */
    public void setCal(Calendar cal, TextView tvDisplayedTime, TextView tvDisplayedTimeCalculated) {
        this.cal = cal;
        this.tvDisplayedTime = tvDisplayedTime;
        this.tvDisplayedTimeCalculated = tvDisplayedTimeCalculated;
    }
}
