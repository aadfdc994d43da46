/*
 * Shows the user's profile as three action-bar tabs (profile, achievements, features) backed by a
 * ViewPager of fragments. Selecting a tab moves the pager and swiping a page selects the matching
 * tab, so the two stay in step, and the chosen index is kept in currentItemSelected. The screen
 * joins RankChangeDispatcher in onCreate and leaves it in onDestroy; string events show or hide a
 * progress overlay or rebuild the pager adapter, while any other event rebuilds it and may restore
 * a scroll offset. The pager, its adapter and the fragment manager are static fields shared by
 * every instance of this screen.
 */
package com.elnevex.surprise.Main.Activity.RankAndProfile;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevex.surprise.Main.Activity.Login.LoginActivity;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.Main.User.User;
import com.elnevex.surprise.Main.Utils.LoginUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;
import com.facebook.login.LoginManager;

import java.util.Locale;

public class RankAndProfileActivity extends AppCompatActivity implements ActionBar.TabListener, IRankChangeListener {

    public static FragmentManager fragmentManager;
    public static ViewPager mViewPager;
    public static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Index of the last selected tab, written only in onTabSelected and re-applied after
     * setUpViews and after every adapter rebuild.
     */
    private int currentItemSelected = 0;

    //Scan the state if the activity is destroyed
    private boolean isDestroyed = true;


    /**
     * Activity LifeCycle
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_and_profile);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Takes slot 0 of the dispatcher; a later instance of this screen replaces this one there.
        IRankChangeListener.RankChangeDispatcher.add(this);
        setUpViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isDestroyed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        IRankChangeListener.RankChangeDispatcher.remove(this);
        // After this the pager, its adapter and the fragment manager are null. onTabSelected
        // builds them again if it is called later.
        mViewPager = null;
        mSectionsPagerAdapter = null;
        fragmentManager = null;
    }


    //views

    /**
     * setup views
     */
    private void setUpViews() {

        // Clears any child views left in the pager before a new adapter is set on it.
        mViewPager.removeAllViews();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setCustomView(R.layout.titleview);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.title);

        tvTitle.setText(R.string.your_profile);

        setUpViewPager();

        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            // Each tab has this activity as listener, so selecting tab i runs onTabSelected and
            // moves the pager to page i.
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
        }

        //If following intent has extra "page" show the intended page
        if (getIntent().hasExtra("page")) {
            // A caller opens a given tab with an int extra named "page"; if that extra is not an
            // int, page 0 is used.
            int page = getIntent().getIntExtra("page", 0);
            mViewPager.setCurrentItem(page);
        }

        // A value above 0 re-applies the page of a tab already chosen through onTabSelected on
        // this instance.
        if (currentItemSelected > 0) {
            mViewPager.setCurrentItem(currentItemSelected);
        }

    }

    private void setUpViewPager() {
        // Fills the static fragment manager, adapter and pager; onTabSelected also calls this when
        // the pager is null.
        fragmentManager = getSupportFragmentManager();
        mSectionsPagerAdapter = new SectionsPagerAdapter(fragmentManager);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A swipe to page 2 selects tab 2, which runs onTabSelected, records 2 and sets the pager
        // to that same page.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);
            }
        });
    }


    /**
     * logout user
     *
     * @param item
     */
    public void doLogOut(MenuItem item) {

        // Signs out from the provider the user logged in with (Facebook only when
        // LoginUtils.callFacebookLogout returns true, Google through LoginUtils); any other user
        // type gets only the shared-preferences logout below.
        User user = GlobalObjects.getUser(RankAndProfileActivity.this);
        if (user.getUserType() == User.USER_TYPE_FB) { //Facebook
            if (LoginUtils.callFacebookLogout(getContext())) {
                LoginManager.getInstance().logOut();
            }
        } else if (user.getUserType() == User.USER_TYPE_GOOGLE) { //Google
            LoginUtils.callGoogleLogout(this);
        } else if (user.getUserType() == User.USER_TYPE_MYASH) {

        }
        SharedPrefsUtils.logOut(this);


        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        // Finishing removes this screen from the back stack, so pressing back on the login screen
        // does not return here.
        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rank_and_profile, menu);
        return true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // Recorded before the pager moves so setUpViews and both update methods can restore it
        // after the adapter is replaced.
        currentItemSelected = tab.getPosition();

        if (mViewPager == null) {
            setUpViewPager();
        }
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    private Context getContext() {
        return this;
    }

    @Override
    public void onEventRaised(Object arguments) {
        // String events match by text: "startProgress" fades the overlay in, "hideProgress" fades
        // it out when visible, "purchase" and "update" rebuild the adapter, and other strings do
        // nothing. Any non-String argument, for example an Integer 120, rebuilds the pager through
        // update(Object), sets its scrollY to 120, then hides a visible overlay.
        if (arguments.getClass() == String.class) {
            if (arguments.equals("startProgress")) {
                ViewUtils.fadeIn(getContext(), findViewById(R.id.reLaProgressFeatures));
                // bringToFront moves the overlay to the top of its parent's drawing order so it
                // covers the sibling views.
                findViewById(R.id.reLaProgressFeatures).bringToFront();
            } else if (arguments.equals("hideProgress")) {
                // Only a visible overlay is faded out, so a hidden one is not animated again.
                if (findViewById(R.id.reLaProgressFeatures).getVisibility() == View.VISIBLE)
                    ViewUtils.fadeOut(getContext(), findViewById(R.id.reLaProgressFeatures));
            } else if (arguments.equals("purchase") || arguments.equals("update")) {
                update();
            }

        } else {
            //For Update Scroll Position
            update(arguments);

            //IsProgress active, hide it
            if (findViewById(R.id.reLaProgressFeatures).getVisibility() == View.VISIBLE)
                ViewUtils.fadeOut(getContext(), findViewById(R.id.reLaProgressFeatures));
        }
    }

    /**
     * Unlike update(), this looks the pager up again and sets the adapter without null checks,
     * then restores currentItemSelected; an Integer argument becomes the pager's vertical scroll
     * offset on API 14 and up, where View.setScrollY exists.
     */
    private void update(Object arguments) {

        fragmentManager = getSupportFragmentManager();
        // FragmentPagerAdapter finds fragments by tags built from the pager id and position, so a
        // new adapter on the same fragment manager may reuse pages already added instead of
        // calling getItem again.
        mSectionsPagerAdapter = new SectionsPagerAdapter(fragmentManager);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setCurrentItem(currentItemSelected);

        if (arguments.getClass() == Integer.class) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mViewPager.setScrollY((Integer) arguments);
            }
        }

    }

    /**
     * Rebuilds the adapter on the pager already held; the adapter check always passes since it was
     * just constructed, and the pager check skips the rebuild when onDestroy has nulled it.
     */
    private void update() {

        fragmentManager = getSupportFragmentManager();
        mSectionsPagerAdapter = new SectionsPagerAdapter(fragmentManager);

        if (fragmentManager != null) {
            if (mViewPager != null) {
                if (mSectionsPagerAdapter != null) {


                    mViewPager.setAdapter(mSectionsPagerAdapter);
                    mViewPager.setCurrentItem(currentItemSelected);

                }
            }

        }

    }



    /**
     * Creates the fragments of the tabs.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns the tab fragment for the given section number.
         */
        public static Fragment newInstance(Context context, int sectionNumber) {

            // Section 0 maps to the profile fragment, which also receives the context through
            // init, 1 to achievements, and every other number, negatives included, to features.
            Fragment fragment;

            switch (sectionNumber) {
                case 0:
                    fragment = new RankAndProfileActivityProfileFragment();
                    ((RankAndProfileActivityProfileFragment) fragment).init(context);
                    Bundle args = new Bundle();
                    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
                    break;
                case 1:
                    //achievement
                    fragment = new RankAndProfileActivityAchievementsFragment();
                    args = new Bundle();
                    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
                    break;
                default:
                    //Features
                    fragment = new RankAndProfileActivityFeaturesFragment();
                    args = new Bundle();
                    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
                    break;
            }

            return fragment;
        }

        /**
         * Empty Constructor
         */
        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Returns the base Fragment result unchanged; the pages actually shown come from
            // newInstance, which never creates this class.
            return super.onCreateView(inflater, container, savedInstanceState);
        }


    }

    /**
     * Inner class so it can read string resources and the application context from the activity;
     * FragmentPagerAdapter calls getItem only for a position whose fragment the fragment manager
     * does not already hold.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragments are given the application context rather than this activity.
            return PlaceholderFragment.newInstance(RankAndProfileActivity.this.getApplicationContext(), position);
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Titles are upper-cased with the default locale; a position outside 0 to 2 returns
            // null.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.title_activity_profile).toUpperCase(l);
                    break;
                case 1:
                    title = getString(R.string.achievements).toUpperCase(l);
                    break;

                case 2:
                    title = getString(R.string.title_activity_features).toUpperCase(l);
                    break;
            }
            return title;
        }
    }


}
