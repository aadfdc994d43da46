/*
 * Builds the achievements tab. onCreateView inflates the layout and stores it with the fragment's
 * context, then setUpViews fills the list from RankAchievement.readJsonAchievementResource, shows
 * the user's credits and the achieved count, and links the add-coins button to the purchase
 * screen. Every value is read once per view creation, so changes made elsewhere appear only when
 * the view is built again.
 */
package com.elnevex.surprise.Main.Activity.RankAndProfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.Rank;
import com.elnevex.surprise.Main.User.RankAchievement;
import com.elnevex.surprise.R;

/**
 * Aim: the "Rank"-Tab of the RankAndProfileActivity
 */

public class RankAndProfileActivityAchievementsFragment extends Fragment {

    /**
     * Root view of this tab, set in onCreateView before setUpViews runs; every child lookup goes
     * through it.
     */
    View layout;
    Context context;
    ListView lvAchievementsRank;
    TextView tvAchievementCount;
    AchievementListAdapter achievementListAdapter;


    /**
     * setup the views
     */
    private void setUpViews() {

        lvAchievementsRank = (ListView) layout.findViewById(R.id.lvAchievementsRank);
        tvAchievementCount = (TextView) layout.findViewById(R.id.tvAchievementCount);

        // The adapter reads its own rank snapshot through Rank.getRankLocally, while the credit
        // text below comes from the user held by GlobalObjects.
        achievementListAdapter = new AchievementListAdapter(context, RankAchievement.readJsonAchievementResource(context));
        lvAchievementsRank.setAdapter(achievementListAdapter);

        // The credits are concatenated to an empty string so setText receives a String and shows
        // the value as text.
        Rank rank = GlobalObjects.getUser(context).getRank();

        ((TextView) layout.findViewById(R.id.tvProfileRankViewCredits)).setText("" + rank.getCredits());
        ImageButton ibProfileRankAddCoins = (ImageButton) layout.findViewById(R.id.ibProfileRankAddCoins);
        ibProfileRankAddCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext is the fragment's context; the purchase screen opens on top of the
                // host activity.
                Intent purchaseActivityIntent = new Intent(getContext(), PurchaseActivity.class);
                startActivity(purchaseActivityIntent);
            }
        });


        // RankAchievement writes the number of achieved items into tvAchievementCount.
        RankAchievement.setAchievedCount(context, tvAchievementCount);

    }

    /**
     * Override and create the View Object when the fragment is created
     *
     * @param inflater:           the layout inflater
     * @param container:          the containing viewgroup
     * @param savedInstanceState: the state of the fragment or null
     * @return the active layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_rank_and_profile_rank_fragment, container, false);
        layout = view;
        // Stored before setUpViews, which passes it to the adapter and to the count helper.
        context = getContext();

        setUpViews();

        return view;
    }

    //Getter and Setter

    public View getLayout() {
        return layout;
    }

    /**
     * Replacing the layout does not run setUpViews again; the views found earlier stay bound to
     * the old layout.
     */
    public void setLayout(View layout) {
        this.layout = layout;
    }


}
