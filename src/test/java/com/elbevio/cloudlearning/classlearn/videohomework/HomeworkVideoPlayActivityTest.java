/*
 * Tests the classlearn HomeworkVideoPlayActivity end to end: each test opens it with the extras
 * built by open, presses its buttons or drives its TextureView listener, then checks toasts,
 * dialogs, the result code and the clip file. On OK it first fetches upload parameters from
 * baseUrl on BackendServer, then uploads the clip to OssServer under bucketPath, posts a JSON
 * string on the default EventBus and finishes. Failure tests replace baseUrl with a route that
 * does not exist or with a route whose credentials OSS refuses. waitFor pumps the main looper so
 * results posted from worker threads arrive, and tracked reads the TrackAgent log.
 */
package com.elbevio.cloudlearning.classlearn.videohomework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.elbevio.cloudlearning.classlearn.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.OssServer;

/** The classlearn video player, started by an Intent as the recorder starts it, with the stand-in servers running. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkVideoPlayActivityTest {
    /**
     * Gives each test its own folder, which the rule deletes afterwards, so clip.mp4 can be
     * created fresh every time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String paramsUrl;
    private File clip;

    /**
     * Collects every String posted on the bus. It is registered on the process-wide default bus
     * only in the upload test, and unregistered in finally so it never sees posts from later
     * tests.
     */
    public static class Sink {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The route that serves upload parameters. Tests that expect a failure pass a different
        // route to open.
        paramsUrl = BackendServer.start() + "/classlearn/video/uploadParams";
        clip = tmp.newFile("clip.mp4");
        // The content need not be a real video: it is uploaded as raw bytes and compared byte for
        // byte after download.
        Files.write(clip.toPath(), "not really a video, but bytes to upload".getBytes());
    }

    /**
     * setup() runs create, start and resume, so the buttons are wired when the controller is
     * returned. The duration extra is what OK compares with the minimum: 9 seconds is refused and
     * 12 is accepted.
     */
    private ActivityController<HomeworkVideoPlayActivity> open(String baseUrl, int seconds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkVideoPlayActivity.class)
                .putExtra("baseUrl", baseUrl)
                .putExtra("bucketPath", "/hw/video/")
                .putExtra("INTENT_PATH_SAVE_VIDEO", clip.getPath())
                .putExtra("videoDurationSecond", seconds)
                .putExtra("magicType", 2)
                .putExtra("bookId", "7")
                .putExtra("bookName", "Reader");
        return Robolectric.buildActivity(HomeworkVideoPlayActivity.class, intent).setup();
    }

    /** Runs the main looper while the request and upload threads work, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds. Sleeping first gives worker threads time
        // before the main looper runs what they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the rounds.
        assertTrue(condition.getAsBoolean());
    }

    private static boolean tracked(String eventId) {
        // Matches any TrackAgent log line that contains the event id, so a tracking call is found
        // whatever else the line holds.
        return ShadowLog.getLogsForTag("TrackAgent").stream().anyMatch(log -> log.msg.contains(eventId));
    }

    @Test
    public void okUploadsTheClipAndPostsItsUrl() throws Exception {
        Sink sink = new Sink();
        EventBus.getDefault().register(sink);
        try {
            HomeworkVideoPlayActivity activity = open(paramsUrl, 12).get();
            activity.findViewById(R.id.btnOk).performClick();
            // The progress dialog is already showing when the click returns, before any network
            // work completes.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(activity::isFinishing);

            // A finished upload leaves result code 0, while cancel sets -1.
            assertEquals(0, shadowOf(activity).getResultCode());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(tracked("click_k350GikT"));
            // The first String posted is the JSON result, which carries videoUrl and a positive
            // videoRecordTime.
            JSONObject result = new JSONObject(sink.events.get(0));
            String url = result.getString("videoUrl");
            // The object lands under bucketPath with an .mp4 name.
            assertTrue(url, url.startsWith(OssServer.start() + "/hw/video/") && url.endsWith(".mp4"));
            assertTrue(result.getLong("videoRecordTime") > 0);
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
            }
        } finally {
            EventBus.getDefault().unregister(sink);
        }
    }

    @Test
    public void shortClipOnlyToastsAndIsTracked() {
        HomeworkVideoPlayActivity activity = open(paramsUrl, 9).get();
        activity.findViewById(R.id.btnOk).performClick();
        activity.findViewById(R.id.btnOk).performClick();

        // Two clicks with a 9 second clip count a single toast and open no dialog, yet the click
        // is still tracked.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("至少拍摄10秒才能上传哦", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(tracked("click_k350GikT"));
    }

    @Test
    public void withoutNetworkShowsNonetAndRequestsNothing() {
        HomeworkVideoPlayActivity activity = open(paramsUrl, 12).get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnOk).performClick();

        assertEquals(activity.getString(R.string.classlearn_nonet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The offline alert is the only dialog ever shown, so no progress dialog opened and no
        // request started.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void failedParamsRequestDismissesTheDialogAndToasts() throws Exception {
        // The backend does not serve this route, so the parameter request fails.
        HomeworkVideoPlayActivity activity = open(BackendServer.start() + "/no/such/route", 12).get();
        activity.findViewById(R.id.btnOk).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.classlearn_homework_upload_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failure dismisses the progress dialog but leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedUploadDismissesTheDialogAndToasts() throws Exception {
        // Serves the normal credentials but swaps in a secret OssServer was not granted. The
        // parameters arrive, and only the upload itself is refused.
        BackendServer.route("/test/wrongSecret", (method, query, body) -> {
            Map<String, Object> data = BackendServer.ossCredentials(method, query, body);
            data.put("accessKeySecret", "not the granted secret");
            return data;
        });
        HomeworkVideoPlayActivity activity = open(BackendServer.start() + "/test/wrongSecret", 12).get();
        activity.findViewById(R.id.btnOk).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The OSS status reaches the toast as the text HTTP 403, not as the generic upload-fail
        // string.
        assertEquals("HTTP 403", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelReturnsMinusOneAndLeavingDeletesTheClip() {
        ActivityController<HomeworkVideoPlayActivity> controller = open(paramsUrl, 12);
        controller.get().findViewById(R.id.btnCancel).performClick();

        // Cancel sets -1 and finishes at once. The clip is checked only after the controller
        // drives the activity through pause, stop and destroy.
        assertEquals(-1, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(clip.exists());
    }

    @Test
    public void backShowsTheMaskAndTheQuitDialog() {
        HomeworkVideoPlayActivity activity = open(paramsUrl, 12).get();
        View mask = activity.findViewById(R.id.backBlurMask);
        // The back button shows the mask and asks first. The positive button hides the mask and
        // keeps the activity open.
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.GONE, mask.getVisibility());
        assertFalse(activity.isFinishing());

        // The system back key shows a dialog whose negative button quits directly and finishes the
        // activity.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.classlearn_quit_direct), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingClipIsReportedOnceTheTextureIsReady() {
        // Makes setDataSource on this path throw, as it would for a deleted file. The listener is
        // then called directly to signal a ready texture.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new FileNotFoundException(clip.getPath()));
        HomeworkVideoPlayActivity activity = open(paramsUrl, 12).get();
        TextureView view = activity.findViewById(R.id.surfaceView);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        assertEquals(activity.getString(R.string.classlearn_homework_video_play_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loopsTheClipOnceTheTextureIsReadyAndFitsTheViewToIt() {
        // Registers the path as a 12000 ms clip with no preparation delay, so ShadowMediaPlayer
        // can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        HomeworkVideoPlayActivity activity = open(paramsUrl, 12).get();
        TextureView view = activity.findViewById(R.id.surfaceView);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        // Idling lets the prepared callback run, and that callback starts looped playback.
        shadowOf(Looper.getMainLooper()).idle();

        // mediaPlayer is a private field, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // A 1920x1080 clip in a 320x470 view is limited by its width: 320x180.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 1920);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 1080);
        // The registered media info holds only duration and delay, so the video size is set on the
        // shadow before changeVideoSize reads it.
        activity.changeVideoSize();
        assertEquals(320, view.getLayoutParams().width);
        assertEquals(180, view.getLayoutParams().height);
    }
}
