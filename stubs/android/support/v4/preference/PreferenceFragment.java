/*
 * Stand-in for the support-v4-preference class android.support.v4.preference.PreferenceFragment,
 * which no registry here serves under that name. It only hands on to the preferencefragment
 * library's support Fragment (addPreferencesFromResource, getPreferenceScreen, findPreference).
 */
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
