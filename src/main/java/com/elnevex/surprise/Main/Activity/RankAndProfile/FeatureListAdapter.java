package com.elnevex.surprise.Main.Activity.RankAndProfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.surprise.Main.User.AppFeature;
import com.elnevex.surprise.R;

import java.util.ArrayList;

/**
 * Aim: adapter class of the feature-listView
 */

public class FeatureListAdapter extends BaseAdapter {

    Context context;
    ArrayList<AppFeature> featureList;
    TextView tvCredits;

    public FeatureListAdapter(Context context, ArrayList<AppFeature> features, TextView tvCredits) {
        this.context = context;
        this.featureList = features;
        this.tvCredits = tvCredits;
    }

    @Override
    public int getCount() {
        return featureList.size();
    }

    @Override
    public Object getItem(int position) {
        return featureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated for every call and convertView is ignored: setUpItem attaches the
        // switch listeners and sets visibilities only for some states, so a recycled row would
        // keep those of another feature.
        RelativeLayout rowView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.feature_view, parent, false);

        // The feature fills the row's views and wires its switch and mute-time button.
        featureList.get(position).setUpItem(context, rowView);
        return rowView;
    }

}
