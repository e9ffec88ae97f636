/*
 * Tests the subjective-question pair of fragments in one bare FragmentActivity: an upload fragment
 * that sends a page to the BackendServer, and a correction fragment that shows the result. setUp
 * adds the correction fragment and writes a fresh noise page. upload() then adds an upload
 * fragment whose callback keeps the result and hands it to the correction fragment. Other tests
 * call setCorrectResult directly with built beans to check the counts text, the repeat tips, the
 * failure state, the certificate dialog and the tracking lines the fragment logs. One test closes
 * fragments mid-work and records any uncaught exception.
 */
package com.elbevio.cloudlearning.photo;

import static com.elbevio.cloudlearning.photo.PhotoTestSupport.await;
import static com.elbevio.cloudlearning.photo.PhotoTestSupport.failAPollThenTickAgain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elbevio.cloudlearning.subjectivequestion.R;
import com.elbevio.cloudlearning.subjectivequestion.bean.CorrectResultBean;
import com.elbevio.cloudlearning.subjectivequestion.photo.fragment.PictureCorrectFragment;
import com.elbevio.cloudlearning.subjectivequestion.photo.fragment.PictureUpLoadFragment;


import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.PictureCorrection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so a turned photo is the page turned (the legacy shadow turns no pixels)
public class SubjectivePictureTest {
    private FragmentActivity activity;
    private PictureCorrectFragment correct;
    private CorrectResultBean result;
    private File page;

    /**
     * Each test gets a fresh activity and page, with the correction fragment attached and pointed
     * at the running server.
     */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = PhotoTestSupport.photo(activity.getFilesDir());
        Bundle args = new Bundle();
        args.putString("baseUrl", BackendServer.start());
        correct = new PictureCorrectFragment();
        correct.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, correct).commitNow();
    }

    /**
     * Returns null for a view that is not visible, so assertEquals(null, text(...)) checks that it
     * is hidden.
     */
    private String text(int id) {
        TextView view = correct.requireView().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The upload fragment on this test's page, wired to the correction fragment as the host wires them. */
    private PictureUpLoadFragment upload() throws Exception {
        Bundle args = new Bundle();
        args.putString("filePath", page.getPath());
        args.putString("baseUrl", BackendServer.start());
        // An empty configuration gives no size limit.
        args.putString("pictureConfig", "{}");
        PictureUpLoadFragment upload = new PictureUpLoadFragment();
        upload.setArguments(args);
        upload.correctResult(bean -> {
            result = bean;
            correct.setCorrectResult(bean);
            return Unit.INSTANCE;
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, upload).commitNow();
        return upload;
    }

    @Test
    public void tickPollsThroughTheConsumerUntilTheResultIsFinal() throws Exception {
        PictureUpLoadFragment upload = upload();
        ImageView photo = upload.requireView().findViewById(R.id.photo_view);
        await(() -> photo.getDrawable() != null);
        // This fragment first shows the 400×300 page taller than wide, and one rotate click makes
        // it wider than tall.
        assertTrue(photo.getDrawable().getIntrinsicWidth() < photo.getDrawable().getIntrinsicHeight());
        upload.requireView().findViewById(R.id.btn_picture_rotate).performClick();
        await(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() > photo.getDrawable().getIntrinsicHeight());

        ImageView tick = upload.requireView().findViewById(R.id.btn_tick);
        tick.performClick();
        // The tick stays disabled until the correction arrives.
        assertFalse(tick.isEnabled());
        await(() -> result != null);
        assertTrue(tick.isEnabled());
        assertEquals(2, result.getStatus());
        // One question, one right: 1 / 1 gives a rate of 100%.
        assertEquals("共1题，答对1题，答错0题，正确率100%", text(R.id.tv_ques_correct_detail));
        // The repeat tips stay hidden after the page's first tick.
        assertEquals(View.GONE, correct.requireView().findViewById(R.id.cl_pic_correct_tips).getVisibility());
        assertEquals("再拍一页", text(R.id.btn_take_picture_another));
        // The landscape page was turned a quarter by the user; the uploaded photo is turned as well.
        try (var in = new URL(result.getStuOssUrl()).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertTrue(sent.getWidth() < sent.getHeight());
        }
    }

    @Test
    public void thePageTickedAgainShowsTheRepeatTips() throws Exception {
        // The same page is ticked twice, each time from a new upload fragment; result is cleared
        // first so the second wait is for the second correction.
        for (int tick = 0; tick < 2; tick++) {
            result = null;
            upload().requireView().findViewById(R.id.btn_tick).performClick();
            await(() -> result != null);
        }
        // The second correction of the same page shows the repeat tips.
        assertEquals(View.VISIBLE, correct.requireView().findViewById(R.id.cl_pic_correct_tips).getVisibility());
    }

    @Test
    public void failedPollToastsStopsTheSpinnerAndPollingAndTheNextTickPollsItsOwnTask() throws Exception {
        ImageView tick = upload().requireView().findViewById(R.id.btn_tick);
        failAPollThenTickAgain(tick, () -> result != null);
        assertEquals(2, result.getStatus());
    }

    @Test
    public void closingTheScreenWhileThePhotoDecodesOrATokenRequestFailsDoesNotCrash() throws Exception {
        // A 3000×2000 page takes long enough to decode that the fragment can be removed while
        // decoding is still under way.
        Bitmap big = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        page = new File(activity.getFilesDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(page)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are recorded here instead of ending the run; the old
        // handler comes back in the finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Token requests now fail with "busy", so the tick below cannot get past the token step.
        BackendServer.route("/picture/stsToken", (method, query, body) -> {
            throw new IllegalStateException("busy");
        });
        try {
            PictureUpLoadFragment decoding = upload();
            // Removed straight after it was added, while its page is still decoding.
            activity.getSupportFragmentManager().beginTransaction().remove(decoding).commitNow();
            // A small page is written so the second fragment loads quickly and its tick can be
            // clicked.
            page = PhotoTestSupport.photo(activity.getFilesDir());
            PictureUpLoadFragment asking = upload();
            asking.requireView().findViewById(R.id.btn_tick).performClick();
            // Removed while its token request is under way; the failure toast then arrives after
            // the fragment is gone.
            activity.getSupportFragmentManager().beginTransaction().remove(asking).commitNow();
            await(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
            // Two more seconds let any late callback run and crash before the handler is checked.
            Thread.sleep(2000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            // The normal token route is restored for the tests that follow.
            BackendServer.route("/picture/stsToken", PictureCorrection::stsToken);
        }
        assertEquals(null, crash[0]);
    }

    @Test
    public void correctedResultShowsCountsTipsAndCertificate() throws Exception {
        String image = "file://" + PhotoTestSupport.photo(activity.getFilesDir()).getPath();
        // 9 questions with 7 right and 2 wrong: 7 / 9 is 77.8%, shown as 78%, so the rate is
        // rounded to the nearest whole percent.
        correct.setCorrectResult(new CorrectResultBean(2, null, image, "1", 9, 7, 2, image));
        assertEquals("共9题，答对7题，答错2题，正确率78%", text(R.id.tv_ques_correct_detail));
        assertEquals(View.VISIBLE, correct.requireView().findViewById(R.id.cl_pic_correct_tips).getVisibility());
        // On success the failure text is hidden.
        assertEquals(null, text(R.id.tv_ques_correct_fail));
        ImageView corrected = correct.requireView().findViewById(R.id.img_picture_correct);
        await(() -> corrected.getDrawable() != null);
        // The corrected picture is loaded from the file and shown wider than tall, without being
        // turned.
        assertTrue(corrected.getDrawable().getIntrinsicWidth() > corrected.getDrawable().getIntrinsicHeight());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content holds a single image; clicking it dismisses the dialog.
        ImageView certificateView = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> certificateView.getDrawable() != null);
        certificateView.performClick();
        assertFalse(dialog.isShowing());
        correct.requireView().findViewById(R.id.btn_take_picture_another).performClick();
        // The take-another button finishes the activity, and the click is logged under the
        // TrackAgent tag.
        assertTrue(activity.isFinishing());
        assertTrue(tracked("click_Hg0ckZGl"));
    }

    @Test
    public void showingTheResultAgainTracksAView() {
        // Hiding the fragment logs no view event; showing it again does.
        activity.getSupportFragmentManager().beginTransaction().hide(correct).commitNow();
        assertFalse(tracked("view_cBvxwwOL"));
        activity.getSupportFragmentManager().beginTransaction().show(correct).commitNow();
        assertTrue(tracked("view_cBvxwwOL"));
    }

    private static boolean tracked(String event) {
        // Scans Robolectric's captured log lines tagged TrackAgent for a message containing the
        // event name.
        return ShadowLog.getLogsForTag("TrackAgent").stream().anyMatch(log -> log.msg.contains(event));
    }

    @Test
    public void failedResultShowsTheStudentPhotoTurnedAndRetry() throws Exception {
        String url = "file://" + PhotoTestSupport.photo(activity.getFilesDir()).getPath();
        // Status 3 is a failed correction; only the student photo URL is given, and every count is
        // null.
        correct.setCorrectResult(new CorrectResultBean(3, url, null, null, null, null, null, null));
        assertEquals("重试", text(R.id.btn_take_picture_another));
        // On failure the retry text and the failure message are shown, and the counts line is
        // hidden.
        assertEquals(activity.getString(R.string.subjective_pic_correct_fail), text(R.id.tv_ques_correct_fail));
        assertEquals(null, text(R.id.tv_ques_correct_detail));
        ImageView image = correct.requireView().findViewById(R.id.img_picture_correct);
        await(() -> image.getDrawable() != null);
        Drawable shown = image.getDrawable();
        // The 400×300 student photo is shown taller than wide, turned for display.
        assertTrue(shown.getIntrinsicWidth() < shown.getIntrinsicHeight());
    }
}
