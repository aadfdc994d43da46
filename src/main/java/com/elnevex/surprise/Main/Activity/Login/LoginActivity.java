/*
 * Runs the start-up sign-in screen, which offers Google, Facebook and two account screens and
 * hands every credential to AshAsyncTask.doLoginTask with a user type. onCreate only calls super.
 * Each onResume either shows the privacy dialog and waits for its dismissal, or calls setUpLogin
 * straight away. setUpLogin builds the Facebook callback manager and the Google client, inflates
 * the layout, tries an automatic token login for a stored user, then wires the buttons. Google and
 * Facebook results return through onActivityResult, which feeds the shared callbackManager and,
 * for RC_SIGN_IN, handleGoogleSignInResult.
 */
package com.elnevex.surprise.Main.Activity.Login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Dialog.DialogPrivacy;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.LoginUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {

    private LoginButton btnFacebookLogin;
    private SignInButton btnGoogleSign;
    private Button btnFacebookLoginVisible;
    private Button btnGoogleLoginVisible;
    private Button btnMyElnevexLogin;
    /**
     * Shared by the SDK login button and onActivityResult. handleFacebookResult can replace it,
     * after which results go to the newer manager.
     */
    private CallbackManager callbackManager;
    /**
     * Rebuilt on every setUpLogin and disconnected in onStop, so each resume works with a fresh
     * client.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays non-null once created, so later resumes before the policy is accepted do not stack a
     * second dialog.
     */
    private DialogPrivacy dialogPrivacy;
    private ImageView imgBg;
    private GoogleSignInAccount acct;
    /**
     * Request code for the Google sign-in activity, matched in onActivityResult to tell its result
     * apart from Facebook's.
     */
    private static final int RC_SIGN_IN = 9001;
    private View reLaProgress;

    /**
     * Loaded in setUpLogin and reused by the background tap to retry a token login.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!SharedPrefsUtils.hasAcceptedPrivacyPolicy(this)) {
            if (dialogPrivacy == null) {
                dialogPrivacy = new DialogPrivacy(this);
                dialogPrivacy.show();
                // Dismissal runs setUpLogin without checking the stored acceptance again.
                dialogPrivacy.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setUpLogin();
                    }
                });
            }
        } else {
            setUpLogin();
        }
    }

    private  void setUpLogin() {
        // Runs before the callback manager is created and before setContentView inflates the
        // layout holding the SDK login button.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        getFbCallback();

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // A client left from an earlier resume is disconnected and then replaced by a freshly
        // built one.
        if (mGoogleApiClient != null) {
            // The old client is disconnected before being replaced, so a resume does not leave two
            // clients connected.
            mGoogleApiClient.disconnect();

        }
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Inflated only after both clients exist, because setUpViews looks up views in this layout
        // and registers them with callbackManager.
        setContentView(R.layout.activity_login);

        user = GlobalObjects.getUser(getContext());
        // Auto-login needs a stored token longer than 10 characters; for example, a 10-character
        // token skips this step and leaves the screen waiting for a manual choice.
        if (user != null && user.getAccessToken().length() > 10) {

            if (GeneralUtils.isOnline(getContext())) {
                // Online, the stored token is sent as USER_TYPE_TOKEN with the progress overlay;
                // offline, LoginUtils.quickOfflineLogin is used instead.
                AshAsyncTask.doLoginTask(getContext(), findViewById(R.id.reLaProgress), User.USER_TYPE_TOKEN, user.getAccessToken());
            } else {
                LoginUtils.quickOfflineLogin(this);
            }
        }

        // Shown whenever the device is offline, including right after an offline quick login.
        if (!GeneralUtils.isOnline(this)) {
            Toast.makeText(getContext(), getResources().getString(R.string.offline_continue),Toast.LENGTH_LONG).show();
        }
        setUpViews();

    }

    /**
     * Wires the buttons of the inflated layout; it must run after setContentView or the lookups
     * find nothing.
     */
    private void setUpViews() {

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent surpLoginActivity = new Intent(getContext(), SurpriseLoginActivity.class);
                startActivity(surpLoginActivity);
            }
        });

        btnGoogleLoginVisible = (Button)findViewById(R.id.btnGoogleLoginVisible);
        btnGoogleLoginVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // The chosen account comes back in onActivityResult under RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        btnFacebookLogin = (LoginButton) findViewById(R.id.fb_login_button);
        // Only email read access is requested; handleFacebookResult checks whether the user
        // actually granted it.
        btnFacebookLogin.setReadPermissions("email");
        btnFacebookLogin.registerCallback(callbackManager, getFbCallback());

        btnFacebookLoginVisible = (Button)findViewById(R.id.btnFacebookLoginVisible);
        // The visible styled button stands in for the SDK button and fires its click.
        btnFacebookLoginVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward the click to the SDK's login button
                btnFacebookLogin.performClick();
            }
        });

        btnMyElnevexLogin = (Button) findViewById(R.id.my_elnevex_sign_in_button);
        btnMyElnevexLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myAshIntent = new Intent(getContext(), MyElnevexLoginActivity.class);
                startActivity(myAshIntent);
            }
        });

        // Kept so the Facebook and Google handlers can show the same progress overlay.
        reLaProgress = findViewById(R.id.reLaProgress);

        imgBg = (ImageView) findViewById(R.id.imgBg);
        imgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.bump(getContext(), v);
                if (GeneralUtils.isOnline(getContext())) {
                    if (user != null){
                        // Here a token only needs more than 2 characters, against more than 10 at
                        // start-up; a 5-character token is retried on tap but not automatically.
                        if (user.getAccessToken() != null && user.getAccessToken().length() > 2) {
                            AshAsyncTask.doLoginTask(getContext(), findViewById(R.id.reLaProgress), User.USER_TYPE_TOKEN, user.getAccessToken());
                        }
                    }

                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.offline_continue),Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.imgText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.bump(getContext(), view);
            }
        });
    }

    /**
     * Logs in directly when a token exists and email was among the recently granted permissions.
     * Otherwise it sends a Graph "me" request whose callback asks for email access again through
     * LoginManager.
     */
    private void handleFacebookResult(final LoginResult loginResult) {
        final String accessToken;
        accessToken = loginResult.getAccessToken().getToken();
        Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
        boolean fbEmailAccess = permissions.contains("email");
        if (accessToken != null && fbEmailAccess) {
            AshAsyncTask.doLoginTask(getContext(), reLaProgress, User.USER_TYPE_FB, accessToken);
        } else {

            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // The new manager replaces the one the login button was registered with, so
                    // the next onActivityResult is routed to this callback.
                    callbackManager = CallbackManager.Factory.create();
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            boolean fbEmailAccess = loginResult.getRecentlyGrantedPermissions().contains("email");
                            if (fbEmailAccess) {
                                // Sends the token from the first login result, captured in the
                                // enclosing method, not the one from this second result.
                                AshAsyncTask.doLoginTask(getContext(), reLaProgress, User.USER_TYPE_FB, accessToken);
                            } else {
                                // Refusing email access again logs out of Facebook so the next
                                // attempt starts clean.
                                LoginManager.getInstance().logOut();
                                Toast.makeText(getContext(), getString(R.string.email_access),Toast.LENGTH_LONG).show();
                            }
                        }
                        @Override
                        public void onCancel() {
                            LoginManager.getInstance().logOut();
                            Toast.makeText(getContext(), getString(R.string.email_access),Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d("%%%", "error =" + error.getLocalizedMessage());
                            Toast.makeText(getContext(), R.string.auth_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Starts the permission request; its result comes back through
                    // onActivityResult into the replaced callbackManager.
                    LoginManager.getInstance().logInWithReadPermissions(getThis(), Arrays.asList("email"));
                }
            });

            // The "me" request is sent with an empty parameter bundle.
            Bundle parameters = new Bundle();
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * A failed or cancelled Google result does nothing. On success, the ID token requested in
     * setUpLogin and the display name are sent as USER_TYPE_GOOGLE.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            acct = result.getSignInAccount();

            String onlineId = acct.getIdToken();
            String onlineUserName = acct.getDisplayName();

            AshAsyncTask.doLoginTask(getContext(), reLaProgress, User.USER_TYPE_GOOGLE, onlineId, onlineUserName);
        }
    }

    private void showError() {
        Toast.makeText(getContext(), "ERRORRRR", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the activity for use inside anonymous listeners, where this would mean the listener.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Each call returns a new callback. Success hands over to handleFacebookResult, cancel is
     * ignored and errors are only logged.
     */
    private FacebookCallback<LoginResult> getFbCallback() {
        return new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookResult(loginResult);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("%%%", "fb exception = " + exception.getLocalizedMessage());
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored entirely, for Facebook as well as Google.
        if (data != null) {
            // Created here if a result arrives before setUpLogin has built the manager.
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            // Every result goes to Facebook first; RC_SIGN_IN results are also parsed as Google
            // sign-in.
            callbackManager.onActivityResult(requestCode, resultCode, data);

            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleGoogleSignInResult(result);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public LoginActivity getThis() {
        return this;
    }

    @Override
    public void onStop () {
        super.onStop();
        // Skipped until the policy is accepted; the client is disconnected only if it is
        // connected, and the next resume rebuilds it.
        if (SharedPrefsUtils.hasAcceptedPrivacyPolicy(this)) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.stopAutoManage(this);
                mGoogleApiClient.disconnect();
            }
        }
    }
}
