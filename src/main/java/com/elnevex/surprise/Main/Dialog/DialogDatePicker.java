/*
 * Lets the user pick a birthday, seeded from a shared Calendar. The choice is written back only
 * when the dialog stops, through onStop. At that point the Calendar, the User's birthday string
 * and the caller's button label are all updated. So closing the dialog by any route commits
 * whatever date the picker shows.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog to pick a date
 */
public class DialogDatePicker extends Dialog{

    private Context context;
    /**
     * Shared with the caller and changed in place in onStop, so the caller sees the picked date
     * afterward.
     */
    private Calendar cal;
    private Button btnChooseBirthday;
    private User user;

    //Interface
    private DatePicker picker;
    private Button btnClose;

    public DialogDatePicker(Context context, Calendar cal, Button btnChooseBirthday, User user) {
        super(context);
        this.context = context;
        this.cal = cal;
        this.btnChooseBirthday = btnChooseBirthday;
        this.user = user;

        setUp();
    }

    /**
     * Shows dialog when a user wants to set his birthday
     */
    private void setUp(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.calendar_main);

        picker = (DatePicker) findViewById(R.id.datePicker);
        btnClose = (Button) findViewById(R.id.btnClose);

        // No change listener is set; the picker's values are read only once, in onStop. Calendar
        // and DatePicker both count months from 0, so no conversion is needed.
        picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getThis().dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs on every stop, including after the Close button and a back-press dismissal, so the
        // shown date is always committed.
        cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());

        // Fixed locale for the stored value: 5 March 2001 becomes "05-03-2001" whatever the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // The button label, unlike the stored value, uses the device's default date style and
        // locale.
        DateFormat dFormat = SimpleDateFormat.getDateInstance();

        String newBirthday = format.format(cal.getTime());

        user.setBirthday(newBirthday);
        btnChooseBirthday.setText(dFormat.format(cal.getTime()));
    }

    //========================================GETTER=======================================

    private Dialog getThis(){
        return this;
    }
}
