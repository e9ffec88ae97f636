/*
 * Shared helpers for the photo tests: a noise PNG, a wait that keeps the main looper running, and
 * a scenario in which a result poll fails. The scenario swaps the BackendServer route for
 * correction results while it runs and puts the plain route back at the end, so later tests see
 * the normal server.
 */
package com.elbevio.cloudlearning.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.PictureCorrection;

/** A new landscape photo of noise (too big for 50 KB), a wait that runs the main looper, and a failed poll. */
final class PhotoTestSupport {

    /**
     * Random opaque pixels barely compress, so even a full-quality PNG of 400×300 stays large.
     */
    static File photo(File dir) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random();
        for (int y = 0; y < 300; y++) {
            // ORing in 0xFF000000 sets the alpha byte to full, so every pixel is opaque whatever
            // random value it got.
            for (int x = 0; x < 400; x++) bitmap.setPixel(x, y, random.nextInt() | 0xFF000000);
        }
        File file = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // A 20-second deadline; the loop fails the test with "timed out" rather than hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks that background work posted to the main looper; the sleep
            // gives that work time to progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The tick's first result poll fails: a toast, the tick enabled again, and no poll after it
     * for 3 s. A second tick then polls its own task until resulted holds.
     */
    static void failAPollThenTickAgain(ImageView tick, BooleanSupplier resulted) throws InterruptedException {
        AtomicInteger polls = new AtomicInteger();
        // Every poll now throws, so the first poll of the tick fails and its toast carries the
        // text "busy".
        BackendServer.route("/picture/correctResult", (method, query, body) -> {
            throw new IllegalStateException("busy");
        });
        try {
            tick.performClick();
            await(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(tick.isEnabled());
        } finally {
            // The finally puts a counting route in place even if an assertion above fails, so no
            // later poll meets the throwing route.
            BackendServer.route("/picture/correctResult", (method, query, body) -> {
                polls.incrementAndGet();
                return PictureCorrection.correctResult(method, query, body);
            });
        }
        // Three seconds are waited with the looper running, and no poll may reach the counting
        // route during that time.
        long until = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > until);
        assertEquals(0, polls.get());
        tick.performClick();
        await(resulted);
        // The plain route without the counter is restored for the tests that follow.
        BackendServer.route("/picture/correctResult", PictureCorrection::correctResult);
    }
}
