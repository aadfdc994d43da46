/*
 * Lets the user change their password. It reads the old and new passwords from the layout when
 * Send is tapped. Only the new password is checked locally; when it passes, both go to the server,
 * and the dialog closes from the completion callback. A rejected new password only fades in an
 * error message.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

/**
 * Allows a user to change his password
 */
public class DialogChangePassword extends Dialog{

    Context context;

    public DialogChangePassword(@NonNull Context context) {
        super(context);
        this.context = context;
        setUpDialog();
    }

    public void setUpDialog(){

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_change_password);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String oldPassword = ((EditText) findViewById(R.id.edOldPassword)).getText().toString();
                String newPassword = ((EditText) findViewById(R.id.edNewPassword)).getText().toString();

                // The old password is sent exactly as typed; its correctness is left to the
                // server.
                if (GeneralUtils.isValidPassword(newPassword)){
                    AshAsyncTask.doChangePassword(context, oldPassword, newPassword, new Runnable() {
                        @Override
                        public void run() {
                            // Dismissing here, rather than right after starting the request, keeps
                            // the dialog open until the callback runs.
                            getThis().dismiss();
                        }
                    });

                }else {
                    ViewUtils.fadeIn(context, findViewById(R.id.tvErrorMessage));
                }
            }
        });
    }

    /**
     * Gives anonymous listeners a reference to this dialog, since this inside them means the
     * listener.
     */
    private Dialog getThis(){
        return this;
    }
}
