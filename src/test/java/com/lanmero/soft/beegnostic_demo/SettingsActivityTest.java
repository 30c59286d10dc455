/*
 * Checks the settings path: Result's menu item opens SettingsActivity, and the pvkr preference
 * shows its value as summary and sets the level the microphone test screen treats as weak.
 */
package com.lanmero.soft.beegnostic_demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void resultMenuOpensSettings() {
        Result result = ResultTest.created();
        shadowOf(result).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void thresholdShowsAsSummaryAndTestComparesWithIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditTextPreference pvkr = (EditTextPreference) settings.findPreference("pvkr");
        assertEquals("800", pvkr.getSummary());

        // What the preference's dialog does with a new value
        if (pvkr.getOnPreferenceChangeListener().onPreferenceChange(pvkr, "500")) {
            pvkr.setText("500");
        }
        assertEquals("500", pvkr.getSummary());
        // With pvkr at 500, 600 passes and 499 is weak, so Test reads its threshold from this
        // preference rather than the default 800.
        MicrophoneTestScreenTest.assertWeak(false, MicrophoneTestScreenTest.show(600));
        MicrophoneTestScreenTest.assertWeak(true, MicrophoneTestScreenTest.show(499));
    }

    @Test
    @Config(qualifiers = "xlarge")
    @SuppressWarnings("deprecation")
    public void thresholdIsOnTheScreenOfAnExtraLargeDevice() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("800", settings.findPreference("pvkr").getSummary());
    }
}
