/*
 * Hosts the app preferences. The activity replaces its content with a fragment inflated from the
 * preferences XML, with the "use_system" entry removed. It listens on the default shared
 * preferences and calls UiUtils.ensureInit when "pref_notification" changes. The listener is
 * registered in onCreate and unregistered in onDestroy.
 */
package de.valmetix.domain.check;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.checkout.UiUtils;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fragment class to show the preferences
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(SettingsActivity.preferencesXml);

            // Removes the inflated "use_system" entry so it never shows on this screen. This
            // relies on findPreference finding that key in the XML.
            getPreferenceScreen().removePreference(findPreference("use_system"));
        }
    }

    // ---------------------------------------------------------------------------------------------
    private static int preferencesXml = R.xml.preferences;
    /**
     * Replaced by a new fragment on every showSettingsFragment call.
     */
    private static PreferenceFragment settingsFragment;
    private SharedPreferences preferences = null;

    // Methods to handle everything around the fragment
    // ---------------------------------------------------------------------------------------------
    private void showSettingsFragment() {
        settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }

    // Android methods to handle this activity
    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showSettingsFragment();
        // The default preferences are the ones the fragment edits, so its changes reach
        // onSharedPreferenceChanged. onDestroy drops the same registration.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    // Methods to handle callbacks
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Only a change to "pref_notification" has an effect; all other keys are ignored.
        switch (key) {
            case "pref_notification":
                UiUtils.ensureInit(this);
                break;
            default: break;
        }
    }
}
