/*
 * Checks the Info and Shop tabs of the main screen. The Info list shows a holiday row first, then
 * one row per entry of the FlagInfo asset folder; a row tap starts ResourceActivity, which shows a
 * page in a WebView, a nested folder list, or the list of holidays. tab builds a new main
 * activity, turns its pager and finds that page's fragment. The local tap helper sends a real down
 * and up touch, then builds the activity from the intent that the touch started.
 */
package com.fenvitro.flagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoTabTest {
    private final Context _context = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs everything queued on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen turned to the given page, and that page's fragment. */
    private static Fragment tab(int page, Class<? extends Fragment> type) {
        FlagAppActivity activity = Robolectric.buildActivity(FlagAppActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(page, false);
        // Turning without animation and then idling lets the pager attach the page's fragment
        // before the search.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // fail throws, so the return after it exists only to satisfy the compiler.
        fail("no " + type.getSimpleName());
        return null;
    }

    private static RecyclerView infoList() {
        // Page 3 is Info, and its fragment's root view is the list itself.
        return (RecyclerView) tab(3, ResourceFragment.class).getView();
    }

    private static List<String> rows(RecyclerView list, int labelId) {
        List<String> texts = new ArrayList<>();
        // Reads only the rows currently laid out, so rows scrolled off screen would be missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(labelId)).getText().toString());
        }
        return texts;
    }

    /** Taps the row as a finger would, and opens the activity that the tap started. */
    private static AppCompatActivity tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Touches 10 px in from the row's left edge at mid-height, in the list's own coordinates,
        // so the row must already be laid out.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Started intents are read from the application's shadow, so taps made in any activity are
        // found there.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResourceActivity.class.getName(), intent.getComponent().getClassName());
        // The started activity is built from the intent and then idled so its fragment or page has
        // loaded.
        AppCompatActivity activity = Robolectric.buildActivity(ResourceActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView folderList(AppCompatActivity activity) {
        // The folder screen places its list fragment in the content container.
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    private static String pageUrl(AppCompatActivity activity) {
        // The page screen's first content child is taken as the WebView.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void infoTabShowsRowsAndFileRowOpensItsPage() {
        RecyclerView list = infoList();
        // The holiday row precedes the rows derived from the asset folder.
        assertEquals(Arrays.asList("List of Flag Holidays", "Flag Etiquette", "Guides", "History"),
                rows(list, R.id.resourceLabel));

        // The holiday row comes first, so each file row sits one position after its file.
        AppCompatActivity page = tap(list, 3);
        // Position 3 is the History file, loaded from its path under the asset folder.
        assertEquals("History", page.getTitle().toString());
        assertEquals("file:///android_asset/FlagInfo/History.html", pageUrl(page));

        // Home in the action bar finishes the page screen.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void folderRowListsThatFolderWithoutHolidayRow() {
        // Position 2 is the Guides folder, whose screen lists only its own contents.
        AppCompatActivity folder = tap(infoList(), 2);
        assertEquals("Guides", folder.getTitle().toString());
        RecyclerView list = folderList(folder);
        assertEquals(Arrays.asList("Folding"), rows(list, R.id.resourceLabel));

        // Inside a folder there is no holiday row, so the first file sits at position 0.
        AppCompatActivity page = tap(list, 0);
        assertEquals("Folding", page.getTitle().toString());
        assertEquals("file:///android_asset/FlagInfo/Guides/Folding.html", pageUrl(page));
    }

    @Test
    public void holidayRowListsEveryHolidayPastOnesToo() {
        // The alerts are stored before the tab is built, so the holiday screen can read them when
        // it opens.
        Fixtures.alert(_context, 1, Alert.AlertType.Holiday, Alert.FlagStatus.Full, "Later Day", "d", null,
                new String[0], Fixtures.daysFromNow(60));
        Fixtures.alert(_context, 2, Alert.AlertType.Holiday, Alert.FlagStatus.Half, "Past Day", "d", null,
                new String[0], Fixtures.daysFromNow(-30));
        Fixtures.alert(_context, 3, Alert.AlertType.Event, Alert.FlagStatus.Full, "Some Event", "d", null,
                new String[0], Fixtures.daysFromNow(1));

        // The holiday screen lists only Holiday alerts, past ones included, in date order and
        // upper case; the Event alert is left out.
        AppCompatActivity holidays = tap(infoList(), 0);
        assertEquals("List of Flag Holidays", holidays.getTitle().toString());
        RecyclerView list = (RecyclerView) holidays.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("PAST DAY", "LATER DAY"), rows(list, R.id.titleLabel));
    }

    @Test
    public void shopTabLoadsShopPage() {
        // Page 4 is Shop, whose WebView loads the shop URL resource.
        WebView webView = (WebView) tab(4, ShopFragment.class).getView().findViewById(R.id.webView);
        assertEquals(_context.getString(R.string.shop_url), shadowOf(webView).getLastLoadedUrl());
    }
}
