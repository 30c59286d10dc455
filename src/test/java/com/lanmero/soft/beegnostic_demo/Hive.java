package com.lanmero.soft.beegnostic_demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helpers: a tone sampled at 8000 Hz, and waiting for a worker thread's post. */
final class Hive {

    static short tone(double hz, int i) {
        return (short) Math.round(1000 * Math.sin(2 * Math.PI * hz * i / 8000));
    }

    /** Writes a samples file as Result reads it: the count, then one value a line. */
    static void writeTone(Context context, String name, double hz, int count) throws IOException {
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), name))) {
            out.write(count + "\n");
            for (int i = 0; i < count; i++) {
                out.write(tone(hz, i) + "\n");
            }
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
