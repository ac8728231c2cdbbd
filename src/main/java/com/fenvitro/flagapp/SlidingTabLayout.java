/*
 * A horizontal scroll view holding one LinearLayout of TextView tabs, built from a ViewPager's
 * adapter. setViewPager wires both directions: each tab's click sets the pager's current item, and
 * a page change listener on the pager calls selectTab. selectTab restyles the tabs and scrolls the
 * chosen one toward the centre. The tabs are built once per setViewPager call, so later changes to
 * the adapter's titles or count appear only after it is called again. setDistributeEvenly affects
 * only tabs built after it.
 */
package com.fenvitro.flagapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page title of the pager's adapter. The selected tab is
 * shown in bold white on the dark background, the others dimmed. A tap on a tab selects its page, and
 * the strip follows the pager when it is swiped.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int SELECTED_COLOR = Color.WHITE;
    /**
     * Opaque colour for the tabs that are not selected.
     */
    private static final int UNSELECTED_COLOR = 0xFF8FA3C8;

    /**
     * The scroll view's only child. It holds the tabs in page order, so child i is the tab for
     * page i.
     */
    private LinearLayout _tabStrip;
    /**
     * Pager that supplies the titles and that tab clicks drive.
     */
    private ViewPager _viewPager;
    /**
     * When true, each tab gets zero width and weight 1; when false, each tab is as wide as its
     * text.
     */
    private boolean _distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when its tabs are narrower than the screen.
        setFillViewport(true);
        setBackgroundResource(R.color.dark_blue_background);

        _tabStrip = new LinearLayout(context);
        _tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(_tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Gives each tab an equal share of the width. Must be called before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        _distributeEvenly = distributeEvenly;
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first lets the tabs be rebuilt without duplicates when a pager is set again.
        _tabStrip.removeAllViews();
        _viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        populateTabStrip();
        // Marks the pager's current page at once, because onPageSelected fires only on later
        // changes.
        selectTab(viewPager.getCurrentItem());
    }

    private void populateTabStrip() {
        PagerAdapter adapter = _viewPager.getAdapter();
        // 12dp converted to pixels for the screen density; for example, it is 24 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(0, padding, 0, padding);

            LinearLayout.LayoutParams params;
            if (_distributeEvenly) {
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }

            // A final copy, so each click listener captures its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _viewPager.setCurrentItem(position);
                }
            });
            _tabStrip.addView(tab, params);
        }
    }

    /**
     * Marks the tab at position and scrolls the strip so that it is in view.
     */
    private void selectTab(int position) {
        for (int i = 0; i < _tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) _tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        // getChildAt gives null for a position that has no tab, and then the scroll is skipped.
        View selected = _tabStrip.getChildAt(position);
        if (selected != null) {
            // Centres the tab by subtracting half the free width from its left edge. For example,
            // a 100 wide tab at 300 in a 400 wide view scrolls to 300 - 150 = 150.
            // HorizontalScrollView clamps values past either end.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }
}
