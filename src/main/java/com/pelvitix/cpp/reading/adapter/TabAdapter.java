/*
 * Keeps a ViewPager and a TabLayout on one shared list of fragment classes. The constructor
 * installs this adapter on the pager and hooks up the library's paired listeners, so addTab only
 * has to append a class with its arguments and add the matching tab. getItem builds a page's
 * fragment from the stored class name and arguments only when the pager asks for that position.
 */
package com.pelvitix.cpp.reading.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * One tab and one pager page per addTab call; the tab and the page follow each other both ways.
 */
public class TabAdapter extends FragmentPagerAdapter {
    private final FragmentActivity mActivity;
    private final ViewPager mViewPager;
    private final TabLayout mTabLayout;
    /**
     * Parallel to mArgs: index i of each list describes page i.
     */
    private final ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
    private final ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

    public TabAdapter(FragmentActivity activity, ViewPager pager, TabLayout tabLayout) {
        super(activity.getSupportFragmentManager());
        mActivity = activity;
        mViewPager = pager;
        mTabLayout = tabLayout;
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }

    public void addTab(int titleRes, Class<?> clss, Bundle args, boolean selected) {
        mClasses.add(clss);
        mArgs.add(args);
        // The pager has to see the new count before setCurrentItem below can select the new last
        // index.
        notifyDataSetChanged();
        mTabLayout.addTab(mTabLayout.newTab().setText(titleRes), selected);
        if (selected) {
            mViewPager.setCurrentItem(mClasses.size() - 1);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(mActivity, mClasses.get(position).getName(), mArgs.get(position));
    }

    @Override
    public int getCount() {
        return mClasses.size();
    }
}
