/*
 * Realm model for one dated occurrence of an alert. It has two static comparators: one by calendar
 * day, for matching an occurrence against a date, and one by exact instant, for sorting.
 */
package com.fenvitro.flagapp;

import io.realm.RealmObject;

import java.util.Calendar;
import java.util.Date;

/**
 * Realm-stored date on which an alert occurs.
 */
public class Occurrence extends RealmObject {

    private Date date;
    public Date getDate() { return this.date; }
    public void setDate(Date date) { this.date = date; }

    /**
     * Compares calendar days only (year, month, day in the default time zone): negative when the
     * occurrence's day is before the date's day, 0 on the same day, positive after it.
     */
    public static int compareToDay(Occurrence occurrence, Date date) {
        Calendar occurrenceDay = Calendar.getInstance();
        occurrenceDay.setTime(occurrence.getDate());
        Calendar day = Calendar.getInstance();
        day.setTime(date);

        // The years are compared first, so dates in different years never reach the day test. For
        // example, the last day of one year against the first day of the next gives -1 from the
        // years, not the day-of-year gap.
        int result = occurrenceDay.get(Calendar.YEAR) - day.get(Calendar.YEAR);
        if (result == 0) {
            result = occurrenceDay.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
        }
        return result;
    }

    /**
     * Orders two occurrences by their dates.
     */
    public static int compare(Occurrence lhs, Occurrence rhs) {
        // Compares full timestamps, so two occurrences on the same day still sort by time of day.
        // Both dates must be set.
        return lhs.getDate().compareTo(rhs.getDate());
    }

}
