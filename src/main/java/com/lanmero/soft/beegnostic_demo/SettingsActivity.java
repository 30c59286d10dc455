package com.lanmero.soft.beegnostic_demo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummary(Preference preference){
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).
                        getString(preference.getKey(), ""));
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Returning true lets the new value be stored. newValue must be non-null.
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Set the summary to the value's simple string representation.
            preference.setSummary(newValue.toString());
            return true;
        }
    };

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * true on devices older than Honeycomb or without an extra-large screen.
     */
    private static boolean isSinglePane(Context context) {
        // Single pane is used below Honeycomb or on any screen smaller than extra-large.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeScreen(context);
    }

    /**
     * Determines if the given context is for a very large screen, such as in a
     * television.
     * */
    private static boolean isXLargeScreen(Context context) {
        // The mask isolates the size bits of screenLayout before they are compared.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Shows the simplified settings UI unless the device configuration dictates
     * a multi-pane UI and its headers show.
     */
    private void setupPreferences()
    {
        // Only when multi-pane headers show are no preferences added here; this activity builds no
        // headers, so it shows one plain list of preferences on every screen.
        if (!isSinglePane(this) && hasHeaders()) {
            return;
        }

        addPreferencesFromResource(R.xml.pref_general);
        // Test reads the "pvkr" value back as its threshold.
        bindPreferenceSummary(findPreference("pvkr"));
    }

    @Override
    public boolean onIsMultiPane() {
        // Multi-pane only on extra-large screens that also fail the single-pane test.
        return isXLargeScreen(this) && !isSinglePane(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setupPreferences();
    }
}
