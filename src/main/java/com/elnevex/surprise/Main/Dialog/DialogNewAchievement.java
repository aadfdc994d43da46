/*
 * Announces an achievement with its image, name, description and credit reward. It also offers a
 * share button, a close button and a button that opens RankAndProfileActivity on page 1. Callers
 * construct the dialog, then call setUpDialog with the achievement before showing it. setUpDialog
 * also raises MainActivity.NEW_PROFILE through IPlayedCommandListener.PlayedCommandDispatcher,
 * notifying the listeners registered there.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.RankAndProfileActivity;
import com.elnevex.surprise.Main.User.RankAchievement;
import com.elnevex.surprise.R;

public class DialogNewAchievement extends Dialog {
    private Context context;
    private ImageView ivNewAchievementDialogPicture;
    private TextView tvNewAchievementDialogName;
    private TextView tvNewAchievementDialogDescription;
    private TextView tvNewAchievementDialogCredits;
    private Button btnNewAchievementDialogClose;
    private Button btnNewAchievementDialogGetMoreSoundsOrFeatures;

    /**
     * Kept after setUpDialog returns, so the share listener can reach the achievement when it is
     * clicked.
     */
    private RankAchievement rankAchievement;

    public DialogNewAchievement(final Context context) {
        super(context);
        this.context = context;
    }

    public void setUpDialog(RankAchievement rankAchievement) {
        // requestWindowFeature must come before setContentView, so setUpDialog is meant to be
        // called only once per dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_achievement);
        this.rankAchievement = rankAchievement;

        ivNewAchievementDialogPicture = (ImageView) findViewById(R.id.ivNewAchievementDialogPicture);
        tvNewAchievementDialogName = (TextView) findViewById(R.id.tvNewAchievementDialogName);
        tvNewAchievementDialogDescription = (TextView) findViewById(R.id.tvNewAchievementDialogDescription);
        tvNewAchievementDialogCredits = (TextView) findViewById(R.id.tvNewAchievementDialogCredits);
        btnNewAchievementDialogClose = (Button) findViewById(R.id.btnNewAchievementDialogClose);
        btnNewAchievementDialogGetMoreSoundsOrFeatures = (Button) findViewById(R.id.btnNewAchievementDialogGetMoreSoundsOrFeatures);
        ImageButton imgBtnShare = (ImageButton) findViewById(R.id.imgBtnShare);

        btnNewAchievementDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getThis().dismiss();
            }
        });

        btnNewAchievementDialogGetMoreSoundsOrFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent featuresView = new Intent(context, RankAndProfileActivity.class);
                // Page 1 of RankAndProfileActivity, where the feature dialog's show-all button
                // uses page 2.
                featuresView.putExtra("page", 1);
                context.startActivity(featuresView);
            }
        });


        ivNewAchievementDialogPicture.setImageDrawable(rankAchievement.getImage(context));
        tvNewAchievementDialogName.setText(rankAchievement.getNameString(context));
        tvNewAchievementDialogDescription.setText(rankAchievement.getDescriptionString(context));
        // The reward is shown as a gain; a reward of 10 appears as "+ 10!".
        tvNewAchievementDialogCredits.setText("+ " + rankAchievement.reward + "!");

        imgBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored field, which holds the same achievement that was passed to
                // setUpDialog.
                DialogNewAchievement.this.rankAchievement.share(context);
            }
        });

        // The event is raised each time setUpDialog runs, before the dialog is shown and whether
        // or not the user ever sees it.
        IPlayedCommandListener.PlayedCommandDispatcher.raiseEvent(MainActivity.NEW_PROFILE);
    }


    /**
     * Lets the anonymous click listener dismiss the dialog, since this inside the listener refers
     * to the listener.
     */
    private DialogNewAchievement getThis() {
        return this;
    }
}
