/*
 * Tells a user whose account is not yet activated by e-mail how many days remain before deletion.
 * It lets them resend the activation mail or close the dialog. The constructor stores the context
 * and builds the whole dialog at once. The days count and the address are read from the locally
 * stored user.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.R;

/**
 * Dialog which is shown when a users account is not activated with an e-mail.
 */
public class DialogAccountInactive extends Dialog{
    /**
     * Used for string lookups, toasts and the user lookup, both while the dialog is built and
     * later in click handlers.
     */
    Context context;

    public DialogAccountInactive(@NonNull Context context) {
        super(context);
        this.context = context;
        setUpDialog();
    }

    /**
     * Sets up the texts, the resend button and the close button which dismisses the dialog
     */
    public void setUpDialog(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_inactive_account);

        TextView tvInactive = findViewById(R.id.tvInactive);
        String inactiveText = tvInactive.getText().toString();

        // The layout text carries a %d placeholder that is replaced by plain string substitution;
        // for example "deleted in %d days" with 7 days left becomes "deleted in 7 days". Text
        // without the placeholder is left as it is.
        if (inactiveText.contains("%d")){
            inactiveText = inactiveText.replace("%d", "" + GlobalObjects.getUser(context).getDaysTillDeletion());

            tvInactive.setText(inactiveText);
        }

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast runs only through the callback given to doSendEmailAgain.
                AshAsyncTask.doSendEmailAgain(context, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.check_your_mail), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        TextView tvYourAddress = findViewById(R.id.tvYourEmailAddress);
        tvYourAddress.setText(GlobalObjects.getUser(context).getEmail());

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the anonymous listener, this refers to the listener, so getThis supplies
                // the enclosing dialog.
                getThis().dismiss();
            }
        });
    }

    private Dialog getThis(){
        return this;
    }
}
