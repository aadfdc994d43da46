/*
 * Shows a title-less dialog with the dialog_resend_email layout; setUpDialog requests the no-title
 * feature before setContentView, as Android requires.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;

import com.elnevex.surprise.R;

public class DialogResendEmail extends Dialog {
    Context context;
    public DialogResendEmail(@NonNull Context context) {
        super(context);
        this.context = context;
        setUpDialog();
    }

    public void setUpDialog(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_resend_email);
    }

    private Dialog getThis(){
        return this;
    }
}
