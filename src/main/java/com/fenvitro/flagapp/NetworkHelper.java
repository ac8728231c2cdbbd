/*
 * Application subclass that runs the app's networking and push setup and keeps a static handle to
 * itself for other classes. On launch it registers the device with Parse and OneSignal and tags it
 * with the user's alert and state preferences. It then re-sends those tags and re-downloads alerts
 * whenever a shared preference other than the alerts timestamp changes. Category downloads go
 * through one lazily created Volley queue. Each JSON response replaces that category's Realm
 * objects inside a single transaction: the old ones are cleared and the parsed alerts or albums
 * are copied in.
 */
package com.fenvitro.flagapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method reads or writes the default SharedPreferences or Realm through the application
 * context, so it only works once the app has been created.
 */
public class NetworkHelper extends Application {

    private static final String TAG = NetworkHelper.class.getSimpleName();

    /**
     * Stays null until onCreate runs, so getInstance returns null before the Application has been
     * created.
     */
    private static NetworkHelper _instance = null;

    public static NetworkHelper getInstance() {
        return _instance;
    }

    /*
    Process of downloading data:
        Call downloadCategory which fires off request via Volley.
        After parsing JSON, call updateCategoryWithData.
            Replaces the category's realm objects
    */

    /* OneSignal Variables */
    private String _senderID = "YOUR_GCM_SENDER_ID";
    /**
     * Both OneSignal ids are filled in asynchronously by the idsAvailable callback and stay null
     * until it fires.
     */
    private String _oneSignalId;
    private String _oneSignalGCMId;

    /* Volley Variables */
    private RequestQueue _requestQueue;
    private ImageLoader _imageLoader;

    /* Server URLs */
    private String _baseURLString = System.getProperty("flagapp.server", "https://api.example/") + "App/V1/";
    /**
     * Photo URLs are built from the bare server root, without the API path.
     */
    private String _basePhotoURLString = System.getProperty("flagapp.server", "https://api.example/");

    /* Used to allow sending the user toast if there is no network connection */
    private Toast _toast;

    /* Re-sends preferences and re-downloads alerts when preferences change. */
    private SharedPreferences.OnSharedPreferenceChangeListener _listener;

    /* Useful for telling an activity that the networking methods have completed. */
    public interface OnNetworkThingHappenListener {
        void onNetworkThingHappen(boolean success);
    }

    public enum AppCategory {
        CategoryEvents, CategoryPromotions, CategoryHolidays, CategoryAlbums
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance must be stored before Parse.initialize below, because that call reaches the
        // context through getInstance().
        _instance = this;
        Log.i(this.getClass().getName(), "Application Started!");

        // Only send stuff to third party libraries upon actual launch of the application
        Parse.initialize(NetworkHelper.getInstance().getApplicationContext());
        sendStuffToParse();
        // Subscribe to the broadcast channel.
        ParsePush.subscribeInBackground("", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                }
            }

        });

        OneSignal.startInit(this)
                .init();
        sendStuffToOneSignal();
        // The OneSignal ids arrive later on a callback; registrationId is only stored when
        // non-null, so an earlier value is never overwritten with null.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                _oneSignalId = userId;
                if (registrationId != null) {
                    _oneSignalGCMId = registrationId;
                }
            }
        });

        _listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // AlertsLastUpdated is written by updateCategoryWithData after each download, so
                // skipping it keeps a download from triggering another download in an endless
                // loop.
                if (!"AlertsLastUpdated".equals(key)) {
                    // Alert preferences have changed - re-download alerts.
                    downloadAlerts(null);
                    sendStuffToParse();
                    sendStuffToOneSignal();
                }
            }
        };
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(_listener);

    }

    /**
     * Generic method which will send preferences to parse.
     *
     */
    private void sendStuffToParse() {
        // Stores the sender id, both preference strings and the combined state list on the current
        // installation, then saves it in the background without waiting for the result.
        ParseInstallation pi = ParseInstallation.getCurrentInstallation();
        pi.put("GCMSenderId" , _senderID);

        // Load preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pi.put("eventHolidayPreference", prefs.getString("eventHolidayPreference", "all"));
        pi.put("promotionPreference", prefs.getString("promotionPreference", "all"));

        // Copies the stored set before adding to it, so the current state is added to a new set
        // and the saved preference itself is left as it was. Example: additional {"MD"}, current
        // "VA", include flag unset (defaults to true) gives {"MD","VA"}.
        Set<String> abbrs = new HashSet<String> (prefs.getStringSet("additionalStatesOfInterest", new HashSet<String>()));
        String currentState = prefs.getString("currentState", null);
        if (prefs.getBoolean("includeCurrentStatePreference", true) && currentState != null) {
            abbrs.add(currentState);
        }
        // A set means the current state is listed only once, even when it is also in the
        // additional states.
        pi.put("states", new ArrayList<String>(abbrs));

        pi.saveInBackground();
    }

    /**
     * Generic method which will send preferences to OneSignal.
     *
     */
    private void sendStuffToOneSignal() {

        // Load preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String eventHolidayPref = prefs.getString("eventHolidayPreference", "all");
        String promotionPref = prefs.getString("promotionPreference", "all");
        OneSignal.sendTag("eventHolidayPreference", eventHolidayPref);
        OneSignal.sendTag("promotionPreference", promotionPref);

        // Builds the same combined state set as sendStuffToParse, so both services get the same
        // states.
        Set<String> abbrs = new HashSet<String> (prefs.getStringSet("additionalStatesOfInterest", new HashSet<String>()));
        String currentState = prefs.getString("currentState", null);
        if (prefs.getBoolean("includeCurrentStatePreference", true) && currentState != null) {
            abbrs.add(currentState);
        }

        Realm realm = Realm.getInstance(this);
        RealmResults<State> states = realm.allObjects(State.class);

        // Puts a tag on every State stored in Realm, not only the selected ones. Selected states
        // get true and the rest get "", so a state the user removed replaces its earlier tag
        // instead of being left out.
        JSONObject tags = new JSONObject();
        try {
            for (State state : states) {
                if (abbrs.contains(state.getAbbrev())) {
                    tags.put(state.getAbbrev(), true);
                } else {
                    tags.put(state.getAbbrev(), "");
                }
            }
            OneSignal.sendTags(tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The Realm opened at the start of this method is closed only here, after the tags have
        // been sent.
        realm.close();
    }

    /**
     * If the OneSignal ID is not available, it will return null
     *
     * @return ID of this device
     */
    public String getOneSignalId() {
        return _oneSignalId;
    }

    public String getOneSignalGCMId() { return _oneSignalGCMId; }

    /*
        Volley Methods
     */
    public RequestQueue getRequestQueue() {
        // Created on first use and then reused by every request and by the image loader.
        if (_requestQueue == null) {
            _requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return _requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called first so that _requestQueue is non-null before the ImageLoader is built on it.
        getRequestQueue();
        if (_imageLoader == null) {
            _imageLoader = new ImageLoader(this._requestQueue, new LruBitmapCache());
        }
        return this._imageLoader;
    }

    /*
        Start more Requesty Methods
     */
    public void downloadAlerts(final OnNetworkThingHappenListener listener) {
        // Keep track of what finishes.
        OnNetworkThingHappenListener myListener = new OnNetworkThingHappenListener() {
            // Starts at 3 to match the three downloadCategory calls below; albums are not part of
            // this count.
            int requestCount = 3; // 1 for each request sent
            boolean errorHappened = false;

            @Override
            public void onNetworkThingHappen(boolean success) {
                // With no caller listener the counter is never touched, so the three results are
                // simply dropped.
                if (listener != null) {
                    requestCount--;
                    if (!success) {
                        errorHappened = true;
                    }
                    // Fires the caller once, after the third result. It reports success only if
                    // none of the three failed; for example, results true, false, true give false.
                    if (requestCount <= 0) {
                        listener.onNetworkThingHappen(!errorHappened);
                    }
                }
            }
        };
        downloadCategory(AppCategory.CategoryEvents, myListener);
        downloadCategory(AppCategory.CategoryHolidays, myListener);
        downloadCategory(AppCategory.CategoryPromotions, myListener);
    }
    public void downloadCategory(final AppCategory cat, final OnNetworkThingHappenListener listener) {
        // For example, Events with states {"VA"} requests root +
        // "App/V1/Events?eventHolidayPreference=all&promotionPreference=all&states%5B%5D=VA".
        String url = _baseURLString + pathComponentForCategory(cat);

        String params = this.parametersForCategory(cat);

        // Volley delivers both callbacks on the main thread. On success the response is stored in
        // Realm before the listener is told, so the listener can read the new data right away.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url + params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                parseResponseForCategory(response, cat);
                if (listener != null) {
                    listener.onNetworkThingHappen(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Network Error");
                if (listener != null) {
                    listener.onNetworkThingHappen(false);
                }

                // Cancels any toast still showing, so several failed requests (up to three from
                // downloadAlerts) show one message rather than a queue of them.
                if (_toast != null) {
                    _toast.cancel();
                }

                _toast = Toast.makeText(getApplicationContext(), "Unable to connect to server. This app's info may be out of date.", Toast.LENGTH_LONG);
                _toast.show();

            }
        });

        // Waits 9000 ms per request and makes zero retries, so each request fails after a single
        // timeout.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(9000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        this.getRequestQueue().add(jsObjRequest);

    }

    // START
    // Helper functions to to make the downloadCategory method more organized
    private String pathComponentForCategory(AppCategory cat) {
        String suffix = null;
        // Gives the last part of the URL for each category; every enum value has a case, so the
        // result is never null.
        switch (cat) {
            case CategoryEvents:
                suffix = "Events";
                break;
            case CategoryHolidays:
                suffix = "Holidays";
                break;
            case CategoryPromotions:
                suffix = "Promotions";
                break;
            case CategoryAlbums:
                suffix = "Albums";
                break;
        }
        return suffix;
    }

    private String parametersForCategory(AppCategory cat) {
        String params = null;
        // The three alert categories share the same query string. Albums get an empty one, so the
        // albums URL is just the path.
        if (cat == AppCategory.CategoryEvents || cat == AppCategory.CategoryHolidays || cat == AppCategory.CategoryPromotions) {
            params = this.alertParameters();
        } else if (cat == AppCategory.CategoryAlbums) {
            params = "";
        }
        return params;
    }

    private String alertParameters() {
        String params = "";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both preference parameters are always sent as "all", whatever is stored in
        // SharedPreferences; only the states follow the user's settings.
        params += "?eventHolidayPreference=" + "all";
        params += "&promotionPreference=" + "all";
        Set<String> abbrs = new HashSet<String> (prefs.getStringSet("additionalStatesOfInterest", new HashSet<String>()));
        String currentState = prefs.getString("currentState", null);
        if (prefs.getBoolean("includeCurrentStatePreference", true) && currentState != null) {
            abbrs.add(currentState);
        }
        // Adds one states[] parameter per abbreviation, with the brackets percent-encoded. They
        // come in the set's iteration order, which is not fixed.
        for (String abbr : abbrs) {
            params += "&states%5B%5D=" + abbr;
        }

        return params;
    }

    private void parseResponseForCategory(JSONObject response, AppCategory cat) {
        try {
            // Get the data array of the response.
            JSONArray alertArray = response.getJSONArray("data");
            // A response without a "data" array is logged and skipped, so the category's stored
            // objects are left as they were.
            this.updateCategoryWithData(cat, alertArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void updateCategoryWithData(AppCategory cat, JSONArray data) {
        Realm realm = Realm.getInstance(getApplicationContext());

        // Clear the current contents of this category
        realm.beginTransaction();
        // Clears the old rows inside the same transaction that adds the new ones, so other Realm
        // readers see the whole swap at once rather than an empty category. Alerts are matched by
        // their type value; albums clear every Album and every Photo.
        switch (cat) {
            case CategoryEvents:
                realm.where(Alert.class).equalTo("type", Alert.AlertType.Event.getValue()).findAll().clear();
                break;
            case CategoryHolidays:
                realm.where(Alert.class).equalTo("type", Alert.AlertType.Holiday.getValue()).findAll().clear();
                break;
            case CategoryPromotions:
                realm.where(Alert.class).equalTo("type", Alert.AlertType.Promotion.getValue()).findAll().clear();
                break;
            case CategoryAlbums:
                // Photos are cleared along with albums because they are only added as part of an
                // album's photo list.
                realm.where(Album.class).findAll().clear();
                realm.where(Photo.class).findAll().clear();
                break;
        }

        // The previous contents have been cleared. Now add in new data from the JSON Array.
        try {
            if (cat == AppCategory.CategoryEvents || cat == AppCategory.CategoryHolidays || cat == AppCategory.CategoryPromotions) {
                // Take each alert JSON Object and convert it into an alert
                for (int i = 0; i < data.length(); i++) {

                    // A JSONException on any item ends the loop, but the transaction is still
                    // committed below. The category then holds only the items parsed before the
                    // bad one.
                    Alert alert = this.parseJsonObjectIntoAlert(data.getJSONObject(i));

                    realm.copyToRealm(alert);
                    // The timestamp is written once for each alert copied in. An empty data array
                    // therefore clears the category without updating AlertsLastUpdated.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    long timestamp = new Date().getTime();
                    editor.putLong("AlertsLastUpdated", timestamp);
                    editor.commit();
                }
            } else if (cat == AppCategory.CategoryAlbums) {

                for (int i = 0; i < data.length(); i++) {
                    Album album = this.parseJsonObjectIntoAlbum(data.getJSONObject(i));
                    realm.copyToRealm(album);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached both after a normal loop and after a caught JSONException, so the clearing done
        // above is always committed.
        realm.commitTransaction();
        realm.close();
    }

    private Alert parseJsonObjectIntoAlert(JSONObject obj) {
        // Create Realm Instance.
        Realm realm = Realm.getInstance(getApplicationContext());

        // Create the alert and fill with data.
        Alert alert = new Alert();
        try {
            // Each field is read in order. A missing or mistyped key stops the rest, and the alert
            // is returned with only the fields set before that point.
            alert.setAlertId(obj.getInt("id"));

            // Determine the type of alert
            if (obj.getString("type").equals("event")) {
                alert.setType(Alert.AlertType.Event.getValue());
            } else if (obj.getString("type").equals("holiday")) {
                alert.setType(Alert.AlertType.Holiday.getValue());
            } else {
                alert.setType(Alert.AlertType.Promotion.getValue());
            }

            alert.setTitle(obj.getString("title"));

            alert.setUrl(obj.getString("url"));

            alert.setAlertDescription(obj.getString("description"));

            // Promotions never get a flag status; every other type gets Half only when flagStatus
            // is "half", and Full for anything else.
            if (alert.getType() != Alert.AlertType.Promotion.getValue()) {
                if (obj.getString("flagStatus").equals("half")) {
                    alert.setStatus(Alert.FlagStatus.Half.getValue());
                } else {
                    alert.setStatus(Alert.FlagStatus.Full.getValue());
                }
            }

            // Links alerts to State objects already stored in Realm. An abbreviation with no
            // matching State is logged and left out rather than created.
            alert.setStates(new RealmList<State>());
            JSONArray alertAbbrs = obj.getJSONArray("states");
            RealmResults<State> states = realm.allObjects(State.class);
            for (int i = 0; i < alertAbbrs.length(); i++) {
                String abbr = alertAbbrs.getJSONObject(i).getString("abbr");
                // Queries within the results fetched once before the loop, so all states are
                // loaded a single time rather than once per abbreviation.
                State alertState = states.where().equalTo("abbrev", abbr).findFirst();
                if (alertState == null) {
                    Log.e(TAG, "State " + abbr + " does not exist");
                } else {
                    alert.getStates().add(alertState);
                }
            }

            alert.setOccurrences(new RealmList<Occurrence>());
            JSONArray occurrences = obj.getJSONArray("occurrences");
            for (int i = 0; i < occurrences.length(); i++) {
                String dateString = ((JSONObject)occurrences.get(i)).getString("date");
                // Expects dates such as "2020-05-25 08:00:00". A date that fails to parse is
                // skipped on its own, while the other occurrences are still added.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                try {
                    Occurrence occurrence = new Occurrence();
                    occurrence.setDate(formatter.parse(dateString));
                    alert.getOccurrences().add(occurrence);
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alert;
    }

    private Album parseJsonObjectIntoAlbum(JSONObject obj) {
        Album album = new Album();

        try {
            album.setAlbumId(obj.getInt("id"));
            album.setTitle(obj.getString("title"));
            album.setPhotos(new RealmList<Photo>());

            JSONArray photos = obj.getJSONArray("photos");
            for (int i = 0; i < photos.length(); i++) {
                Photo photo = new Photo();

                JSONObject jsonPhoto = photos.getJSONObject(i);
                photo.setTitle(jsonPhoto.getString("title"));
                photo.setCredit(jsonPhoto.getString("credit"));
                photo.setPhotoId(jsonPhoto.getInt("id"));
                // Encodes the file path and then turns "%2F" back into "/", so folder separators
                // survive while other characters stay escaped. For example, "dir/my photo.jpg"
                // becomes root + "dir/my%20photo.jpg".
                String fullPhotoUrl = _basePhotoURLString.concat(Uri.encode(jsonPhoto.getString("file")).replace("%2F", "/"));
                photo.setUrl(fullPhotoUrl);

                album.getPhotos().add(photo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return album;
    }
}
