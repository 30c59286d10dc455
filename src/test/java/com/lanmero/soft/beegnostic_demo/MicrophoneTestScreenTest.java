/*
 * Checks the microphone test screen on its own: it is started with a chosen vkr extra, and its
 * image and title show whether that level counts as weak against the threshold.
 */
package com.lanmero.soft.beegnostic_demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The microphone test screen, the activity named Test. */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneTestScreenTest {

    /**
     * Builds and resumes Test as MainActivity starts it, with the level as vkr;
     * SettingsActivityTest reuses this and assertWeak.
     */
    static com.lanmero.soft.beegnostic_demo.Test show(double vkr) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.lanmero.soft.beegnostic_demo.Test.class)
                .putExtra("vkr", vkr);
        return Robolectric.buildActivity(com.lanmero.soft.beegnostic_demo.Test.class, intent).setup().get();
    }

    /** Asserts whether the screen shows the weak-signal state. */
    static void assertWeak(boolean weak, com.lanmero.soft.beegnostic_demo.Test screen) {
        // bad with test_title marks a weak signal, good with test_ok a passing one.
        assertEquals(weak ? R.drawable.bad : R.drawable.good,
                shadowOf(((ImageView) screen.findViewById(R.id.t_img)).getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(weak ? R.string.test_title : R.string.test_ok),
                ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void levelBelowTheDefaultThresholdIsWeak() {
        // 799.9 is weak and 800 is not: a level equal to the default threshold of 800 already
        // passes.
        assertWeak(true, show(799.9));
        assertWeak(false, show(800));
    }

    @Test
    public void goBackOpensTheMainScreen() {
        com.lanmero.soft.beegnostic_demo.Test screen = show(1000);
        screen.GoBack(null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
