/*
 * Gives the main ViewPager one fragment per tab and the labels the tab strip shows. TITLES fixes
 * both the page count and the titles, so a new page needs a title and a case added together.
 */
package com.fenvitro.flagapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen's five pages. The order must match the page numbers FlagAppActivity uses:
 * 0 home, 1 alerts, 2 gallery, 3 info and 4 shop.
 */
public class FlagAppViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Index i holds the title of page i, and the array's length is the page count.
     */
    private static final String[] TITLES = { "Home", "Alerts", "Gallery", "Info", "Shop" };

    public FlagAppViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                // Upcoming alerts of every type, not just holidays.
                return AlertFragment.newInstance(false);
            case 2:
                return new GalleryFragment();
            case 3:
                return new ResourceFragment();
            // Position 4, and any position past 3, gets the shop page; getCount keeps positions
            // between 0 and 4.
            default:
                return new ShopFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
