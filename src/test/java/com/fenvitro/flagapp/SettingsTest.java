/*
 * Robolectric tests of the app's location, settings and push-registration paths. A shadow Geocoder
 * makes place lookups fixed, and a shadow LocationManager supplies the last fix. The app reads the
 * state it finds from the default SharedPreferences, and the settings screen is driven through its
 * ListView and dialogs. One loopback HTTP server is started for the whole class and shared by all
 * tests; the flagapp.server system property points the app at it. Its request log is only ever
 * appended to, so a test that scans it must look for a request no earlier test could have made.
 */
package com.fenvitro.flagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.onesignal.OneSignal;
import com.parse.ParseInstallation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.VirginiaGeocoder.class)
public class SettingsTest {

    /** The host has no geocoder: every place is in Virginia, but the sea at latitude 0 is in no state. */
    @Implements(Geocoder.class)
    public static class VirginiaGeocoder {
        /**
         * Longitude and maxResults are ignored, and the result is always one address. For example,
         * (37.54, -77.44) gives admin area "Virginia", while (0, -30) gives null because only the
         * exact latitude 0 is tested.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAdminArea(latitude == 0 ? null : "Virginia");
            return Collections.singletonList(address);
        }
    }

    private static HttpServer _server;
    private static String _oldServer;
    /**
     * The server's handler thread appends to this list while a test thread iterates it in waitFor.
     * A copy-on-write list lets both happen without a ConcurrentModificationException.
     */
    private static final List<String> _requests = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back from getAddress() below. A
        // backlog of 0 means the system default.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                _requests.add(exchange.getRequestURI().toString());
                // Every path gets the same empty data list, so the app receives no alerts; the
                // server exists to record which URIs were asked for.
                byte[] body = "{\"data\":[]}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        _server.start();
        // setProperty returns the previous value, or null if there was none, so it can be restored
        // in stopServer. Because this runs in @BeforeClass, the property is set before any
        // activity is built.
        _oldServer = System.setProperty("flagapp.server", "http://127.0.0.1:" + _server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        _server.stop(0);
        if (_oldServer != null) {
            System.setProperty("flagapp.server", _oldServer);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Robolectric resets the LocationManager shadow between tests, so a test that never calls this
     * has no last known location.
     */
    private static void setLastLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * The item is matched by identity, not equals, and every matching position is clicked. If no
     * position matches, nothing happens. Idling the main looper afterwards runs the work the click
     * posted, such as showing a preference's dialog.
     */
    private static void clickItem(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsImportStatesOnceAndStoreTheStateOfTheLastLocation() {
        setLastLocation(37.54, -77.44);
        Robolectric.buildActivity(FlagAppActivity.class).setup();
        // Idling runs callbacks posted to the main looper, including the stub GoogleApiClient's
        // onConnected that triggers the location lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VA", prefs().getString("currentState", null));

        Robolectric.buildActivity(FlagAppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A second launch must not import again; a repeated import would at least double this
        // count.
        assertEquals(51, Realm.getInstance(app()).allObjects(State.class).size());
        assertEquals("Pennsylvania", Realm.getInstance(app()).where(State.class).equalTo("abbrev", "PA").findFirst().getName());
    }

    @Test
    public void noLastLocationOrAPlaceInNoStateLeavesTheCurrentStateUnset() {
        // No last location exists yet, so the first initialize must leave currentState unset.
        LocationHelper.getInstance().initialize(app());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs().getString("currentState", null));

        // Latitude 0 makes the shadow geocoder return a null admin area, so no state can be
        // stored.
        setLastLocation(0, -30);
        LocationHelper.getInstance().initialize(app());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs().getString("currentState", null));
    }

    @Test
    public void settingsShowStatesSummariesAndTheRatingPrompt() {
        Fixtures.state(app(), "Virginia", "VA");
        Fixtures.state(app(), "Pennsylvania", "PA");
        prefs().edit().putString("currentState", "VA").commit();
        AlertPreferenceActivity activity = Robolectric.buildActivity(AlertPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertPreferenceActivity.AlertPreferencesFragment fragment = (AlertPreferenceActivity.AlertPreferencesFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getListView();

        Preference current = fragment.findPreference("includeCurrentStatePreference");
        assertEquals("Location-Aware Alerts", current.getTitle());
        assertEquals("Current State: VA", current.getSummary());
        MultiSelectListPreference others = (MultiSelectListPreference) fragment.findPreference("additionalStatesOfInterest");
        assertEquals("Alerts From Other States", others.getTitle());
        assertEquals("No States", others.getSummary());
        // The entries are expected in alphabetical order, Pennsylvania before Virginia, although
        // the states were added the other way round.
        assertEquals(Arrays.asList("Pennsylvania", "Virginia"), Arrays.asList(others.getEntries()));
        assertEquals("all", ((ListPreference) fragment.findPreference("promotionPreference")).getValue());
        assertEquals("all", ((ListPreference) fragment.findPreference("eventHolidayPreference")).getValue());

        // Choose Pennsylvania in the list's dialog, as a user does.
        clickItem(list, others);
        android.app.AlertDialog choice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Index 0 is Pennsylvania, given the entry order checked above. The positive button then
        // commits the choice, and the summary switches from the state name to the abbreviation
        // "PA".
        choice.getListView().performItemClick(null, 0, 0);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PA", others.getSummary());

        Preference feedback = fragment.findPreference("feedbackPreference");
        assertEquals("Send Feedback", feedback.getTitle());
        clickItem(list, feedback);
        // This is the support v7 AlertDialog, unlike the android.app.AlertDialog the
        // MultiSelectListPreference showed above.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Cancel", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void aPreferenceChangeSendsTheStatesAgain() throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        Fixtures.state(app(), "Virginia", "VA");
        Fixtures.state(app(), "Pennsylvania", "PA");
        Fixtures.state(app(), "New York", "NY");
        Fixtures.state(app(), "Ohio", "OH");
        prefs().edit().putString("currentState", "VA").commit();

        // NY tells these downloads from those a screen set off before with PA and VA.
        prefs().edit().putStringSet("additionalStatesOfInterest", new HashSet<>(Arrays.asList("PA", "NY"))).commit();

        Fixtures.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String query : _requests) {
                    // %5B%5D is the URL-encoded "[]", so the query must carry states[]=PA,
                    // states[]=VA and states[]=NY. That means the current state VA is merged with
                    // the two chosen states.
                    if (query.contains("states%5B%5D=PA") && query.contains("states%5B%5D=VA") && query.contains("states%5B%5D=NY")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The Parse installation is expected to hold exactly the three wanted states; OH, which
        // exists only as a stored state, is excluded.
        List<Object> states = ParseInstallation.getCurrentInstallation().getList("states");
        assertEquals(3, states.size());
        assertTrue(states.containsAll(Arrays.asList("PA", "VA", "NY")));
        final JSONObject[] tags = new JSONObject[1];
        // The asserts read tags[0] right after this call, so the test relies on the handler having
        // run before getTags returns; otherwise tags[0] is null.
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject result) {
                tags[0] = result;
            }
        });
        assertEquals(true, tags[0].get("PA"));
        assertEquals(true, tags[0].get("VA"));
        assertEquals(true, tags[0].get("NY"));
        // A stored state that was not chosen, such as OH, is expected to carry the tag "" rather
        // than being absent.
        assertEquals("", tags[0].get("OH"));
    }
}
