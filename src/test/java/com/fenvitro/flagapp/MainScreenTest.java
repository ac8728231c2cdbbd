/*
 * Tests the main screen: five tabs over a pager, the Home page's today card built from stored
 * alerts and the last-update time, card and settings taps, the Alerts list with its detail screen,
 * the push-data extra, and that finishing the activity stops delayed work. launch builds the
 * activity and gives it two seconds of main-looper time. Two shadows replace native line breaking
 * and character widths with simple pixel arithmetic, so text can really wrap and be cut off in one
 * test.
 */
package com.fenvitro.flagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.text.LineBreaker;
import android.graphics.text.MeasuredText;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The application context, shared with Fixtures and the default preferences.
     */
    private final Context _context = RuntimeEnvironment.getApplication();

    private FlagAppActivity launch(Intent intent) {
        FlagAppActivity activity = Robolectric.buildActivity(FlagAppActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Two seconds of main-looper time, so posted and delayed work runs before assertions.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ViewGroup tabs(FlagAppActivity activity) {
        // The tab strip is the first child of the sliding tab layout, and its children are the tab
        // labels in order.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slidingTabLayout)).getChildAt(0);
    }

    private static int page(FlagAppActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    @Test
    public void opensOnHomeWithFiveTabsAndTabTapSwitchesPage() {
        FlagAppActivity activity = launch(null);
        ViewGroup strip = tabs(activity);
        String[] titles = { "Home", "Alerts", "Gallery", "Info", "Shop" };
        assertEquals(titles.length, strip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(0, page(activity));
        assertTrue(strip.getChildAt(0).isSelected());

        // Tapping tab 3 both turns the pager and moves the selection.
        strip.getChildAt(3).performClick();
        idle();
        assertEquals(3, page(activity));
        assertTrue(strip.getChildAt(3).isSelected());
    }

    @Test
    public void todayCardOnDayWithoutEvents() {
        // The only alert is three days ahead, so today is full staff with no events and one
        // upcoming alert; nothing has been downloaded, hence Updated Never.
        Fixtures.alert(_context, 1, Alert.AlertType.Event, Alert.FlagStatus.Half, "Flag Day", "d", null,
                new String[0], Fixtures.daysFromNow(3));
        View card = launch(null).findViewById(R.id.today_card);

        TextView status = (TextView) card.findViewById(R.id.statusLabel);
        assertEquals("Fly At Full Staff", status.getText().toString());
        assertEquals(_context.getResources().getColor(R.color.blue_text), status.getCurrentTextColor());
        assertEquals("(No Flag Events Today)", text(card, R.id.alertLabel));
        // The state line is hidden when no alert falls today.
        assertEquals(View.GONE, card.findViewById(R.id.stateLabel).getVisibility());
        assertEquals("1 Upcoming Alert", text(card, R.id.additionalLabel));
        assertEquals("Updated Never", text(card, R.id.lastUpdatedLabel));
    }

    @Test
    public void todayCardShowsHalfStaffDayAfterDownload() {
        // The state is stored first so the alert below can link it by its abbreviation.
        Fixtures.state(_context, "Virginia", "VA");
        FlagAppActivity activity = launch(null);

        // Stored as a download stores them: the Realm change reaches the home card.
        Fixtures.alert(_context, 1, Alert.AlertType.Event, Alert.FlagStatus.Half, "Memorial Day", "d", null,
                new String[] { "VA" }, Fixtures.daysFromNow(0));
        // The promotion on the same day counts as an additional alert and is not shown as the main
        // one.
        Fixtures.alert(_context, 2, Alert.AlertType.Promotion, Alert.FlagStatus.Full, "Sale", "d", null,
                new String[0], Fixtures.daysFromNow(0));
        // Marks the last update as two hours and one minute ago, which the card shows as 2 hours.
        PreferenceManager.getDefaultSharedPreferences(_context).edit()
                .putLong("AlertsLastUpdated", new Date().getTime() - 2 * 3600 * 1000 - 60000).commit();
        // Idling lets the new alerts and the preference reach the card that is already shown.
        idle();

        View card = activity.findViewById(R.id.today_card);
        // The title carries today's date in this pattern.
        assertEquals("Flag Status " + new SimpleDateFormat("MMM d, yyyy").format(new Date()), text(card, R.id.titleLabel));
        TextView status = (TextView) card.findViewById(R.id.statusLabel);
        assertEquals("Fly At Half Staff", status.getText().toString());
        assertEquals(_context.getResources().getColor(R.color.red_text), status.getCurrentTextColor());
        assertEquals("Memorial Day", text(card, R.id.alertLabel));
        assertEquals("VA", text(card, R.id.stateLabel));
        assertEquals("+1 Additional Alert", text(card, R.id.additionalLabel));
        assertEquals("Updated 2 hours ago", text(card, R.id.lastUpdatedLabel));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void cardTapsSwitchPagesAndSettingsButtonOpensSettings() {
        FlagAppActivity activity = launch(null);
        // Each pair is a card id and the page its tap turns to; the qualifier gives a tall screen.
        int[][] cardPages = { { R.id.today_card, 1 }, { R.id.gallery_card, 2 }, { R.id.shop_card, 4 } };
        for (int[] cardPage : cardPages) {
            activity.findViewById(cardPage[0]).performClick();
            idle();
            assertEquals(cardPage[1], page(activity));
            // Goes back to Home through tab 0 before trying the next card.
            tabs(activity).getChildAt(0).performClick();
            idle();
        }

        activity.findViewById(R.id.settingsButton).performClick();
        // The settings button opens the alert preference screen.
        assertEquals(AlertPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Legacy graphics lay any text out on one line, never cut. These break lines as ShadowPaint
     * measures text, a pixel a character, so a long label's last line gets its ellipsis.
     */
    @Implements(LineBreaker.class)
    public static class ShadowBreakingLineBreaker {
        @Implementation
        protected static long nComputeLineBreaks(long ptr, char[] text, long measured, int length, float firstWidth,
                int firstWidthLineCount, float restWidth, float[] tabStops, float defaultTabStop, int indentsOffset) {
            // Packs the text length into the high 32 bits and the line width, at least 1, into the
            // low 32, since each character is one pixel wide; length 250 at width 100 gives (250
            // << 32) | 100.
            return ((long) length << 32) | Math.max(1, (int) restWidth);
        }

        @Implementation
        protected static int nGetLineCount(long result) {
            // The line count is length over width rounded up: 250 over 100 gives 3.
            return Math.max(1, (int) Math.ceil((double) (result >>> 32) / (int) result));
        }

        @Implementation
        protected static int nGetLineBreakOffset(long result, int line) {
            // Each line ends at width times (line + 1), capped at the length, so lines end at 100,
            // 200 and 250.
            return (int) Math.min(result >>> 32, (line + 1) * (long) (int) result);
        }

        @Implementation
        protected static float nGetLineWidth(long result, int line) {
            return nGetLineBreakOffset(result, line) - line * (int) result;
        }
    }

    @Implements(MeasuredText.class)
    public static class ShadowWidthMeasuredText {
        @Implementation
        protected static float nGetCharWidthAt(long ptr, int offset) {
            // Every character measures one pixel, matching the line breaker's arithmetic.
            return 1;
        }
    }

    @Test
    @Config(shadows = { ShadowBreakingLineBreaker.class, ShadowWidthMeasuredText.class })
    public void rowTapOpensDetailWithFullTextOrTheUrl() {
        StringBuilder longText = new StringBuilder();
        // Sixty repetitions make a description long enough to need many lines.
        for (int i = 0; i < 60; i++) {
            longText.append("Flags fly at half staff in honour of the fallen. ");
        }
        String description = longText.toString().trim();
        // Memorial Day has a URL and a long description; Flag Week has a short description and
        // spans three days.
        Fixtures.alert(_context, 1, Alert.AlertType.Event, Alert.FlagStatus.Half, "Memorial Day", description,
                "http://127.0.0.1/memorial", new String[0], Fixtures.daysFromNow(0));
        Fixtures.alert(_context, 2, Alert.AlertType.Event, Alert.FlagStatus.Full, "Flag Week", "Short.",
                "http://127.0.0.1/week", new String[0], Fixtures.daysFromNow(1), Fixtures.daysFromNow(3));
        FlagAppActivity activity = launch(null);
        tabs(activity).getChildAt(1).performClick();
        idle();
        // Tab 1 is the Alerts page.
        assertEquals(1, page(activity));

        RecyclerView list = null;
        // The list comes from the Alerts page's fragment.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertFragment) {
                list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        assertEquals(2, list.getChildCount());
        SimpleDateFormat format = new SimpleDateFormat("MMMM d");
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("MEMORIAL DAY", text(first, R.id.titleLabel));
        // A single-day alert shows one date, while a multi-day alert shows its first and last
        // occurrences joined by a dash.
        assertEquals(format.format(Fixtures.daysFromNow(0)), text(first, R.id.dateLabel));
        assertEquals(format.format(Fixtures.daysFromNow(1)) + " - " + format.format(Fixtures.daysFromNow(3)),
                text(second, R.id.dateLabel));
        // Rows bound again leave no layout listener behind.
        Object listeners = ReflectionHelpers.getField(list.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        // Counts global layout listeners before rebinding; an unchanged count afterwards shows
        // rebound rows leave none behind.
        int count = ReflectionHelpers.callInstanceMethod(listeners, "size");
        list.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals(count, (int) ReflectionHelpers.callInstanceMethod(listeners, "size"));

        // The long-description row opens the detail screen, while the short row opens its URL
        // directly with a view intent.
        tap(list, first);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), detail.getComponent().getClassName());

        tap(list, second);
        Intent direct = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, direct.getAction());
        assertEquals("http://127.0.0.1/week", direct.getDataString());

        // The detail screen is built from the captured intent.
        AlertDetailActivity detailActivity = Robolectric.buildActivity(AlertDetailActivity.class, detail).setup().get();
        idle();
        TextView full = (TextView) detailActivity.findViewById(R.id.alertView).findViewById(R.id.descriptionLabel);
        assertEquals(description, full.getText().toString());
        // Under the shadowed layout, this checks that the whole description shows with nothing cut
        // off.
        assertFalse(AlertAdapter.isTextTruncated(full));
        View learnMore = detailActivity.findViewById(R.id.learnMoreButton);
        // Learn More shows because the alert has a URL, and tapping it opens that URL.
        assertEquals(View.VISIBLE, learnMore.getVisibility());
        learnMore.performClick();
        Intent browse = shadowOf(detailActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://127.0.0.1/memorial", browse.getDataString());
    }

    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        // Touches the middle of the row in the list's coordinates, with the up event 50 ms after
        // the down.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void backStopsThePendingPromptAndTheTodayCardsTicker() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        // A reference date four days back would show the rating prompt after a delay if the
        // activity stayed alive.
        prefs.edit().putLong("happinessReferenceDate", new Date().getTime() - 4 * 24 * 3600 * 1000L).commit();
        ActivityController<FlagAppActivity> controller = Robolectric.buildActivity(FlagAppActivity.class).setup();
        idle();
        // The label is kept after destroy to check that it no longer updates.
        TextView updated = (TextView) controller.get().findViewById(R.id.lastUpdatedLabel);
        controller.get().finish();
        controller.pause().stop().destroy();

        // A fresh update time plus ten seconds of looper time would refresh the label if its
        // ticker still ran; instead it stays Updated Never and no dialog shows.
        prefs.edit().putLong("AlertsLastUpdated", new Date().getTime()).commit();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals("Updated Never", updated.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushExtraOpensAlertsTab() {
        // Push data under the com.parse.Data extra makes the activity open on the Alerts tab, page
        // 1.
        Intent intent = new Intent(_context, FlagAppActivity.class).putExtra("com.parse.Data", "{\"alert\":\"Half staff\"}");
        assertEquals(1, page(launch(intent)));
    }
}
