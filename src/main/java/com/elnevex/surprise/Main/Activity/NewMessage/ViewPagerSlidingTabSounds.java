/*
 * Wires the sound-category pager to a ViewPagerSoundsAdapter and a SlidingTabLayout. A page-change
 * listener records the current scroll position, which callers read through getCurrentPosition.
 */
package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.elnevex.surprise.Main.Command.SoundCategory;
import com.elnevex.surprise.Main.Views.SlidingTabLayout;
import com.elnevex.surprise.R;

public class ViewPagerSlidingTabSounds extends ViewPagerSlidingTab{
    /**
     * Both fields are written only from onPageScrolled, so they stay 0 until the first scroll
     * event.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0;
    private RelativeLayout reLaNewMessageSounds;

    public ViewPagerSlidingTabSounds (Context context, SoundCategory[] objects, RelativeLayout reLaNewMessageSounds) {
        super(context, objects, reLaNewMessageSounds);
        this.reLaNewMessageSounds = reLaNewMessageSounds;
    }

    public void createViewPagerSlidingTab(){
        ViewPager viewPager = (ViewPager) reLaNewMessageSounds.findViewById(R.id.viewPagerSounds);
        // ViewPager reports the index of the leftmost visible page and how far, from 0 up to 1,
        // the next page has moved in. Halfway from page 1 to page 2 gives position 1 and offset
        // 0.5.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setViewPager(viewPager);

        // The constructor only accepts SoundCategory[], so this cast matches unless setObjects has
        // since stored another array type.
        ViewPagerSoundsAdapter adapter = new ViewPagerSoundsAdapter(getContext(), (SoundCategory[]) getObjects());
        setViewPagerAdapter(adapter);
        viewPager.setAdapter(adapter);

        setTabs((SlidingTabLayout) reLaNewMessageSounds.findViewById(R.id.slidingTabLayoutSoundCategories));
        getTabs().setDistributeEvenly(true);
        getTabs().setCustomTabView(R.layout.custom_tab, 0);
        getTabs().setSelectedIndicatorColors(getContext().getResources().getColor(R.color.material_cyan_600));
        getTabs().setViewPager(getViewPager());
    }

    /**
     * Returns the last scrolled-to index, which is the left page while a swipe is in progress.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }
}
