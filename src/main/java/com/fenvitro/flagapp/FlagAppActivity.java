/*
 * Main tabbed screen: it sets up the location helper, binds a view pager of fragments to a sliding
 * tab strip, and opens the alerts tab when started from a push notification. Each resume downloads
 * alerts and albums and may schedule the happiness prompt, and both pausing and saving state
 * cancel a prompt that is still pending. The home screen's buttons switch tabs by index through
 * the fragment interaction callbacks.
 */
package com.fenvitro.flagapp;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.parse.ParseInstallation;

import java.util.Date;

public class FlagAppActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener, AlertFragment.OnFragmentInteractionListener, GalleryFragment.OnFragmentInteractionListener, ShopFragment.OnFragmentInteractionListener, ResourceFragment.OnFragmentInteractionListener, GalleryPhotoFragment.OnFragmentInteractionListener {
    private SlidingTabLayout _slidingTabLayout;
    private ViewPager _viewPager;
    private FlagAppViewPagerAdapter _viewPagerAdapter;
    /**
     * Holds the handler from the most recent scheduling in checkHappiness. It stays null until a
     * prompt has been scheduled.
     */
    private Handler _happinessHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocationHelper.getInstance().initialize(this);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_flag_app);

        _viewPagerAdapter = new FlagAppViewPagerAdapter(getSupportFragmentManager());

        _slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        _slidingTabLayout.setDistributeEvenly(true);

        _viewPager = (ViewPager) findViewById(R.id.viewPager);
        _viewPager.setAdapter(_viewPagerAdapter);
        _slidingTabLayout.setViewPager(_viewPager);

        // If we are launched from a notification open up alert tab
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // The "com.parse.Data" extra marks a launch from a push. Index 1 is the alerts tab,
            // the same index used in onFragmentInteraction.
            String notification = this.getIntent().getExtras().getString("com.parse.Data");
            if (notification != null) {
                _viewPager.setCurrentItem(1);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // These refreshes run on every resume, not only when the activity is created.
        NetworkHelper.getInstance().downloadAlerts(null);

        NetworkHelper.getInstance().downloadCategory(NetworkHelper.AppCategory.CategoryAlbums, null);

        checkHappiness();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A prompt still pending when the screen goes would show on a finished activity;
        // onResume schedules it again.
        if (_happinessHandler != null) {
            _happinessHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Cancel any pending happiness prompt
        if (_happinessHandler != null) {
            _happinessHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Decides whether to show the happiness prompt. It returns early if a review is stored for
     * this version name, records a reference time on the first call, and after three days posts
     * the prompt with a delay.
     */
    public void checkHappiness() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();

        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String happinessVersion = currentInstallation.getString("happinessVersion");

            if (happinessVersion == null) {
                // A missing value is treated as "", so equals never sees null and a missing
                // version never matches a real version name.
                happinessVersion = "";
            }

            // Already written a review for this version
            if (currentInstallation.getString("happiness") != null && happinessVersion.equals(version)) {
                return;
            }

            long time = new Date().getTime();

            long referenceDateTime = prefs.getLong("happinessReferenceDate", 0);
            // 1000*60*60*24*3 = 259,200,000 ms, which fits in an int before it is widened to long.
            long threeDaysMillis = 1000*60*60*24*3;

            // Save a date at which we should start showing the dialog
            if (referenceDateTime == 0) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putLong("happinessReferenceDate", time);
                edit.commit();
            } else if ((time-referenceDateTime) >= threeDaysMillis) {
                // The Handler binds to the calling thread's looper. Since onResume calls this on
                // the main thread, the runnable runs on the UI thread.
                _happinessHandler = new Handler();
                _happinessHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HappinessHelper.presentHappiness(FlagAppActivity.this, false);
                    }
                }, 10000);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no prompt is scheduled.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true even though no menu items are inflated here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onFragmentInteraction(HomeFragment.HomeScreenAction action) {
        // Home Fragment
        switch (action) {
            case Alerts:
                _viewPager.setCurrentItem(1);
                break;
            case Gallery:
                _viewPager.setCurrentItem(2);
                break;
            case Shop:
                _viewPager.setCurrentItem(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentInteraction(GalleryPhotoFragment frag) {
    }
}
