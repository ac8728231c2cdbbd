/*
 * Builds test data as unmanaged Realm objects (states, alerts with their states and occurrence
 * dates, and albums with photos) and stores each with one copyToRealm inside a write transaction,
 * returning the managed copy. An alert's states are looked up in the store rather than built, so
 * every state an alert names must be stored first. The class also supplies noon-anchored dates
 * relative to today and a polling wait that drives the Robolectric main looper while real time
 * passes for worker threads.
 */
package com.fenvitro.flagapp;

import static org.junit.Assert.fail;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * Stores test data the way the app's own code does (realm.copyToRealm of unmanaged objects).
 */
public class Fixtures {

    public static State state(Context context, String name, String abbrev) {
        State state = new State();
        state.setName(name);
        state.setAbbrev(abbrev);
        return store(context, state);
    }

    /** States are looked up by abbreviation among the stored ones. */
    public static Alert alert(Context context, int id, Alert.AlertType type, Alert.FlagStatus status, String title,
                              String description, String url, String[] stateAbbrevs, Date... dates) {
        Realm realm = Realm.getInstance(context);
        Alert alert = new Alert();
        alert.setAlertId(id);
        alert.setType(type.getValue());
        alert.setStatus(status.getValue());
        alert.setTitle(title);
        alert.setAlertDescription(description);
        alert.setUrl(url);
        alert.setStates(new RealmList<State>());
        for (String abbrev : stateAbbrevs) {
            // States come only from what is already stored, so call state for every abbreviation
            // before passing it here.
            alert.getStates().add(realm.where(State.class).equalTo("abbrev", abbrev).findFirst());
        }
        alert.setOccurrences(new RealmList<Occurrence>());
        // Each date becomes one Occurrence, in argument order; passing no dates leaves the
        // occurrence list empty.
        for (Date date : dates) {
            Occurrence occurrence = new Occurrence();
            occurrence.setDate(date);
            alert.getOccurrences().add(occurrence);
        }
        return store(context, alert);
    }

    /** Photos come as groups of four: Integer id, String title, String credit, String url. */
    public static Album album(Context context, int albumId, String title, Object... photoIdTitleCreditUrl) {
        Album album = new Album();
        album.setAlbumId(albumId);
        album.setTitle(title);
        album.setPhotos(new RealmList<Photo>());
        // Four slots are read per photo, so a trailing partial group throws
        // ArrayIndexOutOfBoundsException and a slot of the wrong type throws ClassCastException;
        // eight values give two photos, from indexes 0-3 and 4-7.
        for (int i = 0; i < photoIdTitleCreditUrl.length; i += 4) {
            Photo photo = new Photo();
            photo.setPhotoId((Integer) photoIdTitleCreditUrl[i]);
            photo.setTitle((String) photoIdTitleCreditUrl[i + 1]);
            photo.setCredit((String) photoIdTitleCreditUrl[i + 2]);
            photo.setUrl((String) photoIdTitleCreditUrl[i + 3]);
            album.getPhotos().add(photo);
        }
        return store(context, album);
    }

    /** Noon, local time, the given number of days from today. */
    public static Date daysFromNow(int days) {
        Calendar cal = Calendar.getInstance();
        // The time is pinned to noon before days are added, so an hour's daylight-saving shift
        // cannot move the result onto another calendar date; add rolls month and year as needed.
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /** Runs the main looper, and lets real time pass for background threads, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is twenty seconds of real time; each pass runs 20 ms of queued main-looper
        // work, then sleeps 20 ms so worker threads can post their results, and fail ends the loop
        // by throwing.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 20 s");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static <E extends io.realm.RealmObject> E store(Context context, E object) {
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        // The managed copy is the one that queries and change listeners see, so callers get it
        // rather than the unmanaged argument.
        E stored = realm.copyToRealm(object);
        realm.commitTransaction();
        return stored;
    }
}
