/*
 * Runs the app's downloads against a local API server whose JSON files each test writes into a
 * temporary directory before starting an activity. The server's URL reaches the app only through
 * the flagapp.server system property, set before any activity and restored afterwards. Tests check
 * what ends up stored: parsed alerts, states and occurrences, photo URLs, removals on refresh, the
 * offline toast, album replacement, and a cached photo reaching the share intent.
 */
package com.fenvitro.flagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import apiexample.ApiServer;
import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Downloads through the server stand-in, which the app is pointed at before it starts. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Occurrence dates go to the server in this pattern; the first test parses it with the same
     * pattern to compare.
     */
    private static final String DATE = "2030-01-02 12:00:00";
    private static File _data;
    private static HttpServer _server;
    private static String _oldServer;

    private Context _context;
    private Realm _realm;

    @BeforeClass
    public static void startServer() throws Exception {
        _data = Files.createTempDirectory("apiexample").toFile();
        _server = ApiServer.start(_data, 0);
        // setProperty returns the previous value, which stopServer puts back, or clears when there
        // was none.
        _oldServer = System.setProperty("flagapp.server", "http://127.0.0.1:" + _server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        _server.stop(0);
        if (_oldServer == null) {
            System.clearProperty("flagapp.server");
        } else {
            System.setProperty("flagapp.server", _oldServer);
        }
    }

    /** The user follows VA; the downloads this setting sets off are cancelled before any test. */
    @Before
    public void setUp() {
        _context = RuntimeEnvironment.getApplication();
        // Both states are stored so downloaded alerts can link to them by abbreviation; VA is the
        // only state followed.
        _realm = Realm.getInstance(_context);
        Fixtures.state(_context, "Virginia", "VA");
        Fixtures.state(_context, "Pennsylvania", "PA");
        PreferenceManager.getDefaultSharedPreferences(_context).edit()
                .putStringSet("additionalStatesOfInterest", Collections.singleton("VA")).commit();
        // The predicate accepts every request, so nothing queued by earlier activity can write
        // into this test's data.
        NetworkHelper.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    @Test
    public void resumeStoresDownloadsAndRefreshDropsRemovedEvent() throws Exception {
        // Event 2 is PA only, and holiday 11 carries two dates, so it must keep two occurrences.
        serve("Events", alert(1, "event", "half", "VA", DATE), alert(2, "event", "full", "PA", DATE),
                alert(3, "event", "full", "", DATE));
        serve("Holidays", alert(11, "holiday", "full", "", DATE, "2031-01-02 12:00:00"));
        serve("Promotions", alert(21, "promotion", "full", "", DATE));
        serve("Albums", "{\"id\":5,\"title\":\"A\",\"photos\":[{\"id\":7,\"title\":\"P\",\"credit\":\"C\",\"file\":\"a b/p.png\"}]}");
        FlagAppActivity activity = Robolectric.buildActivity(FlagAppActivity.class).setup().get();
        // The PA-only event is not asked for, so four alerts is all of them.
        Fixtures.waitFor(() -> _realm.allObjects(Alert.class).size() == 4 && _realm.allObjects(Photo.class).size() == 1);

        Alert event = byId(1);
        assertEquals(Alert.AlertType.Event.getValue(), event.getType());
        assertEquals(Alert.FlagStatus.Half.getValue(), event.getStatus());
        assertEquals(1, event.getStates().size());
        assertEquals("VA", event.getStates().get(0).getAbbrev());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(DATE), event.getOccurrences().get(0).getDate());
        assertEquals(2, byId(11).getOccurrences().size());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        assertNotEquals(0, prefs.getLong("AlertsLastUpdated", 0));
        // The file name "a b/p.png" comes back prefixed with the server URL, its space encoded as
        // %20 and the slash kept.
        assertEquals(System.getProperty("flagapp.server") + "a%20b/p.png", _realm.allObjects(Photo.class).first().getUrl());

        // Served again without event 1: pull-to-refresh and the today card's button.
        serve("Events", alert(3, "event", "full", "", DATE));
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.refreshLayout);
        // The listener is read from the layout's mListener field and called directly, as a swipe
        // would call it; the button click sets off a second refresh.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        View button = activity.findViewById(R.id.refreshButton);
        button.performClick();
        // The animation is taken right after the click, while it spins; the wait ends once the
        // swipe has stopped and that animation's repeat count has been set to 0.
        final Animation spin = button.getAnimation();
        Fixtures.waitFor(() -> !swipe.isRefreshing() && spin.getRepeatCount() == 0);

        // Event 1 is no longer served, so the refresh deletes it; 3, 11 and 21 remain.
        assertNull(byId(1));
        assertEquals(3, _realm.allObjects(Alert.class).size());
    }

    @Test
    public void serverDownToastsAndKeepsStoredAlerts() throws Exception {
        Fixtures.alert(_context, 1, Alert.AlertType.Event, Alert.FlagStatus.Full, "Kept", "D", "",
                new String[0], Fixtures.daysFromNow(1));
        // The port is kept so the server can be brought back on it; flagapp.server still names
        // that port for the tests that follow.
        int port = _server.getAddress().getPort();
        _server.stop(0);
        try {
            Robolectric.buildActivity(FlagAppActivity.class).setup();
            Fixtures.waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            // Runs even if the wait fails, so a failure here does not leave later tests without a
            // server.
            _server = ApiServer.start(_data, port);
        }
        assertEquals("Unable to connect to server. This app's info may be out of date.", ShadowToast.getTextOfLatestToast());
        assertEquals("Kept", _realm.allObjects(Alert.class).first().getTitle());
    }

    @Test
    public void parseDefaultsTypeAndStatusAndSkipsUnknownStatesAndBadDates() throws Exception {
        // ZZ is not a stored state and the date-only value does not match the full pattern, so
        // each is dropped and VA and the full date remain. Status "quarter" is stored as Full, and
        // type "sale" under Promotions as Promotion.
        serve("Events", alert(1, "event", "full", "ZZ VA", "2030-01-05", DATE));
        serve("Holidays", alert(11, "holiday", "quarter", "", DATE));
        serve("Promotions", alert(21, "sale", "half", "", DATE));
        // No items gives an empty data array, so the albums download succeeds with nothing to
        // store.
        serve("Albums");
        Robolectric.buildActivity(FlagAppActivity.class).setup();
        Fixtures.waitFor(() -> _realm.allObjects(Alert.class).size() == 3);

        assertEquals(1, byId(1).getStates().size());
        assertEquals(1, byId(1).getOccurrences().size());
        assertEquals(Alert.FlagStatus.Full.getValue(), byId(11).getStatus());
        assertEquals(Alert.AlertType.Promotion.getValue(), byId(21).getType());
    }

    @Test
    public void secondAlbumDownloadLeavesOnlyItsPhotos() throws Exception {
        serve("Albums", "{\"id\":5,\"title\":\"A\",\"photos\":[" + photo(7, "p.png") + "]}");
        ActivityController<FlagAppActivity> main = Robolectric.buildActivity(FlagAppActivity.class).setup();
        Fixtures.waitFor(() -> _realm.allObjects(Photo.class).size() == 1);

        // Coming back to the main screen downloads the albums again.
        serve("Albums", "{\"id\":6,\"title\":\"B\",\"photos\":[" + photo(7, "q.png") + "," + photo(8, "r.png") + "]}");
        // Pausing and resuming sends the albums download again, against the file just replaced.
        main.pause().resume();
        Fixtures.waitFor(() -> _realm.where(Album.class).equalTo("albumId", 6).findFirst() != null);

        String server = System.getProperty("flagapp.server");
        // Two photos, not three, means album 5's photo is gone and photo 7 is kept once, now
        // pointing at q.png.
        assertEquals(2, _realm.allObjects(Photo.class).size());
        assertEquals(server + "q.png", _realm.where(Photo.class).equalTo("photoId", 7).findFirst().getUrl());
        assertEquals(server + "r.png", _realm.where(Photo.class).equalTo("photoId", 8).findFirst().getUrl());
    }

    @Test
    public void anAlbumOpenedOnACachedPhotoSharesIt() throws Exception {
        // The image is put where the server serves it, and the album row points at that URL.
        Files.copy(new File("stubs/apiexample/data/photos/red.png").toPath(), new File(_data, "red.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        String url = System.getProperty("flagapp.server") + "red.png";
        Fixtures.album(_context, 5, "A", 7, "P", "", url);
        final Bitmap[] loaded = new Bitmap[1];
        // Loading the URL through the shared ImageLoader first puts the bitmap in its cache before
        // the album opens.
        NetworkHelper.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                loaded[0] = response.getBitmap();
            }

            public void onErrorResponse(VolleyError error) {
            }
        });
        Fixtures.waitFor(() -> loaded[0] != null);
        // The share history model is fetched by reflection, and its intent is cleared so the wait
        // below ends only when the activity sets a new one.
        Object shares = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, _context), ClassParameter.from(String.class, "share_history.xml"));
        ReflectionHelpers.callInstanceMethod(shares, "setIntent", ClassParameter.from(Intent.class, null));

        Intent intent = new Intent(_context, GalleryAlbumActivity.class).putExtra("album", 5).putExtra("photo", 7);
        GalleryAlbumActivity album = Robolectric.buildActivity(GalleryAlbumActivity.class, intent).setup().get();
        Fixtures.waitFor(() -> ReflectionHelpers.callInstanceMethod(shares, "getIntent") != null);
        Intent share = ReflectionHelpers.callInstanceMethod(shares, "getIntent");
        // The shared stream must be photo.jpg in the activity's external cache directory.
        assertEquals(Uri.fromFile(new File(album.getExternalCacheDir(), "photo.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Builds a photo's JSON with an empty credit; file is the path the app joins to the server
     * URL.
     */
    private static String photo(int id, String file) {
        return "{\"id\":" + id + ",\"title\":\"P\",\"credit\":\"\",\"file\":\"" + file + "\"}";
    }

    /**
     * findFirst gives null when no alert has this id, which the refresh test relies on.
     */
    private Alert byId(int id) {
        return _realm.where(Alert.class).equalTo("alertId", id).findFirst();
    }

    /** An alert as the server sends it; states are abbreviations separated by spaces. */
    private static String alert(int id, String type, String status, String states, String... dates) {
        // The title is always "T" plus the id, and url and description are fixed.
        String json = "{\"id\":" + id + ",\"type\":\"" + type + "\",\"title\":\"T" + id + "\",\"url\":\"\","
                + "\"description\":\"D\",\"flagStatus\":\"" + status + "\",\"states\":[";
        // Splitting "" gives one empty entry, which isEmpty skips, so no states gives []. A comma
        // is added unless the text still ends with "[", so "VA PA" gives two entries with one
        // comma.
        for (String abbr : states.split(" ")) {
            json += abbr.isEmpty() ? "" : (json.endsWith("[") ? "" : ",") + "{\"abbr\":\"" + abbr + "\"}";
        }
        json += "],\"occurrences\":[";
        // Dates are joined the same way, so no dates gives an empty occurrences array.
        for (String date : dates) {
            json += (json.endsWith("[") ? "" : ",") + "{\"date\":\"" + date + "\"}";
        }
        return json + "]}";
    }

    /** Moved into place whole, so the server never reads half a file. */
    private static void serve(String category, String... items) throws Exception {
        // The temporary file sits in the same directory as its target, so the atomic move stays
        // within one file system.
        File tmp = new File(_data, category + ".tmp");
        // Items are wrapped as {"data":[...]}, and the category names the served file, for example
        // Events.json.
        Files.write(tmp.toPath(), ("{\"data\":[" + String.join(",", items) + "]}").getBytes("UTF-8"));
        Files.move(tmp.toPath(), new File(_data, category + ".json").toPath(), StandardCopyOption.ATOMIC_MOVE);
    }
}
