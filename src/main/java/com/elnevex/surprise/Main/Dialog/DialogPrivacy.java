/*
 * A modal dialog that blocks the user until they turn on a confirmation switch and press accept.
 * Only then is acceptance written to shared preferences and the dialog closed. A second button
 * opens the full policy screen without closing the dialog.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Switch;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.PrivacyPolicy.PrivacyPolicyActivity;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

/**
 * Dialog in which the user needs to confirm and accept the privacy policy.
 */
public class DialogPrivacy extends Dialog {
    /**
     * The context given to the constructor, used to start the policy activity, write the
     * preference and show the toast.
     */
    Context context;
    Switch switchConfirm;

    /**
     * All setup runs in the constructor, so the dialog is fully built before show() is called.
     */
    public DialogPrivacy(@NonNull Context context) {
        super(context);
        this.context = context;
        setUpDialog();
    }

    public void setUpDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_policy);
        // Back presses and outside touches cannot close the dialog, so accepting is the only way
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        switchConfirm = (Switch) findViewById(R.id.switchConfirm);
        //when click on button open the privacy policy activity
        findViewById(R.id.btnOpenPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                context.startActivity(intent);
            }
        });


        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the switch is off, nothing is saved: a toast asks for confirmation and the
                // switch is animated to draw attention to it.
                if(switchConfirm.isChecked()) {
                    SharedPrefsUtils.setAcceptedPrivacyPolicy(context, true);
                    dismiss();
                }else{
                    Toast.makeText(context, context.getString(R.string.not_confirmed_age),Toast.LENGTH_LONG).show();
                    ViewUtils.makeAppear(context, switchConfirm);
                }
            }
        });
    }

    private Dialog getThis() {
        return this;
    }

}
