/*
 * Wires the contacts pager to a ViewPagerContactsAdapter and a SlidingTabLayout, both found inside
 * the given layout. Contact and group choices are passed on to that adapter.
 */
package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.elnevex.surprise.Main.User.Contact;
import com.elnevex.surprise.Main.Views.SlidingTabLayout;
import com.elnevex.surprise.R;

public class ViewPagerSlidingTabContacts extends ViewPagerSlidingTab{

    public ViewPagerSlidingTabContacts (Context context, Object[] objects, RelativeLayout relativeLayout) {
        super(context, objects, relativeLayout);
    }

    public void createViewPagerSlidingTab(){
        setViewPager((ViewPager) getRelativeLayout().findViewById(R.id.viewPagerContacts));
        // The objects must be a Contact[], or this cast throws ClassCastException.
        setViewPagerAdapter(new ViewPagerContactsAdapter(getContext(), (Contact[]) getObjects()));
        getViewPager().setAdapter(getViewPagerAdapter());

        setTabs((SlidingTabLayout) getRelativeLayout().findViewById(R.id.slidingTabLayoutContacts));
        getTabs().setDistributeEvenly(true);
        getTabs().setCustomTabView(R.layout.custom_tab, 0);
        getTabs().setSelectedIndicatorColors(getContext().getResources().getColor(R.color.stef_green_200));
        // The tab strip is connected last, after the pager already has its adapter.
        getTabs().setViewPager(getViewPager());
    }

    /**
     * Works only after createViewPagerSlidingTab has run; before that getViewPager returns null.
     */
    public void chooseContact(int contactId) {
        ((ViewPagerContactsAdapter) getViewPager().getAdapter()).addContact(contactId);
    }

    public void chooseGroup(int groupId) {
        ((ViewPagerContactsAdapter) getViewPager().getAdapter()).addGroup(groupId);
    }
}
