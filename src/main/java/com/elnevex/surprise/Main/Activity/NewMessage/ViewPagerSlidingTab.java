/*
 * Holds the pieces of a tabbed pager in fields: context, source objects, the enclosing layout, the
 * tab strip, the ViewPager and its adapter. createViewPagerSlidingTab is empty here. Subclasses
 * override it to find the views, build the adapter and store everything through these setters.
 */
package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.elnevex.surprise.Main.Views.SlidingTabLayout;

public class ViewPagerSlidingTab {
    private Context context;
    /**
     * Each subclass casts this array to its own element type, so its runtime type has to match
     * that subclass.
     */
    private Object[] objects;
    private RelativeLayout relativeLayout;
    private SlidingTabLayout tabs;
    private ViewPager viewPager;
    private PagerAdapter viewPagerAdapter;

    public ViewPagerSlidingTab (Context context, Object[] objects, RelativeLayout relativeLayout) {
        this.context = context;
        this.objects = objects;
        this.relativeLayout = relativeLayout;
    }

    /**
     * Empty in this class, so the tabs, pager and adapter stay null until a subclass's override
     * fills them.
     */
    public void createViewPagerSlidingTab(){

    }

    public PagerAdapter getViewPagerAdapter() {
        return viewPagerAdapter;
    }

    public void setViewPagerAdapter(PagerAdapter viewPagerAdapter) {
        this.viewPagerAdapter = viewPagerAdapter;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Object[] getObjects() {
        return objects;
    }

    public void setObjects(Object[] objects) {
        this.objects = objects;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public void setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
    }

    public SlidingTabLayout getTabs() {
        return tabs;
    }

    public void setTabs(SlidingTabLayout tabs) {
        this.tabs = tabs;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
