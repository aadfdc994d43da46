package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Day switch of the time slide with two pages: today and tomorrow. The pages stay empty, the time
 * picker lies outside the pager; NewMessageActivity adds a day when the second page is current.
 */
public class ViewPagerTimeAdapter extends PagerAdapter {
    private static final int DAYS = 2;
    private Context context;

    public ViewPagerTimeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View layout = new FrameLayout(context);
        collection.addView(layout);
        return layout;
    }

    /**
     * "Today" and "Tomorrow" in the device language, as the platform words them.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(now + position * DateUtils.DAY_IN_MILLIS, now, DateUtils.DAY_IN_MILLIS);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return DAYS;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
