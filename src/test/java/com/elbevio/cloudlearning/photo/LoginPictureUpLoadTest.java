/*
 * Runs the login copy of the picture upload fragment inside a bare FragmentActivity against the
 * BackendServer. Each test adds the fragment with a fresh noise photo, the server's base URL and a
 * 50 KB size limit. It also registers a callback that keeps the correction handed back after a
 * tick. Background loading and network calls finish off the main thread, so assertions wait
 * through PhotoTestSupport.await, which also runs the main looper. The tests cover turning the
 * photo before upload, a failed result poll, and a failed token request.
 */
package com.elbevio.cloudlearning.photo;

import static com.elbevio.cloudlearning.photo.PhotoTestSupport.await;
import static com.elbevio.cloudlearning.photo.PhotoTestSupport.failAPollThenTickAgain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.elbevio.cloudlearning.subjectivequestion.bean.CorrectResultBean;
import com.elbevio.cloudlearning.login.photo.fragment.PictureUpLoadFragment;
import com.elbevio.login.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so a turned photo is the page turned (the legacy shadow turns no pixels)
public class LoginPictureUpLoadTest {
    private FragmentActivity activity;
    private CorrectResultBean result;

    /**
     * commitNow attaches the fragment at once, so its view can be returned and searched before any
     * other work.
     */
    private View start(String baseUrl) throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("filePath", PhotoTestSupport.photo(activity.getFilesDir()).getPath());
        args.putString("baseUrl", baseUrl);
        // maxSize is given in kilobytes: the compressed file checked below must be at most 50 ×
        // 1024 bytes.
        args.putString("pictureConfig", "{\"maxSize\":50}");
        PictureUpLoadFragment fragment = new PictureUpLoadFragment();
        fragment.setArguments(args);
        fragment.correctResult(bean -> {
            result = bean;
            return Unit.INSTANCE;
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    @Test
    public void tickCompressesUploadsSubmitsAndHandsOnTheCorrection() throws Exception {
        View view = start(BackendServer.start());
        ImageView photo = view.findViewById(R.id.photo_view);
        await(() -> photo.getDrawable() != null);
        Drawable shown = photo.getDrawable();
        // The 400×300 photo first shows wider than tall, and one rotate click makes it taller than
        // wide.
        assertTrue(shown.getIntrinsicWidth() > shown.getIntrinsicHeight());
        view.findViewById(R.id.btn_picture_rotate).performClick();
        await(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() < photo.getDrawable().getIntrinsicHeight());

        ImageView tick = view.findViewById(R.id.btn_tick);
        tick.performClick();
        // The tick is disabled while the upload and poll run, and it is enabled again once the
        // correction arrives.
        assertFalse(tick.isEnabled());
        await(() -> result != null);
        // Status 2 is what the server sends back for a finished correction.
        assertEquals(2, result.getStatus());
        assertTrue(tick.isEnabled());
        // The compressed copy is written next to the photo with the compress_ prefix; the first
        // match is taken.
        File compressed = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("compress_"))[0];
        assertTrue(compressed.length() <= 50 * 1024);
        assertTrue(result.getStuOssUrl().contains("/picture/"));
        byte[] uploaded;
        // The uploaded object is fetched back from its URL and must match the compressed file byte
        // for byte.
        try (var in = new URL(result.getStuOssUrl()).openStream()) {
            uploaded = in.readAllBytes();
        }
        assertArrayEquals(Files.readAllBytes(compressed.toPath()), uploaded);
        // The landscape photo was turned a quarter in the preview; the upload is turned as well.
        Bitmap sent = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertTrue(sent.getWidth() < sent.getHeight());
    }

    @Test
    public void failedPollStopsPollingAndTheNextTickPollsItsOwnTask() throws Exception {
        ImageView tick = start(BackendServer.start()).findViewById(R.id.btn_tick);
        failAPollThenTickAgain(tick, () -> result != null);
        assertEquals(2, result.getStatus());
    }

    @Test
    public void failedTokenRequestStopsTheSpinner() throws Exception {
        // Appending /none makes the token request fail, so the tick must come back on with a toast
        // and no correction delivered.
        ImageView tick = start(BackendServer.start() + "/none").findViewById(R.id.btn_tick);
        tick.performClick();
        assertFalse(tick.isEnabled());
        await(tick::isEnabled);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(result);
    }
}
