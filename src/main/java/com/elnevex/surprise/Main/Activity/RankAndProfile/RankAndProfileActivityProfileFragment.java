/*
 * Shows and edits the signed-in user's profile: names, nickname, email, birthday, picture, sound
 * options, points, credits, achievements and verification state. onCreateView inflates the layout,
 * and setUpViews binds every view to the User held by GlobalObjects and wires the listeners.
 * Checkbox changes are written through the user's setters at once. Text edits wait until onPause,
 * which compares them with the user and sends only the fields that differ through AshAsyncTask. A
 * picture picked from the chooser comes back in onActivityResult, where it is resolved to a file,
 * compressed if large and uploaded.
 */
package com.elnevex.surprise.Main.Activity.RankAndProfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Dialog.DialogChangePassword;
import com.elnevex.surprise.Main.Dialog.DialogDatePicker;
import com.elnevex.surprise.Main.Dialog.DialogDeleteAccount;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Rank;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.Main.Utils.PermissionUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.Main.Views.FlowLayout;
import com.elnevex.surprise.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class RankAndProfileActivityProfileFragment extends Fragment{
    /**
     * Loaded from GlobalObjects in setUpViews; the text fields are compared with this object on
     * pause, so it must be set before onPause runs.
     */
    private User user;
    private View layout;
    private EditText edFirstName;
    private EditText edLastName;
    private EditText edNickname;
    private TextView tvEmail;
    private Button btnChooseBirthday;
    private Button btnSendAgain;
    private Button btnChangePassword;
    private Button btnDeleteAccount;
    private ImageView ivProfilePic;
    private TextView tvRankViewPoints;
    private LinearLayout liLaVerify;
    private FlowLayout layoutAchievements;
    private CheckBox cbVibrate;
    private CheckBox cbMuted;
    private CheckBox cbAlwaysLoud;
    private TextView tvVerify;
    private Context context;
    /**
     * Raw birthday string captured at setup; a later difference from user.getBirthday() is what
     * marks the birthday as edited.
     */
    private String rememberedBirthday = "";

    // TEMP Storage of PHOTO-Path
    private static final String TEMP_PHOTO_FILE = "tempfile.jpg";

    // SELECT PICTURE
    final private int SELECT_PICTURE = 111;

    public RankAndProfileActivityProfileFragment() {

    }

    /**
     * Only stores the context; setUpViews later replaces it with getContext().
     */
    public void init(Context context){
        this.context = context;
    }

    /**
     * Now everything can be viewed
     */
    private void setUpViews(){
        //Sets year for Datepicker first to 1999
        final Calendar cal = Calendar.getInstance();
        // The default year is used only when the user has no birthday; a stored birthday
        // overwrites day, month and year below.
        cal.set(Calendar.YEAR, 1999);

        // Overwrites whatever context init or setLayout stored with the fragment's own context,
        // which the listeners below capture.
        this.context = getContext();
        this.user = GlobalObjects.getUser(context);
        this.edFirstName = (EditText) layout.findViewById(R.id.edFirstName);
        this.edLastName = (EditText)layout.findViewById(R.id.edLastName);
        this.edNickname = (EditText)layout.findViewById(R.id.edNickname);
        this.tvEmail = (TextView)layout.findViewById(R.id.tvEmail);
        this.ivProfilePic = (ImageView)layout.findViewById(R.id.ivProfilePic);
        this.btnChooseBirthday = (Button)layout.findViewById(R.id.btnChooseBirthday);
        this.tvRankViewPoints = (TextView)layout.findViewById(R.id.tvRankViewPoints);
        this.liLaVerify = (LinearLayout)layout.findViewById(R.id.liLaVerify);
        this.btnChangePassword = (Button)layout.findViewById(R.id.btnChangePassword);
        this.btnSendAgain = (Button)layout.findViewById(R.id.btnSendAgain);
        this.btnDeleteAccount = (Button)layout.findViewById(R.id.btnDeleteAccount);
        this.cbVibrate = (CheckBox)layout.findViewById(R.id.cbVibrate);
        this.layoutAchievements = (FlowLayout)layout.findViewById(R.id.layoutAchievements);
        this.cbMuted = (CheckBox)layout.findViewById(R.id.cbMuted);
        this.cbAlwaysLoud = (CheckBox)layout.findViewById(R.id.cbAlwaysLoud);
        this.tvVerify = (TextView)layout.findViewById(R.id.tvVerify);

        //set text and list
        edFirstName.setText(user.getFirstName());
        edLastName.setText(user.getLastName());
        edNickname.setText(user.getNickname());
        tvEmail.setText(user.getEmail());
        // The checkboxes are filled before their listeners are attached, so this initial
        // setChecked does not write the values back to the user.
        cbVibrate.setChecked(user.isVibrateAllowed(context));
        cbMuted.setChecked(user.isAppMuted(context));
        cbAlwaysLoud.setChecked(user.isAlwaysLoud(context));
        //Listeners for checkboxes
        cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                user.setVibrateAllowed(context, b);
            }
        });
        cbMuted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                user.setAppMuted(context, b);
                // Muted and always-loud exclude each other. Unchecking the other box fires its own
                // listener with false, which stores false and stops there because it only acts on
                // true, so the two listeners do not loop.
                if(b)cbAlwaysLoud.setChecked(!b);
            }
        });
        cbAlwaysLoud.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                user.setAlwaysLoud(context, b);
                if (b)cbMuted.setChecked(!b);
            }
        });
        if(user.getBirthday()!= null && user.getBirthday().length() > 0){
            //Parses day, month and year from the birthday string
            cal.set(Calendar.DATE, Integer.parseInt(user.getBirthday().substring(0,2)));
            // Calendar months are zero-based, so the two-digit month is reduced by one. For
            // "07.03.1995" this gives day 7, month index 2 (March) and year 1995, the year being
            // everything after index 6.
            cal.set(Calendar.MONTH, Integer.parseInt(user.getBirthday().substring(3,5)) - 1);
            cal.set(Calendar.YEAR, Integer.parseInt(user.getBirthday().substring(6,user.getBirthday().length())));
            // Changes the Text of the Date-Button to the chosen Birthday
            DateFormat dFormat = SimpleDateFormat.getDateInstance();
            // Shows the birthday in the device's default date format, not in the raw stored form.
            btnChooseBirthday.setText(dFormat.format(cal.getTime()));
            // This keeps the raw birthday string, in the format of user.getBirthday(), which
            // hasAnythingChanged and saveChanges compare it with.
            rememberedBirthday = user.getBirthday();
        }
        //Action after DateButton was pressed
        btnChooseBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same Calendar, already set to the stored birthday or the 1999 default, is
                // handed to the dialog along with the button and the user.
                DialogDatePicker dialog = new DialogDatePicker(context,cal,btnChooseBirthday,user);
                dialog.show();
            }
        });
        //Shows profile Picture in the ImageView
        ImageUtils.putImageIntoView(context, user.getImageFullPath(), ivProfilePic);
        ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permissions are still missing, only the request is made and the chooser is
                // not opened; the user has to tap the picture again.
                if(PermissionUtils.doesNeedPermissions(context)){
                    PermissionUtils.askForAllNeededPermissions(context);
                }else
                    startActivityForResult(ImageUtils.getPickImageChooserIntent(context), SELECT_PICTURE);
            }
        });

        //Password change can only be available, if the user is verified
        if(GlobalObjects.getUser(context).isVerified()){
            btnChangePassword.setVisibility(View.VISIBLE);
            btnChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogChangePassword dia = new DialogChangePassword(context);
                    dia.show();
                }
            });
        }else{
            //If user isn't verified the change password button disappears and replaces with a verify/send again display
            btnChangePassword.setVisibility(View.GONE);
        }

        // Concatenating with an empty string turns the numeric points into their decimal text.
        tvRankViewPoints.setText(user.getPoints() + "");
        if(!user.isVerified()){
            //If user has not set up and verified his account, he can get a verification mail sent again, if he wants to
            liLaVerify.setVisibility(View.VISIBLE);
            String verifyText = tvVerify.getText().toString();
            //Replaces the %d that is in the Text with the days left
            if(verifyText.contains("%d")){
                // String.replace swaps every "%d" in the text, so a text such as "%d days left"
                // with 5 days remaining becomes "5 days left".
                verifyText = verifyText.replace("%d", "" + GlobalObjects.getUser(context).getDaysLeft());
                tvVerify.setText(verifyText);
            }
            btnSendAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toast is shown by the Runnable passed here; when it runs is up to
                    // doSendEmailAgain.
                    AshAsyncTask.doSendEmailAgain(context, new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,context.getString(R.string.check_your_mail), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
        btnDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogDeleteAccount(context).show();
            }
        });

        //View Achievements
        GlobalObjects.getUser(context).getRank().addAchievementsToLayout(context, layoutAchievements);
        // Fades the tapped view in, then after 300 ms opens RankAndProfileActivity with the extra
        // "page" set to 1.
        layoutAchievements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.fadeIn(getContext(), view);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent featuresView = new Intent(getContext(), RankAndProfileActivity.class);
                        featuresView.putExtra("page", 1);
                        getContext().startActivity(featuresView);
                    }
                }, 300L);
            }
        });


        Rank rank = GlobalObjects.getUser(context).getRank();
        ((TextView)layout.findViewById(R.id.tvProfileRankViewCredits)).setText("" + rank.getCredits());
        ImageButton ibProfileRankAddCoins = (ImageButton)layout.findViewById(R.id.ibProfileRankAddCoins);
        ibProfileRankAddCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent purchaseActivityIntent = new Intent(getContext(), PurchaseActivity.class);
                startActivity(purchaseActivityIntent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       View view = inflater.inflate(R.layout.activity_rank_and_profile_profile_fragment, container, false);
       // setUpViews looks every view up in this field, so it has to be assigned before that call.
       // The layout is inflated with attachToRoot false because the fragment machinery adds the
       // returned view itself.
       this.layout = view;
        setUpViews();
       return view;
    }

    public View getLayout(){
        return layout;
    }

    /**
     * Lets a caller supply an already inflated view and rebuild all bindings and listeners on it.
     * Each call attaches fresh listeners and reloads the values from the user.
     */
    public void setLayout (Context context, View layout){
        this.context = context;
        this.layout = layout;
        setUpViews();
    }

    /**
     * Tests if an changed has occured and won't save if nothing has changed
     */
    @Override
    public void onPause() {
        // Saving happens before super.onPause and only when a field differs from the stored user.
        // After a logout or account deletion there is no user, and nothing is sent or saved back.
        if(GlobalObjects.getUser(context) != null && hasAnythingChanged())
            saveChanges();
        super.onPause();
    }

    /**
     * Checks if any field has changed
     * @return if anything has changed
     */
    private boolean hasAnythingChanged(){
        // True as soon as one of first name, last name or nickname differs from the user's value,
        // or the user's birthday no longer matches the remembered string; the checks stop at the
        // first difference.
        if( !edFirstName.getText().toString().equals(user.getFirstName()) ||
                !edLastName.getText().toString().equals(user.getLastName()) ||
                !edNickname.getText().toString().equals(user.getNickname()) ||
                !rememberedBirthday.equals(user.getBirthday()))
            return true;
        return false;
    }

    /**
     * Sends the changed fields as a user update
     */
    private void saveChanges(){
        // UPDATE USER:
        HashMap<String, Object> hmParams = new HashMap<>();
        // The access token is always sent, and each field is added only when it differs. If only
        // the nickname was edited, the map holds just "token" and "nickname".
        hmParams.put("token", user.getAccessToken());
        if(!edFirstName.getText().toString().equals(user.getFirstName()))
            hmParams.put("firstName", edFirstName.getText().toString());
        if(!edLastName.getText().toString().equals(user.getLastName()))
            hmParams.put("lastName", edLastName.getText().toString());
        if(!edNickname.getText().toString().equals(user.getNickname()))
            hmParams.put("nickname", edNickname.getText().toString());
        if(!rememberedBirthday.equals(user.getBirthday()))
            hmParams.put("birthday", user.getBirthday());
        AshAsyncTask.doUpdateUser(context, hmParams);
    }

    /**
     * After the user has pressed '+' he can take a select an photo. After selecting, this function will be used
     * The selected picture will be updated or uploaded
     * @param requestCode code that refers to choosing a photo
     * @param resultCode code that checks if everything is ok
     * @param data returned data from the photo request
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK, such as a cancelled chooser, leaves the picture
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                // Goes on when the chooser returned data or ImageUtils already holds an output
                // URI; that URI is the fallback when the result carries none.
                if (data != null || ImageUtils.outputFileUri != null) {
                    context = getContext();
                    Uri selectedImageUri = ImageUtils.outputFileUri;
                    // A URI in the returned data takes priority over ImageUtils.outputFileUri. It
                    // is turned into a file URI only when the authority lookup yields a path that
                    // is not null, the literal "null" or empty.
                    if (data != null && data.getData() != null) {
                        selectedImageUri = data.getData();
                        String path = ImageUtils.getImageUrlWithAuthority(context, selectedImageUri);
                        if(path != null && !path.equals("null") && !path.equals(""))
                            selectedImageUri = Uri.fromFile(new File(ImageUtils.getRealPathFromURI(context, path)));
                    }
                    if (selectedImageUri != null) {
                        String filemanagerstring = selectedImageUri.getPath();
                        // The resolved file-system path is preferred, and the URI's own path is
                        // used when no path can be resolved.
                        String selectedImagePath = ImageUtils.getPathFromUri(context, selectedImageUri);
                        File file;
                        if (selectedImagePath != null) {
                            file = new File(selectedImagePath);
                        } else {
                            file = new File(filemanagerstring);
                        }
                        // Files over 20000 bytes are replaced by the compressed copy whose path
                        // compressImage returns; for example, a 150000-byte photo is uploaded from
                        // that new path.
                        if(file.length() > 20000){
                            file = new File(ImageUtils.compressImage(context, file.getPath()));
                        }

                        //Pictures are only updloaded, if length is > 0
                        if(file.length() > 0){
                            AshAsyncTask.doUploadImage(context, user.getAccessToken(), file, ivProfilePic);
                        }
                    } else {
                        // Reached only when neither the returned data nor ImageUtils.outputFileUri
                        // produced a URI.
                        Toast.makeText(context, context.getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
