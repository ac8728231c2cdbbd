/*
 * Finds which US state the device is in and stores its abbreviation under currentState in the
 * default shared preferences. initialize keeps the context in one shared instance and fills the
 * State table from a bundled plist the first time the table is empty. It then connects a Google
 * Play services client for location. Once connected, onConnected reverse-geocodes the last known
 * location and matches the first address's admin area against the stored states.
 */
package com.fenvitro.flagapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static LocationHelper _instance = null;

    private LocationHelper(){

    }

    /**
     * Created on the first call and returned to every later caller.
     */
    public static LocationHelper getInstance(){
        if (_instance == null)
            _instance = new LocationHelper();

        return _instance;
    }

    /**
     * Set by initialize and used by every later Realm, resource and client call, so initialize
     * must run before importStates or the callbacks.
     */
    private Context _context;
    private GoogleApiClient _google;

    public void initialize(Context context){
        _context = context;

        Realm realm = Realm.getInstance(_context);
        RealmResults<State> states = realm.allObjects(State.class);
        // The import runs only when no State rows exist, so later starts do not add duplicates.
        if (states.isEmpty())
            importStates();
        realm.close();

        // Enable location services, in place of the client of an earlier call
        if (_google != null)
            _google.disconnect();
        buildGoogleApiClient();
        _google.connect();

    }

    public void importStates(){
        try {
            Log.d("LocationHelper", "importing states...");
            Realm realm = Realm.getInstance(_context);
            InputStream in = _context.getResources().openRawResource(R.raw.us_state_abbreviations);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            StringBuilder total = new StringBuilder();
            // Lines are joined without separators, and the plist parser gets the whole file as one
            // string.
            for (String line; (line = br.readLine()) != null; ) {
                total.append(line);
            }
            br.close();

            String plist = total.toString();
            // Each key is a state name and each value its abbreviation, as the loop below stores
            // them.
            Map<String, Object> states = Plist.fromXml(plist);

            // All states are written in one transaction, so the commit makes the whole set appear
            // at once.
            realm.beginTransaction();

            Iterator<String> it = states.keySet().iterator();
            while(it.hasNext()){
                String state = it.next();

                State newState = new State();
                newState.setAbbrev((String)states.get(state));
                newState.setName(state);
                realm.copyToRealm(newState);
            }

            realm.commitTransaction();
            realm.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlParseException ex){
            ex.printStackTrace();
        }
    }

    protected synchronized void buildGoogleApiClient() {
        _google = new GoogleApiClient.Builder(_context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Realm realm = Realm.getInstance(_context);
        Location location = LocationServices.FusedLocationApi.getLastLocation(_google);
        // getLastLocation gives null when no fix is known, and then nothing is stored.
        if (location != null) {
            try {
                Geocoder geocoder = new Geocoder(_context, Locale.US);
                // Only one result is requested. An IOException from the geocoder is printed and
                // leaves the preference unchanged.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if (!addresses.isEmpty()){
                    String currentStateString = addresses.get(0).getAdminArea();
                    RealmResults<State> states = realm.allObjects(State.class);
                    for (State state : states) {
                        // The admin area may be a full name or an abbreviation, so both are
                        // compared, ignoring case; a place in no state (null) matches none. Only the
                        // abbreviation is stored.
                        if ((state.getAbbrev().equalsIgnoreCase(currentStateString)) ||
                                (state.getName().equalsIgnoreCase(currentStateString))) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
                            SharedPreferences.Editor edit = prefs.edit();
                            // Each matching state writes the preference, so the last match wins.
                            edit.putString("currentState", state.getAbbrev());
                            edit.commit();
                            Log.d("LocationHelper", "current state preference: " + prefs.getString("currentState", "null"));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        realm.close();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection is ignored, so currentState keeps whatever value it had.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
