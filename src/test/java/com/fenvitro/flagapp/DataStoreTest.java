/*
 * Checks the Alert queries that work on stored data: the upcoming window, the current occurrence,
 * sort order, the alert of the day, the best state, and deleting one category. Each test starts
 * from three states, then stores alerts through Fixtures with occurrence dates relative to today
 * and compares the resulting alert ids as a printed list.
 */
package com.fenvitro.flagapp;

import static com.fenvitro.flagapp.Fixtures.daysFromNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    /**
     * Passed as the state list when an alert needs no states.
     */
    private static final String[] NONE = {};
    private Context _context;
    private Realm _realm;

    @Before
    public void setUp() {
        _context = RuntimeEnvironment.getApplication();
        _realm = Realm.getInstance(_context);
        Fixtures.state(_context, "Virginia", "VA");
        Fixtures.state(_context, "Pennsylvania", "PA");
        Fixtures.state(_context, "Alabama", "AL");
    }

    private Alert alert(int id, Alert.AlertType type, Alert.FlagStatus status, String title, Date... dates) {
        return Fixtures.alert(_context, id, type, status, title, "", "", NONE, dates);
    }

    /**
     * Turns alerts into their ids in list order, so an assertion on the printed list checks
     * membership and order together.
     */
    private static ArrayList<Integer> ids(ArrayList<Alert> alerts) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Alert alert : alerts) {
            ids.add(alert.getAlertId());
        }
        return ids;
    }

    @Test
    public void upcomingAlertsKeepTodayThroughTheSameDayNextMonth() {
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.setTime(daysFromNow(0));
        nextMonth.add(Calendar.MONTH, 1);
        Date dayAfterNextMonth = new Date(nextMonth.getTimeInMillis() + 24 * 3600 * 1000L);

        alert(1, Alert.AlertType.Event, Alert.FlagStatus.Full, "today", daysFromNow(0));
        alert(2, Alert.AlertType.Event, Alert.FlagStatus.Full, "next month", nextMonth.getTime());
        alert(3, Alert.AlertType.Event, Alert.FlagStatus.Full, "yesterday", daysFromNow(-1));
        alert(4, Alert.AlertType.Event, Alert.FlagStatus.Full, "too late", dayAfterNextMonth);

        ArrayList<Alert> upcoming = Alert.upcomingAlerts(_realm.allObjects(Alert.class));

        assertEquals("[1, 2]", ids(upcoming).toString());
    }

    @Test
    public void currentOccurrenceIsTheNextOneElseTheLatestPastOne() {
        Alert future = alert(1, Alert.AlertType.Event, Alert.FlagStatus.Full, "a", daysFromNow(9), daysFromNow(-3), daysFromNow(2));
        Alert past = alert(2, Alert.AlertType.Event, Alert.FlagStatus.Full, "b", daysFromNow(-9), daysFromNow(-2), daysFromNow(-5));

        assertEquals(daysFromNow(2), Alert.currentOccurrence(future).getDate());
        assertEquals(daysFromNow(-2), Alert.currentOccurrence(past).getDate());
    }

    @Test
    public void sortOrdersByDateThenPriorityThenTitle() {
        Date day = daysFromNow(3);
        alert(1, Alert.AlertType.Promotion, Alert.FlagStatus.Full, "b promotion", day);
        alert(2, Alert.AlertType.Promotion, Alert.FlagStatus.Full, "A promotion", day);
        alert(3, Alert.AlertType.Holiday, Alert.FlagStatus.Half, "z holiday", day);
        alert(4, Alert.AlertType.Event, Alert.FlagStatus.Full, "later", daysFromNow(4));
        alert(5, Alert.AlertType.Promotion, Alert.FlagStatus.Full, "earlier", daysFromNow(1));

        ArrayList<Alert> sorted = Alert.sort(new ArrayList<>(_realm.allObjects(Alert.class)), _context);

        assertEquals("[5, 3, 2, 1, 4]", ids(sorted).toString());
    }

    @Test
    public void alertOfTheDayIsTodaysHighestPriorityEventOrHoliday() {
        assertNull(Alert.alertOfTheDay(_context));

        alert(1, Alert.AlertType.Event, Alert.FlagStatus.Full, "full event", daysFromNow(0));
        alert(2, Alert.AlertType.Holiday, Alert.FlagStatus.Half, "half holiday", daysFromNow(0));
        alert(3, Alert.AlertType.Event, Alert.FlagStatus.Half, "tomorrow", daysFromNow(1));
        alert(4, Alert.AlertType.Promotion, Alert.FlagStatus.Half, "promotion", daysFromNow(0));

        assertEquals(2, Alert.alertOfTheDay(_context).getAlertId());
    }

    @Test
    public void bestStatePrefersTheCurrentStateElseTheFirstByName() {
        Alert alert = Fixtures.alert(_context, 1, Alert.AlertType.Event, Alert.FlagStatus.Full, "t", "", "",
                new String[]{"VA", "PA", "AL"}, daysFromNow(0));

        assertEquals("AL", Alert.bestState(alert, _context).getAbbrev());

        PreferenceManager.getDefaultSharedPreferences(_context).edit().putString("currentState", "PA").commit();
        assertEquals("PA", Alert.bestState(alert, _context).getAbbrev());
    }

    @Test
    public void clearingOneCategoryKeepsTheOthersAndTheStates() {
        Fixtures.alert(_context, 1, Alert.AlertType.Event, Alert.FlagStatus.Full, "event", "", "", new String[]{"VA"}, daysFromNow(0));
        Fixtures.alert(_context, 2, Alert.AlertType.Holiday, Alert.FlagStatus.Full, "holiday", "", "", new String[]{"VA"}, daysFromNow(0));
        alert(3, Alert.AlertType.Promotion, Alert.FlagStatus.Full, "promotion", daysFromNow(0));

        _realm.beginTransaction();
        _realm.where(Alert.class).equalTo("type", Alert.AlertType.Event.getValue()).findAll().clear();
        _realm.commitTransaction();

        assertEquals("[2, 3]", ids(new ArrayList<>(_realm.allObjects(Alert.class))).toString());
        assertEquals(3, _realm.allObjects(State.class).size());
        Alert holiday = _realm.where(Alert.class).equalTo("alertId", 2).findFirst();
        assertEquals("VA", holiday.getStates().first().getAbbrev());
        assertEquals(daysFromNow(0), holiday.getOccurrences().first().getDate());
    }
}
