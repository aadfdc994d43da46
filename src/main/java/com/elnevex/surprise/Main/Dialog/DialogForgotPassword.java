/*
 * Asks the server to reset a password for an email address. The constructor does not build the
 * view, so callers must call setUpDialog before show. Send checks the address and passes it to
 * AshAsyncTask.doResetPassword with two callbacks: one that re-enables the button and one that
 * cancels the dialog.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.R;

public class DialogForgotPassword extends Dialog {
    Context context;

    public DialogForgotPassword(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public void setUpDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forgot_password);

        final Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is read at click time, so edits made after the dialog opened are
                // used.
                final String email = ((EditText) findViewById(R.id.edEmail)).getText().toString();

                // Blocks repeat sends; the button is enabled again by the callback or right away
                // when the address is rejected.
                btnSend.setEnabled(false);

                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        btnSend.setEnabled(true);
                    }
                };

                Runnable cancelCallback = new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                };

                if (email.contains("@") && email.contains(".")) {
                    AshAsyncTask.doResetPassword(context, email, callback, cancelCallback);
                } else {
                    btnSend.setEnabled(true);
                    Toast.makeText(getContext(), context.getString(R.string.incorrect_email_address), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
