/*
 * Fills one achievement row. setUpItem takes its views from an AchievementListAdapter view holder,
 * looks up the name and description by achievement.id in string arrays, and shows the achievement
 * as done or pending for the given rank. Done achievements fade in fully and show the done label;
 * pending ones are dimmed and show their reward.
 */
package com.elnevex.surprise.Main.Views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.RankAndProfile.AchievementListAdapter;
import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.User.Rank;
import com.elnevex.surprise.Main.User.RankAchievement;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

public class RankAchievementItem extends RelativeLayout {
    
    private ImageView ivAchievement;
    private TextView tvAchievementName, tvAchievementDescription, tvAchievementPercentage,
                    tvAchievementPoints, tvAchievementPointsDone, tvProgressLabel;
    private RankAchievement achievement;

    public RankAchievementItem(Context context) {
        super(context);
    }

    /**
     * Works on the holder's views rather than on children of this layout, so every holder field
     * used here must be set.
     */
    public void setUpItem(AchievementListAdapter.AchievementViewHolder viewHolder, RankAchievement achievement, Rank rank) {
        // assign referenced items
        this.achievement = achievement;
        ivAchievement = viewHolder.ivAchievement;
        tvAchievementName = viewHolder.tvAchievementName;
        tvAchievementDescription = viewHolder.tvAchievementDescription;
        tvAchievementPoints = viewHolder.tvAchievementPoints;
        tvAchievementPercentage = viewHolder.tvAchievementPercentage;
        tvAchievementPointsDone = viewHolder.tvAchievementPointsDone;
        tvProgressLabel = viewHolder.tvProgressLabel;

        // set contents
        String[] arrayName = getContext().getResources().getStringArray(R.array.achievement_names);
        String[] arrayDesc = getContext().getResources().getStringArray(R.array.achievement_descriptions);
        // only present data if resources are correctly assigned
        if (arrayDesc.length > achievement.id) {
            tvAchievementName.setText(arrayName[achievement.id]);
            ivAchievement.setImageDrawable(achievement.getImage(getContext()));
            tvAchievementDescription.setText(arrayDesc[achievement.id]);
            // tvProgressLabel is passed along with the rank to build the progress text.
            tvAchievementPercentage.setText(achievement.getFinishedString(rank, tvProgressLabel));

            if (achievement.isDone(rank)) {
                // INVISIBLE keeps the points slot in the layout while the done label is shown.
                tvAchievementPoints.setVisibility(INVISIBLE);
                tvAchievementPointsDone.setVisibility(VISIBLE);

                ViewUtils.fadeIn(getContext(), ivAchievement);
                ViewUtils.fadeIn(getContext(), tvAchievementName);
                ViewUtils.fadeIn(getContext(), tvAchievementDescription);
                ViewUtils.fadeIn(getContext(), tvAchievementPercentage);
            } else {
                tvAchievementPoints.setVisibility(VISIBLE);
                // A reward of 50 shows "+ 50"; the GONE below takes the done label out of the
                // layout entirely.
                tvAchievementPoints.setText("+ "+achievement.reward);
                tvAchievementPointsDone.setVisibility(GONE);

                // Pending achievements get the dimmed fades, the darker one for the text views.
                ViewUtils.fadeSmall(getContext(), ivAchievement);
                ViewUtils.fadeSmallDarker(getContext(), tvAchievementName);
                ViewUtils.fadeSmallDarker(getContext(), tvAchievementDescription);
                ViewUtils.fadeSmallDarker(getContext(), tvAchievementPercentage);
            }
        }





    }



    /**
     * The four-argument RelativeLayout constructor exists only from API 21.
     */
    @TargetApi(21)
    public RankAchievementItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RankAchievementItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RankAchievementItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankAchievement getRankAchievement() {
        return achievement;
    }

    /**
     * Does not refresh the views; setUpItem must run again to show another achievement.
     */
    public void setRankAchievement(RankAchievement achievement) {
        this.achievement = achievement;
    }
}
