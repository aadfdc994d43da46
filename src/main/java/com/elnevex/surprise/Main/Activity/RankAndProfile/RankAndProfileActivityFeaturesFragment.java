/*
 * Builds the features tab. onCreateView inflates the layout and stores it with the fragment's
 * context, then setUpViews fills the list with the features from
 * SharedPrefsUtils.getLocalFeatures, shows the user's credits, writes the bought-feature count and
 * links the add-coins button to the purchase screen. The credit TextView is shared by this
 * fragment and the list adapter, which receives it at construction.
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
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.Main.User.Rank;
import com.elnevex.surprise.R;

/**
 * Aim: the Features-Tab of the RankAndProfileActivity
 */

public class RankAndProfileActivityFeaturesFragment extends Fragment {


    /**
     * Root view of this tab; it must be set by onCreateView or setLayout before setUpViews runs,
     * since every child lookup goes through it.
     */
    View layout;
    Context context;
    ListView lvFeatures;
    FeatureListAdapter featureListAdapter;
    TextView tvCredits;
    TextView tvFeatureCount;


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
        View view = inflater.inflate(R.layout.activity_rank_and_profile_features_fragment, container, false);
        layout = view;
        context = getContext();

        setUpViews();

        return view;
    }

    /**
     * setup the views
     */
    public void setUpViews() {
        // Running this again finds the same views and swaps in a new adapter built from a fresh
        // read of the stored features.
        lvFeatures = (ListView) layout.findViewById(R.id.lvFeatures);
        tvCredits = (TextView) layout.findViewById(R.id.tvProfileRankViewCredits);
        // The adapter gets the same credit TextView that this method fills below, so both refer to
        // one header view.
        featureListAdapter = new FeatureListAdapter(context, SharedPrefsUtils.getLocalFeatures(context), tvCredits);
        tvFeatureCount = (TextView) layout.findViewById(R.id.tvFeatureCount);

        lvFeatures.setAdapter(featureListAdapter);


        Rank rank = GlobalObjects.getUser(context).getRank();

        // The empty-string concatenation makes the credits a String, so setText shows the value as
        // text.
        tvCredits.setText("" + rank.getCredits());
        ImageButton ibProfileRankAddCoins = (ImageButton) layout.findViewById(R.id.ibProfileRankAddCoins);
        ibProfileRankAddCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase screen on top of the host activity using the fragment's
                // context.
                Intent purchaseActivityIntent = new Intent(getContext(), PurchaseActivity.class);
                startActivity(purchaseActivityIntent);
            }
        });

        // AppFeature writes the number of bought features into tvFeatureCount.
        AppFeature.setBoughtFeatureCount(context, tvFeatureCount);

    }


    //Getter and Setter
    public View getLayout() {
        return layout;
    }

    public void setLayout(View layout) {
        // Replacing the layout does not rebuild the views; call setUpViews afterwards to bind the
        // list and texts to the new layout.
        this.layout = layout;
    }


}
