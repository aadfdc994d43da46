/*
 * Shows the account login form, which sends the email and password through AsyncLoginTask as
 * USER_TYPE_MYASH. It also offers links to register and to reset a password, and a custom action
 * bar title. onCreate inflates the layout before setUpViews, which looks up and wires every
 * control; onResume adds nothing.
 */
package com.elnevex.surprise.Main.Activity.Login;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AsyncTasks.User.AsyncLoginTask;
import com.elnevex.surprise.Main.Dialog.DevMode;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.R;

public class MyElnevexLoginActivity extends AppCompatActivity {

    private Button btnMyElnevexLogin;
    private EditText edLoginMyElnevex;
    private EditText edPasswordMyElnevex;
    private RelativeLayout reLaProgressMyElnevex;
    private TextView tvErrorMessage;
    private Button btnMyhasampooRegister;
    private Button btnForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_myashampoo);
        setUpViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every findViewById lookup here depends on the layout set in onCreate, so this must run after
     * setContentView.
     */
    private void setUpViews() {

        edLoginMyElnevex = (EditText) findViewById(R.id.edLoginMyElnevex);
        edPasswordMyElnevex = (EditText) findViewById(R.id.edPasswordMyElnevex);
        btnMyElnevexLogin = (Button) findViewById(R.id.btnMyElnevexLogin);
        tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        reLaProgressMyElnevex = (RelativeLayout) findViewById(R.id.reLaProgressMyElnevex);
        btnMyhasampooRegister = (Button) findViewById(R.id.btnMyhasampooRegister);
        btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);


        btnMyElnevexLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps do nothing and show no message. Spaces are stripped from the email,
                // while the password is sent exactly as typed. The task's onPreExecute overload
                // receives the progress view, context and the user type before execute starts it.
                if (GeneralUtils.isOnline(getContext())) {
                    String email = edLoginMyElnevex.getText().toString();
                    email = email.replace(" ", "");
                    AsyncLoginTask loginTask = new AsyncLoginTask();
                    // The progress view passed here is this screen's overlay, not the one on the
                    // start-up screen.
                    loginTask.onPreExecute(reLaProgressMyElnevex, getContext(), User.USER_TYPE_MYASH);
                    loginTask.execute(email, edPasswordMyElnevex.getText().toString());
                }
            }
        });

        // Registration and password recovery leave this screen through GeneralUtils helpers that
        // receive this activity as context.
        btnMyhasampooRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralUtils.linkToRegister(getContext());
            }
        });

        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralUtils.linkToForgotPassword(getContext());
            }
        });

        // The default title is hidden and replaced by the titleview layout; its title TextView
        // then shows the login string.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.titleview);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View customView = actionBar.getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.title);
        title.setText(R.string.login);

        DevMode.addDevMode(this, findViewById(R.id.tvPw));
    }


    private void showError() {
        Toast.makeText(getContext(), "ERRORRRR", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the activity so anonymous click listeners can pass a Context, where this would refer
     * to the listener.
     */
    public Context getContext() {
        return this;
    }

    public MyElnevexLoginActivity getThis() {
        return this;
    }
}
