/*
 * Lets the user delete their account after typing their password. An empty password is rejected
 * locally with a toast and no request. Otherwise the password goes to the server, and the
 * completion callback deletes the locally stored user and opens the login screen. Cancel simply
 * dismisses the dialog.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.Login.LoginActivity;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.R;

/**
 * Allows a User to delete his account
 */
public class DialogDeleteAccount extends Dialog{
    Context context;

    public DialogDeleteAccount(@NonNull Context context) {
        super(context);
        this.context = context;
        setUpDialog();
    }

    public void setUpDialog(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_delete_account);

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = ((EditText) findViewById(R.id.edPassword)).getText().toString();

                // Only emptiness is checked here; whether the password is correct is decided by
                // the server.
                if (password.length() == 0){
                    Toast.makeText(context, getContext().getString(R.string.error_incorrect_password), Toast.LENGTH_SHORT).show();

                }else {
                    AshAsyncTask.doDeleteAccount(context, password, new Runnable() {
                        @Override
                        public void run() {
                            // Local user data is removed only inside the callback passed to
                            // doDeleteAccount. The login screen is started afterward, and this
                            // dialog is not dismissed here.
                            GlobalObjects.getUser(context).delete(context);

                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            context.startActivity(loginIntent);
                        }
                    });
                }
            }
        });

        // Cancel only closes the dialog; nothing is sent to the server.
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


}
