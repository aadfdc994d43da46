/*
 * Either creates a group or shows and edits the existing one named by the "groupId" extra. With no
 * extra, create mode shows only the name, picture, permission switch and create button. With the
 * extra, the group is loaded (the activity finishes if it is missing), admin rights come from
 * comparing the group's admin id with the current user's id, and the member and invite lists, the
 * leave and delete dialogs and the mute switch are set up. Name and permission edits are sent in
 * onPause. A picked picture comes back through onActivityResult and is compressed if large, then
 * uploaded.
 */
package com.elnevex.surprise.Main.Activity.Groups;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.surprise.Main.Activity.Contacts.ContactListAdapter;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ImageUtils;
import com.elnevex.surprise.Main.Utils.PermissionUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

import java.io.File;

public class GroupEditActivity  extends AppCompatActivity {


    private EditText edGroupName;
    private ImageView ivGroupPic;
    private SwitchCompat switchAllCanAdd;
    private Context context;
    /**
     * Set only when no "groupId" extra is present; group stays null in create mode.
     */
    private boolean creatingGroup = false;
    public Group group;
    private boolean isAdmin = false;
    private LinearLayout liLaAdminControls;
    private TextView tvGroupName;
    /**
     * Request code for the picture chooser, matched again in onActivityResult.
     */
    private final int SELECT_PICTURE = 111;
    /**
     * Set in onActivityResult only for a non-empty file; the create button sends it with the new
     * group, possibly as null.
     */
    private File imageFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);
        context = this;

        GeneralUtils.createFancyTitleView(this, R.string.groups);

        if (getIntent().hasExtra("groupId")){
            group = Group.getGroupById(context, getIntent().getExtras().getInt("groupId"));
            // The early return after finish keeps setUpViews from running with a null group.
            if (group == null) {
                finish();
                return;
            }
        }else{
            creatingGroup = true;
        }

        if (!creatingGroup){

            // Only an exact id match makes the user admin; isAdmin stays false in create mode.
            if (group.getAdmin() == GlobalObjects.getUser(context).getId()){
                isAdmin = true;
            }

        }

        setUpViews();

    }

    @Override
    protected void onPause() {
        super.onPause();


        // Create mode is skipped, because a new group is sent only by the create button.
        if (!creatingGroup && group != null){
            //save changes

            // An empty name is not saved, as create mode sends none.
            if (edGroupName.getText().toString().length() > 0 && (!group.getName().equals(edGroupName.getText().toString()) || (group.getAllCanAdd() != switchAllCanAdd.isChecked())) ){
                //something changed, save to server

                group.setName(edGroupName.getText().toString());
                // Both fields are copied to the group before sending, even when only one of them
                // changed.
                group.setAllCanAdd(switchAllCanAdd.isChecked());

                AshAsyncTask.doSendGroupDetails(context, group);

            }


        }

    }

    public void setUpViews(){


        ListView lvInviteContacts = (ListView)findViewById(R.id.lvInviteContacts);
        ListView lvGroupMembers = (ListView)findViewById(R.id.lvGroupMembers);
        Button btnCreate = (Button)findViewById(R.id.btnCreate);
        Button btnLeaveGroup = (Button)findViewById(R.id.btnLeaveGroup);
        Button btnDeleteGroup = (Button)findViewById(R.id.btnDeleteGroup);
        final TextView tvMaxMembers = (TextView)findViewById(R.id.tvMaxMembers);
        View cardViewInviteContacts = findViewById(R.id.cardViewInviteContacts);
        View cardViewMembers = findViewById(R.id.cardViewMembers);
        View cardViewActions = findViewById(R.id.cardViewActions);
        final SwitchCompat switchMuted = ((SwitchCompat)findViewById(R.id.switchMuted));
        tvGroupName = ((TextView)findViewById(R.id.tvGroupName));
        edGroupName = ((EditText)findViewById(R.id.edGroupName));
        ivGroupPic = ((ImageView)findViewById(R.id.ivGroupPic));
        switchAllCanAdd = ((SwitchCompat)findViewById(R.id.switchGroupAllMembersCanInviteContactsToGroup));
        liLaAdminControls = ((LinearLayout)findViewById(R.id.liLaAdminControls));





        // Create mode hides mute, invite, members and actions, and shows the editable name and
        // admin controls.
        if (creatingGroup){
            findViewById(R.id.reLaMute).setVisibility(View.GONE);

            cardViewInviteContacts.setVisibility(View.GONE);
            cardViewActions.setVisibility(View.GONE);
            cardViewMembers.setVisibility(View.GONE);

            edGroupName.setVisibility(View.VISIBLE);
            tvGroupName.setVisibility(View.GONE);
            liLaAdminControls.setVisibility(View.VISIBLE);


            btnCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // A blank name is refused with a toast and nothing is sent.
                    if (edGroupName.getText().toString().length()>0){

                        Group groupTemp = new Group();
                        groupTemp.setName(edGroupName.getText().toString());
                        groupTemp.setAllCanAdd(switchAllCanAdd.isChecked());

                        // imageFile is null unless a picture was picked earlier.
                        AshAsyncTask.doSendCreateGroup(context, groupTemp, imageFile);


                    }else{
                        Toast.makeText(context, getResources().getString(R.string.enter_name), Toast.LENGTH_SHORT).show();
                    }

                }
            });



        }else{

            // Only contacts with accepted status are offered for invitation to the group.
            ContactListAdapter contactListAdapter = new ContactListAdapter(this, null, lvInviteContacts, group, Contact.filterAcceptedContacts(GlobalObjects.getContactList(context)), true);
            GroupMembersAdapter groupMembersAdapter = new GroupMembersAdapter(this, lvGroupMembers, group, group.getMembers(), isAdmin);

            lvInviteContacts.setAdapter(contactListAdapter);
            lvGroupMembers.setAdapter(groupMembersAdapter);

            // Rows are 62dp high. That size in pixels, with each list's row count, is passed to
            // ViewUtils.setAdaptiveListViewHeight to size the member and invite lists.
            float fPixels = GeneralUtils.getDpSize(context, 62);
            int nMaxGroupMember = group.getMembers().size();
            int nMaxContact = contactListAdapter.contactList.size();

            // Shows the member count against Group.MAX_SIZE, e.g. 12 members gives "12/30".
            // Nothing here enforces the limit.
            tvMaxMembers.setText(nMaxGroupMember + "/" + Group.MAX_SIZE);

            ViewUtils.setAdaptiveListViewHeight(lvGroupMembers, fPixels, nMaxGroupMember);
            ViewUtils.setAdaptiveListViewHeight(lvInviteContacts, fPixels, nMaxContact);


            // Admins get an editable name and the delete button. Other users get the read-only
            // name, no delete button, and no invite card unless the group lets all members add.
            if (isAdmin){

                findViewById(R.id.tvYouAreAdmin).setVisibility(View.VISIBLE);
                liLaAdminControls.setVisibility(View.VISIBLE);

                edGroupName.setVisibility(View.VISIBLE);
                tvGroupName.setVisibility(View.GONE);
                btnDeleteGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setPositiveButton(context.getString(R.string.delete),new DialogInterface.OnClickListener() {
                            public void onClick (DialogInterface dialog, int which){
                                // Deletion is sent only from the positive button; the dialog has
                                // no negative button.
                                AshAsyncTask.doDeleteGroup(context, group);

                            }
                        });
                        builder.setMessage(context.getString(R.string.really_delete_group));
                        builder.create();
                        builder.show();



                    }
                });
            }else{
                btnDeleteGroup.setVisibility(View.GONE);

                findViewById(R.id.tvYouAreAdmin).setVisibility(View.GONE);
                if (!group.getAllCanAdd()){
                    cardViewInviteContacts.setVisibility(View.GONE);

                }
            }




            btnLeaveGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setPositiveButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() {
                        public void onClick (DialogInterface dialog, int which){
                            // Leaving is sent only after the user confirms; cancel does nothing.
                            AshAsyncTask.doLeaveGroup(context, group);
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        public void onClick (DialogInterface dialog, int which){


                        }
                    });
                    builder.setMessage(context.getString(R.string.really_leave_group));
                    builder.create();
                    builder.show();





                }
            });

            // Both name views get the name, but the earlier visibility choice decides which one
            // shows.
            btnCreate.setVisibility(View.GONE);
            edGroupName.setText(group.getName());
            tvGroupName.setText(group.getName());
            ImageUtils.putImageIntoView(context, group.getImageFullPath(), ivGroupPic);
            switchAllCanAdd.setChecked(group.getAllCanAdd());

            ivGroupPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When permissions are missing, the user is only asked for them and no chooser
                    // opens; a later tap opens it.
                    if(PermissionUtils.doesNeedPermissions(context)) {
                        PermissionUtils.askForAllNeededPermissions(context);
                    }else{

                    Intent intent = ImageUtils.getPickImageChooserIntent(context);
                    startActivityForResult(intent, SELECT_PICTURE);
                    }
                }
            });

            // Set before the listener is attached, so this initial value does not call mute.
            switchMuted.setChecked(group.isMuted(context));


            switchMuted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


                    // mute is called only when the switch differs from the stored muted state.
                    if (switchMuted.isChecked() != group.isMuted(context))
                        group.mute(context, switchMuted.isChecked());

                }
            });


        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {



        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {

                // Gives up only when there is neither returned intent data nor a prepared camera
                // output URI.
                if (data == null && ImageUtils.outputFileUri == null)
                    return;

                // Defaults to the camera output URI, replaced below by the returned URI when a
                // picker supplies one.
                Uri selectedImageUri = ImageUtils.outputFileUri;

                if (data != null && data.getData() != null) {
                    //check if it is a real file (from other app) or the new taken pic
                    selectedImageUri = data.getData();

                    String selectedImagePath = ImageUtils.getImageUrlWithAuthority(context, selectedImageUri);


                    // A usable path must be non-null, not the text "null" and not empty; it then
                    // becomes a file URI.
                    if (selectedImagePath != null && !selectedImagePath.equals("null") && !selectedImagePath.equals("")) {

                        selectedImagePath = ImageUtils.getRealPathFromURI(context, selectedImagePath);
                        selectedImageUri = Uri.fromFile(new File(selectedImagePath));


                    }
                }


                if (selectedImageUri != null) {

                    String filemanagerstring = selectedImageUri.getPath();

                    String selectedImagePath = ImageUtils.getPathFromUri(context, selectedImageUri);

                    // Falls back to the URI's own path when no file path can be resolved.
                    File file = (selectedImagePath != null) ? new File(selectedImagePath) : new File(filemanagerstring);

                    // Files over 20000 bytes are replaced by a compressed copy; a 150000-byte
                    // photo, for example, is uploaded as the file compressImage returns.
                    if (file.length() > 20000) {

                        file = new File(ImageUtils.compressImage(context, file.getPath()));

                    }

                    // Only a non-empty file is kept for create mode; the upload below runs either
                    // way.
                    if (file.length() > 0)
                        imageFile = file;

                    // Uploads with the current user's access token, passing the image view and the
                    // group this screen shows.
                    AshAsyncTask.doUploadGroupImage(context, GlobalObjects.user.getAccessToken(), file, ivGroupPic, group);


                } else {

                    // Shown when no image URI could be found.
                    Toast.makeText(context, context.getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }


            }
        }
    }
}
