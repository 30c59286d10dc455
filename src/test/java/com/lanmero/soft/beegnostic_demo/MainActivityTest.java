/*
 * Drives MainActivity with a fake microphone playing a 225 Hz tone and checks what each button
 * hands on: a samples file and Result for analysis, the root mean square to Test, and only a
 * permission request without RECORD_AUDIO. Each tap is followed by polling the main looper until
 * the worker's posted startActivity has run.
 */
package com.lanmero.soft.beegnostic_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void feedTone() {
        // next lives across reads, so each read continues one tone; returning the full size fills
        // readMicrophone's buffer in a single pass, so count equals its length.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int next = 0;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = Hive.tone(225, next++);
                }
                return size;
            }
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent tapAndWait(int button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(main.findViewById(button).performClick());
        // An array lets the lambda keep the intent, since getNextStartedActivity removes it from
        // the queue and a second call would not see it.
        Intent[] started = new Intent[1];
        Hive.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void analyseRecordsFiveSecondsAndRunsTheAnalysis() throws Exception {
        Intent intent = tapAndWait(R.id.analyse);
        assertEquals(Result.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("visual", 0));
        List<String> lines = Files.readAllLines(
                new File(main.getFilesDir(), intent.getStringExtra("fileName")).toPath());
        // 5 s × 8000 Hz = 40000 values: the count line, then one line each, the last being tone
        // sample 39999.
        assertEquals("40000", lines.get(0));
        assertEquals(40001, lines.size());
        assertEquals(Short.toString(Hive.tone(225, 39999)), lines.get(40000));

        // 225 Hz lies in the band Result rates bad, so p1 shows param_1_state1 once its worker
        // posts.
        Result result = Robolectric.buildActivity(Result.class, intent).setup().get();
        View p1 = result.findViewById(R.id.p1);
        Hive.await(() -> p1.getVisibility() == View.VISIBLE);
        assertEquals(result.getString(R.string.param_1_state1),
                ((android.widget.TextView) result.findViewById(R.id.p1_t)).getText().toString());
    }

    @Test
    public void microphoneTestSendsTheRootMeanSquare() throws Exception {
        Intent intent = tapAndWait(R.id.test);
        assertEquals(com.lanmero.soft.beegnostic_demo.Test.class.getName(), intent.getComponent().getClassName());
        // 1 s at 8000 Hz = 8000 samples, summed in double as record does, so only rounding
        // separates the two values.
        double sum = 0;
        for (int i = 0; i < 8000; i++) {
            sum += Hive.tone(225, i) * (double) Hive.tone(225, i);
        }
        assertEquals(Math.sqrt(sum / 8000), intent.getDoubleExtra("vkr", -1), 1e-9);
    }

    @Test
    public void withoutPermissionAsksAndRecordsNothing() throws Exception {
        assertTrue(main.findViewById(R.id.analyse).performClick());
        // The sleep gives any worker time to launch something; Robolectric records
        // requestPermissions as a started activity with this action, and nothing may follow it.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new File(main.getFilesDir(), MainActivity.SAMPLES_FILE).exists());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
