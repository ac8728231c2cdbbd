/*
 * Hosts a settings screen where the user can turn on alerts for the state they are in and pick
 * further states from those stored in Realm. The activity only places the nested fragment in its
 * window. The fragment loads the XML preferences, appends two preferences built in code, and keeps
 * their summaries in step with the default SharedPreferences. Between attach and detach it listens
 * for preference changes, and each change rebuilds both summaries from the stored values.
 */
package com.fenvitro.flagapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;

public class AlertPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle("Settings");

        // Replacing into android.R.id.content puts the fragment straight into the window's content
        // area, so no layout file is needed.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AlertPreferencesFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    /**
     * The two preference fields stay null until onCreate builds them, and updateSummaries depends
     * on that to know whether there is anything to update.
     */
    public static class AlertPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        CheckBoxPreference _currentStatePref;
        MultiSelectListPreference _additionalStatePref;

        public AlertPreferencesFragment() {
            super();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML preferences are added first, so the two preferences built below appear after
            // them on the screen.
            addPreferencesFromResource(R.xml.alert_preferences);

            PreferenceScreen screen = getPreferenceScreen();
            // The key "feedbackPreference" must exist in alert_preferences, because the result is
            // used without a null check.
            Preference feedback = findPreference("feedbackPreference");
            final Activity activity = getActivity();
            feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    HappinessHelper.presentHappiness(activity, true);
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            Realm realm = Realm.getInstance(getActivity());
            RealmResults<State> states = realm.allObjects(State.class);
            // Sorting by name here fixes the order of both arrays built below, so the dialog lists
            // states in ascending name order.
            states.sort("name");

            _currentStatePref = new CheckBoxPreference(getActivity());
            _currentStatePref.setTitle("Location-Aware Alerts");
            _currentStatePref.setKey("includeCurrentStatePreference");
            // This default of true matches the fallback in updateSummaries' getBoolean, so an
            // unset key reads as enabled in both places.
            _currentStatePref.setDefaultValue(true);
            screen.addPreference(_currentStatePref);

            _additionalStatePref = new MultiSelectListPreference(getActivity());
            _additionalStatePref.setTitle("Alerts From Other States");
            _additionalStatePref.setKey("additionalStatesOfInterest");
            // These are parallel lists: index i in each refers to the same state, which lines each
            // stored abbreviation up with the name shown for it.
            ArrayList<String> stateAbbrs = new ArrayList<>();
            ArrayList<String> stateNames = new ArrayList<>();
            for (State state : states) {
                stateAbbrs.add(state.getAbbrev());
                stateNames.add(state.getName());
            }
            // The Realm is closed only after every abbreviation and name has been copied into
            // plain strings.
            realm.close();
            // The entry values are abbreviations, so these are what the set under
            // "additionalStatesOfInterest" holds and what the summary shows. The entries are the
            // full names shown in the dialog.
            _additionalStatePref.setEntryValues(stateAbbrs.toArray(new String[states.size()]));
            _additionalStatePref.setEntries(stateNames.toArray(new String[states.size()]));
            screen.addPreference(_additionalStatePref);
            // This is the first call that finds both fields set.
            updateSummaries();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            prefs.registerOnSharedPreferenceChangeListener(this);

            // On the first attach onCreate has not run yet, so this call only takes effect if the
            // fields were already built.
            updateSummaries();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // This mirrors the registration in onAttach, so changes are no longer delivered once
            // the fragment is detached.
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        private void updateSummaries() {
            // The guard is needed because onAttach can call this before onCreate has created the
            // preferences.
            if (_currentStatePref != null && _additionalStatePref != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                if (prefs.getBoolean("includeCurrentStatePreference", true)) {
                    // The current state falls back to "unknown". For example, with nothing stored
                    // the summary reads "Current State: unknown".
                    _currentStatePref.setSummary("Current State: " + prefs.getString("currentState", "unknown"));
                } else {
                    _currentStatePref.setSummary(null);
                }

                // The set is copied into a list so it can be indexed. If the key is absent, the
                // empty default set leads to "No States".
                ArrayList<String> currentStates = new ArrayList<>(prefs.getStringSet("additionalStatesOfInterest", new HashSet<String>()));
                String currentStatesString;
                if (currentStates.isEmpty()) {
                    currentStatesString = "No States";
                } else {
                    currentStatesString = "";
                    // The separator is skipped after the last item. For example, the set {CA, NY}
                    // gives "CA, NY", in the set's iteration order.
                    for (int i = 0; i < currentStates.size(); ++i) {
                        String stateAbbr = currentStates.get(i);
                        currentStatesString += stateAbbr;
                        if (i != currentStates.size()-1) {
                            currentStatesString += ", ";
                        }
                    }
                }
                _additionalStatePref.setSummary(currentStatesString);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            updateSummaries();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // close this activity
                finish();
                break;
            default:
                // Other items go to the superclass, but its result is dropped and true is returned
                // for every item.
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }
}
