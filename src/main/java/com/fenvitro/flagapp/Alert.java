/*
 * Alert is a Realm-stored record with a type, a flag status, linked states and dated occurrences,
 * plus static helpers that turn these records into what screens show. currentOccurrence picks the
 * date that stands for an alert, and upcomingAlerts, sort and alertOfTheDay all filter or order by
 * it. priority scores an alert from its type, status and states, using bestState and the saved
 * "currentState" preference. It breaks date ties in sort and picks the winner in alertOfTheDay.
 */
package com.fenvitro.flagapp;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.SimpleTimeZone;

public class Alert extends RealmObject {

    /**
     * Stored as ints in type and matched by getValue() in queries, so changing a number makes
     * existing records map to another constant.
     */
    public enum AlertType {
        Event(0),
        Holiday(1),
        Promotion(2);

        private final int value;

        AlertType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum FlagStatus {
        Full(0),
        Half(1);

        private final int value;

        FlagStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }





    private int alertId;
    public int getAlertId(){
        return this.alertId;
    }
    public void setAlertId(int alertId) { this.alertId = alertId; }

    private String title;
    public String getTitle(){
        return this.title;
    }
    public void setTitle(String title){
        this.title = title;
    }

    private String url;
    public String getUrl() {return this.url;}
    public void setUrl(String url){
        this.url = url;
    }

    private String alertDescription;
    public String getAlertDescription(){ return this.alertDescription; }
    public void setAlertDescription(String description){
        this.alertDescription = description;
    }

    private int status;
    public int getStatus(){ return this.status; }
    public void setStatus(int status){ this.status = status; }

    private int type;
    public int getType(){ return this.type; }
    public void setType(int type){ this.type = type; }

    private RealmList<State> states;
    public RealmList<State> getStates() { return this.states; }
    public void setStates(RealmList<State> states){ this.states = states; }

    private RealmList<Occurrence> occurrences;
    public RealmList<Occurrence> getOccurrences(){ return this.occurrences; }
    public void setOccurrences(RealmList<Occurrence> occurrences){ this.occurrences = occurrences; }

    /**
     * Returns the earliest occurrence, by Occurrence.compare, whose compareToDay against now is
     * zero or more. If none qualifies it falls back to the latest stored date, and it returns
     * null, after logging, only when there are no occurrences.
     */
    public static Occurrence currentOccurrence(Alert alert){
        Occurrence currentOccurrence = null;

        for (Occurrence occurrence : alert.getOccurrences()){
            int compareToToday = Occurrence.compareToDay(occurrence, new Date());
            if ( compareToToday >= 0 ) {
                if (currentOccurrence != null) {
                    if (Occurrence.compare(occurrence, currentOccurrence) < 0) {
                        currentOccurrence = occurrence;
                    }
                } else {
                    currentOccurrence = occurrence;
                }
            }
        }

        if (currentOccurrence == null) {
            // findAllSorted with false sorts by date descending, so first() is the most recent
            // past occurrence.
            RealmResults<Occurrence> pastOccurrences = alert.getOccurrences().where().findAllSorted("date", false);
            if (pastOccurrences.size() > 0) {
                currentOccurrence = pastOccurrences.first();
            } else {
                Log.e(Occurrence.class.getName(), "Alert Error: No Occurrences of Alert: " + alert.getTitle());
            }

        }

        return currentOccurrence;
    }

    /**
     * Keeps alerts whose current occurrence compares at or after now and at or before one month
     * ahead, in the input order; run on January 15, the upper bound is February 15.
     */
    public static ArrayList<Alert> upcomingAlerts(RealmResults<Alert> alerts){
        ArrayList<Alert> refinedAlerts = new ArrayList<>();
        for (Alert alert : alerts){
            int compareToToday = Occurrence.compareToDay(Alert.currentOccurrence(alert), new Date());
            if (compareToToday >= 0) {

                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(SimpleTimeZone.getTimeZone("GMT"));

                cal.add(Calendar.MONTH, 1);

                Date nextMonth = cal.getTime();

                int compareToNextMonth = Occurrence.compareToDay(Alert.currentOccurrence(alert), nextMonth);
                if (compareToNextMonth <= 0) {
                    refinedAlerts.add(alert);
                }

            }
        }

        return refinedAlerts;
    }


    /**
     * Returns a sorted copy and leaves the input untouched: by current occurrence date, then
     * higher priority first, then title ignoring case. On the same date, an alert scoring 2.0
     * comes before one scoring 1.01.
     */
    public static ArrayList<Alert> sort(ArrayList<Alert> alerts, final Context context){
        ArrayList<Alert> refinedAlerts = new ArrayList<>(alerts);

        Collections.sort(refinedAlerts, new Comparator<Alert>() {
            @Override
            public int compare(Alert lhs, Alert rhs) {
                Date date1 = Alert.currentOccurrence(lhs).getDate();
                Date date2 = Alert.currentOccurrence(rhs).getDate();

                // Compares full timestamps, so priority is consulted only for exactly equal dates.
                int result = date1.compareTo(date2);
                if (result == 0) {
                    float priority1 = Alert.priority(lhs, context);
                    float priority2 = Alert.priority(rhs, context);

                    if (priority1 > priority2) {
                        result = -1;
                    } else if (priority1 < priority2) {
                        result = 1;
                    } else {
                        result = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                    }
                }

                return result;

            }
        });

        return refinedAlerts;
    }

    /**
     * Returns the highest-priority Event or Holiday alert whose current occurrence compares equal
     * to today, or null when there is none. Replacement needs a strictly higher score, so ties
     * keep the earliest in query order.
     */
    public static Alert alertOfTheDay(Context context){
        ArrayList<Alert> todayAlerts = new ArrayList<>();

        Alert bestAlert;

        Realm realm = Realm.getInstance(context);
        RealmResults<Alert> results = realm.where(Alert.class).equalTo("type", Alert.AlertType.Event.getValue()).or().equalTo("type", Alert.AlertType.Holiday.getValue()).findAll();

        for (Alert alert : results) {
            if (Occurrence.compareToDay(Alert.currentOccurrence(alert), new Date()) == 0) {
                todayAlerts.add(alert);
            }
        }

        if (todayAlerts.isEmpty()) {
            bestAlert = null;
        } else {
            bestAlert = todayAlerts.get(0);
            for (Alert alert : todayAlerts) {
                if (Alert.priority(alert, context) > Alert.priority(bestAlert, context)) {
                    bestAlert = alert;
                }
            }
        }

        return bestAlert;
    }

    /**
     * Picks the alert's state whose abbrev equals the saved "currentState", else its state that
     * sorts first by name. It returns null when the State table has no rows at all, and the Realm
     * it opens is closed on both return paths.
     */
    public static State bestState(Alert alert, Context context){
        State state = null;
        Realm realm = Realm.getInstance(context);
        RealmResults<State> states = realm.allObjects(State.class);
        if (!states.isEmpty()) {
            String currentStateAbbr = PreferenceManager.getDefaultSharedPreferences(context).getString("currentState", null);
            if (currentStateAbbr != null) {
                state = alert.getStates().where().equalTo("abbrev", currentStateAbbr).findFirst();
                if (state != null) {
                    realm.close();
                    return state;
                }
            }
            state = alert.getStates().where().findAllSorted("name").first();
        }

        realm.close();
        return state;
    }

    /**
     * Event or Holiday adds 1, plus 1 more at Half status; an alert with no states adds 0.1; a
     * best state equal to the saved state adds 0.01. A half-status Holiday without states scores
     * 2.1, a full-status Event in the saved state scores 1.01, and a half-status Promotion with
     * other states scores 0.
     */
    public static float priority(Alert alert, Context context){
        float priority = 0f;

        if (alert.getType() == Alert.AlertType.Event.getValue() || alert.getType() == Alert.AlertType.Holiday.getValue()){
            priority = priority + 1f;
            if (alert.getStatus() == FlagStatus.Half.getValue()){
                priority = priority + 1f;
            }
        }

        if (alert.getStates() == null || alert.getStates().isEmpty()){
            priority = priority + 0.1f;
        } else {
            String currentStateString = PreferenceManager.getDefaultSharedPreferences(context).getString("currentState", "");

            State bestState = Alert.bestState(alert, context);

            // When a state is saved, bestState's fallback is chosen only if no alert state has
            // that abbrev, so a match here means the saved state itself was found.
            if (bestState.getAbbrev().equals(currentStateString)){
                priority = priority + 0.01f;
            }
        }

        return priority;

    }

    /**
     * Sorts a new standalone RealmList copy with Occurrence.compare, so the alert's stored list
     * keeps its order.
     */
    public static RealmList<Occurrence> sortedOccurrences(Alert alert){

        RealmList<Occurrence> occurrences = new RealmList<Occurrence>();

        occurrences.addAll(alert.getOccurrences());

        Collections.sort(occurrences, new Comparator<Occurrence>() {
            @Override
            public int compare(Occurrence lhs, Occurrence rhs) {
                return Occurrence.compare(lhs, rhs);
            }
        });

        return occurrences;
    }

    /**
     * Holidays never count as ranges, even with several occurrences.
     */
    public static Boolean spansMultipleDays(Alert alert){
        return alert.getType() != AlertType.Holiday.getValue() && alert.getOccurrences().size() > 1;
    }


    public static Occurrence firstOccurrence(Alert alert){
        return sortedOccurrences(alert).first();
    }

    public static Occurrence lastOccurrence(Alert alert){ return sortedOccurrences(alert).last(); }

}
