/*
 * Holds a login form and a registration form on one screen, plus a forgot-password dialog and
 * show/hide toggles for both password fields. Login hides the keyboard, strips spaces from the
 * email, checks it and calls AshAsyncTask.doLoginTask as USER_TYPE_MYASH. Registration validates
 * through allEditTextFilled, derives a nickname when needed and calls doLoginTask as
 * USER_TYPE_SURP with the email, password and nickname. Two flags remember whether each password
 * field is shown in plain text.
 */
package com.elnevex.surprise.Main.Activity.Login;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Dialog.DialogForgotPassword;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.R;

public class SurpriseLoginActivity extends AppCompatActivity {

    private Button btnSurpriseLogin;
    private Button btnSurpriseRegister;
    private ImageButton imgBtnShowPassword;
    private ImageButton imgBtnShowRegisterPassword;
    private EditText edPasswordSurprise;
    private EditText edEmailSurprise;
    private EditText edPasswordSurpriseRegister;
    private EditText edEmailSurpriseRegister;
    private EditText edNicknameSurprise;
    private RelativeLayout reLaProgressSurprise;
    private TextView tvErrorMessage;
    private TextView tvErrorMessageRegister;
    /**
     * False means the login password is masked; each tap of its eye button flips it.
     */
    private boolean showPassword = false;
    /**
     * Same role as showPassword, for the registration password field.
     */
    private boolean showPasswordRegister = false;
    private Button btnForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_surprise);
        setUpViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setUpViews() {

        edEmailSurprise = (EditText) findViewById(R.id.edEmailSurpriseLogin);
        edPasswordSurprise = (EditText) findViewById(R.id.edPasswordSurpriseLogin);
        edEmailSurpriseRegister = (EditText) findViewById(R.id.edEmailSurpriseRegister);
        edPasswordSurpriseRegister = (EditText) findViewById(R.id.edPasswordSurpriseRegister);
        edNicknameSurprise = (EditText) findViewById(R.id.edNicknameSurpriseLogin);
        btnSurpriseLogin = (Button) findViewById(R.id.btnSurpriseLogin);
        btnSurpriseRegister = (Button) findViewById(R.id.btnSurpriseRegister);
        imgBtnShowPassword = (ImageButton) findViewById(R.id.imgBtnShowPassword);
        imgBtnShowRegisterPassword = (ImageButton) findViewById(R.id.imgBtnShowRegisterPassword);
        tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        tvErrorMessageRegister = (TextView) findViewById(R.id.tvErrorMessageRegister);
        reLaProgressSurprise = (RelativeLayout) findViewById(R.id.reLaProgressMySurprise);
        btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);

        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogForgotPassword dialog = new DialogForgotPassword(getContext());
                // The dialog is set up before show so its content exists when it appears.
                dialog.setUpDialog();
                dialog.show();
            }
        });

        btnSurpriseLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the tapped button's window token to close the keyboard before the progress
                // overlay appears.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String email = edEmailSurprise.getText().toString();
                String password = edPasswordSurprise.getText().toString();
                email = email.replace(" ", "");
                if (GeneralUtils.isValidEmailAddress(email)) {
                    // A valid email hides an error left from an earlier failed attempt.
                    if (tvErrorMessage.getVisibility() == View.VISIBLE) {
                        tvErrorMessage.setVisibility(View.GONE);
                    }

                    // The login form uses the USER_TYPE_MYASH type, not USER_TYPE_SURP.
                    AshAsyncTask.doLoginTask(getContext(), reLaProgressSurprise, User.USER_TYPE_MYASH, email, password);
                } else {
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText(R.string.incorrect_email_address);
                }


            }
        });

        btnSurpriseRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation sees the email as typed, spaces included; spaces are only stripped
                // after it passes.
                if (allEditTextFilled(edEmailSurpriseRegister, edPasswordSurpriseRegister, tvErrorMessageRegister)) {

                    String email = edEmailSurpriseRegister.getText().toString();
                    String password = edPasswordSurpriseRegister.getText().toString();
                    String nickName = edNicknameSurprise.getText().toString();
                    email = email.replace(" ", "");
                    if (nickName.length() < 4) {
                        // Fall back to the local part of the email address
                        nickName = email;
                        int atIndex = nickName.indexOf("@");
                        // An email with no "@" or starting with "@" keeps the whole address as the
                        // nickname.
                        if (atIndex > 0) {
                            nickName = nickName.substring(0, atIndex);
                        }
                    }

                    AshAsyncTask.doLoginTask(getContext(), reLaProgressSurprise, User.USER_TYPE_SURP, email, password, nickName);
                }
            }
        });

        imgBtnShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Showing the password drops TYPE_TEXT_VARIATION_PASSWORD; masking adds it back,
                // and the icon switches to match the new state.
                if (!showPassword) {
                    edPasswordSurprise.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
                    imgBtnShowPassword.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_feature_break_incognito));
                } else {
                    edPasswordSurprise.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgBtnShowPassword.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_feature_incognito));
                }
                showPassword = !showPassword;
            }
        });

        imgBtnShowRegisterPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Works like the login toggle but has its own flag, so the two fields are shown or
                // hidden independently.
                if (!showPasswordRegister) {
                    edPasswordSurpriseRegister.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
                    imgBtnShowRegisterPassword.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_feature_break_incognito));
                } else {
                    edPasswordSurpriseRegister.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgBtnShowRegisterPassword.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_feature_incognito));
                }
                showPasswordRegister = !showPasswordRegister;
            }
        });

        // Replaces the default title with the titleview layout and fills it with the login string.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.titleview);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View customView = actionBar.getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.title);
        title.setText(R.string.login);
    }

    /**
     * Both checks always run. If both fail, the password message overwrites the email message
     * because it is set second, though the error view is shown either way. It returns true only
     * when both pass and hides the error view in that case.
     */
    private boolean allEditTextFilled(EditText edEmail, EditText edPassword, TextView tvError) {
        String sEmailSurprise = edEmail.getText().toString();
        String sPasswordSurprise = edPassword.getText().toString();
        boolean error = false;
        if (!GeneralUtils.isValidEmailAddress(sEmailSurprise)) {
            error = true;
            tvError.setText(getString(R.string.incorrect_email_address));
        }
        if (!GeneralUtils.isValidPassword(sPasswordSurprise)) {
            error = true;
            tvError.setText(getString(R.string.invalid_password));
        }

        if (error) {
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }

        return !error;
    }

    private void showError() {
        Toast.makeText(getContext(), "ERRORRRR", Toast.LENGTH_SHORT).show();
    }

    public Context getContext() {
        return this;
    }

    public SurpriseLoginActivity getThis() {
        return this;
    }
}
