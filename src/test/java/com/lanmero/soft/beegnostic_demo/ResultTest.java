/*
 * Tests Result's analysis of a samples file: whole runs on written tones at 225 Hz and 300 Hz, the
 * missing and truncated file cases, and, on an activity that is only created so no worker runs,
 * the FFT and the band-ratio thresholds directly. Parameter one shows bad, average or good through
 * its background, text and head image; parameters two to five only point at a full version; the p9
 * row returns to the main screen.
 */
package com.lanmero.soft.beegnostic_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /** Runs Result on a recorded tone, as MainActivity starts it. */
    private Result analyse(double hz) throws Exception {
        // 20000 values of a 1000-amplitude tone at 8000 Hz, in the count-then-values format
        // saveSamples writes.
        Hive.writeTone(RuntimeEnvironment.getApplication(), "tone", hz, 20000);
        return analyseFile("tone");
    }

    /** Result created without its onStart worker, for the rules the analysis rests on. */
    static Result created() {
        // Only create runs, so the onStart worker never reads the file named none, and fields can
        // be set by hand before calling fft or updateResults.
        return Robolectric.buildActivity(Result.class, new Intent().putExtra("fileName", "none")).create().get();
    }

    private static void assertShows(Result result, int background, int state, int head) {
        assertEquals(background,
                shadowOf(result.findViewById(R.id.p1_v).getBackground()).getCreatedFromResId());
        assertEquals(result.getString(state), ((TextView) result.findViewById(R.id.p1_t)).getText().toString());
        assertEquals(head, shadowOf(((ImageView) result.findViewById(R.id.imageView1)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void toneInTheBandIsBadAndToneAboveItIsGood() throws Exception {
        Result bad = analyse(225);
        assertShows(bad, R.drawable.p_bad, R.string.param_1_state1, R.drawable.r_bad);
        // 225 Hz sits in the 210-240 Hz band, so the ratio reaches the bad threshold of 1.2, and
        // the first line of t.p holds exactly the same value.
        assertTrue(bad.resultValue[0] >= 1.2);
        assertEquals(bad.resultValue[0], Double.parseDouble(Files.readAllLines(
                new File(bad.getFilesDir(), "t.p").toPath()).get(0)), 0);
        bad.findViewById(R.id.p1).performClick();
        assertEquals(bad.getString(R.string.param_1_state1_info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // 300 Hz is inside 200-400 Hz but outside the narrow band, which pulls the ratio below
        // 0.8.
        Result good = analyse(300);
        assertShows(good, R.drawable.p_good, R.string.param_1_state3, R.drawable.r_good);
        good.findViewById(R.id.p1).performClick();
        assertEquals(good.getString(R.string.param_1_state3_info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Runs Result on a samples file until its worker ends. */
    private static Result analyseFile(String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Result.class)
                .putExtra("fileName", name).putExtra("visual", 1);
        Result result = Robolectric.buildActivity(Result.class, intent).setup().get();
        // join waits for the analysis thread and idle then runs the UI updates it posted, so the
        // screen is final when checked.
        result.worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void missingOrCutSamplesShowAnErrorOrNoResult() throws Exception {
        Result missing = analyseFile("none");
        // A missing file shows the toast Error 13 and leaves the p9 row hidden; a truncated one
        // hides it too.
        assertEquals("Error 13", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, missing.findViewById(R.id.p9).getVisibility());

        // A recording cut short: the count promises more values than follow
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut").toPath(),
                List.of("20000", "1", "2"));
        assertEquals(View.GONE, analyseFile("cut").findViewById(R.id.p9).getVisibility());
    }

    @Test
    public void fftOfSinePeaksAtItsBin() {
        Result result = created();
        // 64 = 2^6; the arrays are indexed from 1, so index 0 stays unused and frequency bin k
        // sits at index k+1.
        result.fftSize = 64;
        result.fftOrder = 6;
        result.realPart = new double[65];
        result.imagPart = new double[65];
        for (int i = 1; i <= 64; i++) {
            // Five whole cycles of amplitude 1 across the 64 samples.
            result.realPart[i] = Math.sin(2 * Math.PI * 5 * (i - 1) / 64);
        }
        result.fft();
        for (int i = 1; i <= 32; i++) {
            double magnitude = Math.hypot(result.realPart[i], result.imagPart[i]);
            // An unscaled FFT puts N/2 = 32 into bin 5 (index 6) of a unit sine and nothing into
            // the other bins up to the half.
            assertEquals("bin " + i, i == 6 ? 32 : 0, magnitude, 1e-6);
        }
    }

    @Test
    public void thresholdsAtOnePointTwoAndZeroPointEight() {
        Result result = created();
        // With 16384 points at 8000 Hz each bin is about 0.488 Hz wide, so 200-400 Hz is bins
        // 410-820 and 210-240 Hz is bins 431-492; spectrum holds fftSize/2+1 = 8193 entries.
        result.fftSize = 16384;
        result.sampleRate = 8000;
        double[] ratios = {1.21, 1.19, 0.81, 0.79};
        int[][] shown = {{R.drawable.p_bad, R.string.param_1_state1, R.drawable.r_bad},
                {R.drawable.p_average, R.string.param_1_state2, R.drawable.r_average},
                {R.drawable.p_average, R.string.param_1_state2, R.drawable.r_average},
                {R.drawable.p_good, R.string.param_1_state3, R.drawable.r_good}};
        for (int k = 0; k < ratios.length; k++) {
            // 62 bins of 1 in the 210-240 Hz band, the other 349 bins of 200-400 Hz set to give the ratio
            double other = Math.sqrt((411 / (ratios[k] * ratios[k]) - 62) / 349);
            result.spectrum = new double[8193];
            for (int i = 410; i <= 820; i++) {
                result.spectrum[i] = i >= 431 && i <= 492 ? 1 : other;
            }
            result.updateResults();
            assertEquals(ratios[k], result.resultValue[0], 1e-9);
            // Ratios just above 1.2 are bad, from 0.8 to 1.2 average, just below 0.8 good.
            assertShows(result, shown[k][0], shown[k][1], shown[k][2]);
        }
    }

    @Test
    public void parametersTwoToFiveOfferTheFullVersion() throws Exception {
        Result result = analyse(225);
        for (int text : new int[]{R.id.p2_t, R.id.p3_t, R.id.p4_t, R.id.p5_t}) {
            assertEquals(result.getString(R.string.param_state),
                    ((TextView) result.findViewById(text)).getText().toString());
        }
        // p5's dialog closes on its negative button without leaving the screen; p2's positive
        // button opens the full version's store page.
        result.findViewById(R.id.p5).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        result.findViewById(R.id.p2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lanmero.soft.beegnostic",
                store.getDataString());
    }

    @Test
    public void backRowOpensTheMainScreen() throws Exception {
        Result result = analyse(300);
        // p9 both starts MainActivity and finishes Result.
        result.findViewById(R.id.p9).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }
}
