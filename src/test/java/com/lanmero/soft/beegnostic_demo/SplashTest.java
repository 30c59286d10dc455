/*
 * Starts the app through whatever activity the manifest marks as launcher and checks its two
 * outcomes: with no installer recorded it stays on screen offering the store page for this
 * package, and with the Play Store package as installer it moves straight on to MainActivity and
 * finishes.
 */
package com.lanmero.soft.beegnostic_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, from the manifest's launcher intent. README: mvn test -Dtest=SplashTest */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is resolved at run time, so the test follows whatever class the manifest
        // names without importing it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void installedElsewhereShowsStoreOfferAndStays() throws Exception {
        Activity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.check).getVisibility());
        assertTrue(splash.findViewById(R.id.gplay).performClick());
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lanmero.soft.beegnostic_demo",
                store.getDataString());
        // Only the store intent is started; the splash neither moves to MainActivity nor finishes.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void installedFromStoreOpensMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // com.android.vending is the installer package name that sends the splash straight to the
        // main screen.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        Activity splash = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.gplay).getVisibility());
    }
}
