/*
 * Supplies the rows of the achievement list. Each row view is inflated once, its child views are
 * cached in an AchievementViewHolder stored as the row's tag, and every getView call hands that
 * holder, the achievement at the position and the rank read at construction to a new
 * RankAchievementItem, which fills the row. Every row reports itself disabled, so the list treats
 * its items as not clickable or selectable.
 */
package com.elnevex.surprise.Main.Activity.RankAndProfile;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.surprise.Main.User.Rank;
import com.elnevex.surprise.Main.User.RankAchievement;
import com.elnevex.surprise.Main.Views.RankAchievementItem;
import com.elnevex.surprise.R;

import java.util.ArrayList;

/**
 * Aim: adapter class of the achievement-listView
 */

public class AchievementListAdapter extends BaseAdapter {

    Context context;
    ArrayList<RankAchievement> achievementList;
    /**
     * Read once in the constructor through Rank.getRankLocally; every row bound later uses this
     * same snapshot, so a rank change appears only in a newly built adapter.
     */
    Rank rank;


    public AchievementListAdapter(Context context, ArrayList<RankAchievement> achievements) {
        this.context = context;
        this.achievementList = achievements;
        rank = Rank.getRankLocally(context);

    }


    /**
     * Returning false here and from isEnabled for every position tells the ListView that no row
     * takes clicks or selection.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return achievementList.size();
    }

    @Override
    public Object getItem(int position) {
        return achievementList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; since hasStableIds returns false, the list does not rely on
        // these ids.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // Only a row that is not recycled is inflated and given a holder; a recycled convertView
        // already carries its holder as tag, so the findViewById lookups run once per row view.
        if (convertView == null) {
            rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.achievement, null);

            AchievementViewHolder holder = new AchievementViewHolder();

            holder.ivAchievement = (ImageView) rowView.findViewById(R.id.ivAchievement);
            holder.tvAchievementName = (TextView) rowView.findViewById(R.id.tvAchievementName);
            holder.tvAchievementDescription = (TextView) rowView.findViewById(R.id.tvAchievementDescription);
            holder.tvAchievementPoints = (TextView) rowView.findViewById(R.id.tvAchievementPoints);
            holder.tvAchievementPercentage = (TextView) rowView.findViewById(R.id.tvAchievementPercentage);
            holder.tvAchievementPointsDone = (TextView) rowView.findViewById(R.id.tvAchievementPointsDone);
            holder.tvProgressLabel = (TextView) rowView.findViewById(R.id.tvProgressLabel);

            rowView.setTag(holder);
        }

        // Valid for both paths: a new row just got its tag above, and a recycled row got it when
        // it was first inflated.
        AchievementViewHolder holder = (AchievementViewHolder) rowView.getTag();

        // The item receives the holder's views, the achievement at this position and the cached
        // rank to fill the row; the view returned is still rowView.
        RankAchievementItem rankAchievementItem = new RankAchievementItem(context);
        rankAchievementItem.setUpItem(holder, achievementList.get(position), rank);
        return rowView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Reports one view type per achievement, or 1 for an empty list, since the count must be
        // at least 1; with 5 achievements this returns 5, while getItemViewType puts every row in
        // type 0.
        return achievementList.size() > 0 ? achievementList.size() : 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Cache of one row's child views, filled once when the row is inflated and kept as that row's
     * tag.
     */
    public static class AchievementViewHolder {
        public TextView tvAchievementName;
        public TextView tvAchievementDescription;
        public ImageView ivAchievement;
        public TextView tvAchievementPoints;
        public TextView tvAchievementPercentage;
        public TextView tvAchievementPointsDone;
        public TextView tvProgressLabel;
    }

}
