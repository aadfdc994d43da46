/*
 * Shows the user's groups in an expandable list, with an empty-state panel when there are none and
 * a button to create a group. setUpViews rebuilds the list by making a new GroupsListAdapter. It
 * runs after the server group request completes, on every resume, on a new intent carrying an
 * update extra, and on each event from GroupUpdateDispatcher. The activity joins that dispatcher
 * in onCreate and leaves it in onDestroy.
 */
package com.elnevex.surprise.Main.Activity.Groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.Notifier;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Group;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.R;

public class GroupsActivity extends AppCompatActivity implements IGroupUpdateListener {

    private RelativeLayout reLaEmptyGroupsList;
    private ExpandableListView lvGroupsList;
    private ImageButton btnGroupsAddGroup;
    private GroupsListAdapter groupsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);

        // The callback rebuilds the list when the server request for groups completes.
        Group.getGroupListFromServer(this, new Runnable() {
            @Override
            public void run() {
                setUpViews();
            }
        });


        GeneralUtils.createFancyTitleView(this, R.string.groups);
        // Registration here is paired with removal in onDestroy, so the dispatcher does not keep
        // calling a destroyed activity.
        GroupUpdateDispatcher.add(this);

        lvGroupsList = (ExpandableListView) findViewById(R.id.lvGroupsList);
        btnGroupsAddGroup = (ImageButton) findViewById(R.id.btnGroupsAddGroup);
        reLaEmptyGroupsList = (RelativeLayout) findViewById(R.id.reLaEmptyGroupsList);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents whose extras contain an update key rebuild the list; any other intent is
        // ignored.
        if (intent.getExtras() != null) {
            if (intent.hasExtra("update")) {
                setUpViews();
            }
        }
    }

    /**
     * Erstellt die Liste der Gruppen
     */
    @Override
    protected void onResume() {
        super.onResume();

        setUpViews();

        // Clears the new-request notification with id 1, the same id that the accept and decline
        // buttons in GroupsListAdapter cancel.
        Notifier.cancelNewRequest(this, 1);
    }

    public void setUpViews() {
        // A new adapter is made on each call because GroupsListAdapter reads the group list only
        // in its constructor.
        groupsListAdapter = new GroupsListAdapter(GroupsActivity.this, reLaEmptyGroupsList, lvGroupsList);
        lvGroupsList.setAdapter(groupsListAdapter);

        // Neue Gruppe erstellen
        btnGroupsAddGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Creating a group needs feature 0 to be bought; otherwise the purchase dialog for
                // that feature is shown instead.
                if (GlobalObjects.getUser(getContext()).getFeature(0, getContext()).isBought()) {
                    Intent intent = new Intent(getContext(), GroupEditActivity.class);
                    startActivity(intent);
                } else {
                    AppFeature.createDialog(getContext(), 0);
                }
            }
        });
    }

    /**
     * Inside the anonymous click listener, this refers to the listener, so this helper supplies
     * the activity as the context.
     */
    private Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupUpdateDispatcher.remove(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Aktualisiert die Liste der Gruppen
     */
    @Override
    public void onEventRaised(Object arguments) {
        setUpViews();
    }
}
