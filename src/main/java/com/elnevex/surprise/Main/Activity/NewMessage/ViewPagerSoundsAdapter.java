/*
 * Makes one pager page per sound category. Each page is a grid whose SoundsViewAdapter is built
 * from the category at that index, and each tab title is that category's icon. The number of pages
 * is the length of the category array.
 */
package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elnevex.surprise.Main.Command.SoundCategory;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.R;

public class ViewPagerSoundsAdapter extends PagerAdapter {
    /**
     * Starts at a raw 32 and is replaced in the constructor by getDpSize of 32.
     */
    private int imageSize = 32;
    private Context context;
    private SoundCategory[] soundCategories;
    /**
     * A single field that is overwritten by every page the pager instantiates. It therefore refers
     * to the most recently built page, and fillSounds has to run right after it is assigned.
     */
    private GridView gvSounds;

    public ViewPagerSoundsAdapter(Context context, SoundCategory[] soundCategories) {
        this.context = context;
        this.soundCategories = soundCategories;

        imageSize = (int) GeneralUtils.getDpSize(context, 32);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ViewGroup layout;
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = (ViewGroup) inflater.inflate(R.layout.activity_new_message_sounds_grid_sounds, collection, false);
        gvSounds = (GridView) layout.findViewById(R.id.gvSounds);

        collection.addView(layout);
        // The position indexes soundCategories directly. The pager only asks for positions below
        // getCount, which is the array length.
        fillSounds(position);
        return layout;
    }

    private void fillSounds(int position) {
        SoundsViewAdapter soundsViewAdapter = new SoundsViewAdapter(context, soundCategories[position]);
        gvSounds.setAdapter(soundsViewAdapter);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        SpannableString sb;
        // A null category gets a one-space title with no icon, so its tab is blank.
        if(soundCategories[position] != null) {
            Drawable image = soundCategories[position].getImage(context);
            // The icon is drawn as a square, imageSize pixels on each side.
            image.setBounds(0, 0, imageSize, imageSize);

            // Replace blank spaces with image icon
            ImageSpan imageSpan = new ImageSpan(image);
            // The single space is the character the span at 0 to 1 replaces with the icon.
            sb = new SpannableString(" ");
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sb = new SpannableString(" ");
        }

        return sb;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the layout itself, so the page view and its key are the same
        // object.
        return view == object;
    }

    @Override
    public int getCount() {
        return soundCategories.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
