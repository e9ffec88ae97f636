/*
 * Tests the login HomeworkVideoPlayActivity, opened with the extras that the plain or the magical
 * recorder passes. It uses BackendServer for upload parameters and OssServer for the upload. On OK
 * the activity uploads, posts the JSON result on the default EventBus, where Sink collects it, and
 * finishes. On cancel it starts whichever recorder matches isFromMagical and passes its extras
 * back. Other tests cover the minimum length, a clip MediaPlayer cannot open, and the back
 * dialogs.
 */
package com.elbevio.cloudlearning.login.videohomework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.elbevio.cloudlearning.bcmpt.bean.ClUserInfo;
import com.elbevio.cloudlearning.login.videohomework.magical.NewHomeworkVideoRecordActivity;
import com.elbevio.login.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.BackendServer;
import standin.OssServer;

/** The login video player, started as the plain recorder starts it, with the stand-in servers running. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkVideoPlayActivityTest {
    /**
     * TemporaryFolder.newFile throws if the name already exists, so clip() can run only once per
     * test, and a second file needs another name.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Registered on the default EventBus only in the upload test and unregistered in finally,
     * because that bus outlives each test.
     */
    public static class Sink {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            events.add(event);
        }
    }

    /**
     * virtualInfo is added only for the magical case, and re-record checks that it is passed on to
     * the next recorder. setup() runs create, start and resume.
     */
    private ActivityController<HomeworkVideoPlayActivity> open(File clip, int seconds, boolean fromMagical) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkVideoPlayActivity.class)
                .putExtra("isFromMagical", fromMagical)
                .putExtra("taskTips", "Read the poem aloud")
                .putExtra("baseUrl", BackendServer.start() + "/classlearn/video/uploadParams")
                .putExtra("INTENT_PATH_SAVE_VIDEO", clip.getPath())
                .putExtra("videoDurationSecond", seconds);
        if (fromMagical) {
            intent.putExtra("virtualInfo", new HomeworkVideoBean.VirtualInfo());
        }
        return Robolectric.buildActivity(HomeworkVideoPlayActivity.class, intent).setup();
    }

    private File clip() throws Exception {
        File clip = tmp.newFile("clip.mp4");
        Files.write(clip.toPath(), "bytes of a recorded take".getBytes());
        return clip;
    }

    @Test
    public void okUploadsToTheDefaultPathWithoutVirtualInfo() throws Exception {
        Sink sink = new Sink();
        EventBus.getDefault().register(sink);
        try {
            File clip = clip();
            HomeworkVideoPlayActivity activity = open(clip, 12, false).get();
            activity.findViewById(R.id.btnOk).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Up to 500 rounds of 20 ms while the request and upload threads work, idling the main
            // looper so the results they post get to run.
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            // Finishing also dismisses the progress dialog that the click opened.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowLog.getLogsForTag("TrackAgent").stream().anyMatch(l -> l.msg.contains("click_k350GikT")));

            // Build mode 0 gives "fz"; then today's date and the student's uid.
            String url = new JSONObject(sink.events.get(0)).getString("videoUrl");
            // The date is formatted when the check runs, and its slashes put year, month and day
            // into separate folders. The uid comes from the ClUserInfo instance.
            String path = "/fz/humanity-read/express-video/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date())
                    + "/" + ClUserInfo.getInstance().getUid() + "/";
            assertTrue(url, url.startsWith(OssServer.start() + path) && url.endsWith(".mp4"));
            try (InputStream in = new URL(url).openStream()) {
                // The downloaded object has exactly the bytes of the local take.
                assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
            }
        } finally {
            EventBus.getDefault().unregister(sink);
        }
    }

    @Test
    public void shortClipOnlyToasts() throws Exception {
        HomeworkVideoPlayActivity activity = open(clip(), 9, false).get();
        activity.findViewById(R.id.btnOk).performClick();
        // A 9 second take only toasts, and the activity stays open.
        assertEquals("至少拍摄10秒才能上传哦", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMissingClipIsReportedOnceTheTextureIsReady() throws Exception {
        File clip = clip();
        // setDataSource on this path throws, and the ready texture is signalled by calling the
        // listener directly.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new FileNotFoundException(clip.getPath()));
        HomeworkVideoPlayActivity activity = open(clip, 12, false).get();
        TextureView view = activity.findViewById(R.id.surfaceView);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        assertEquals(activity.getString(R.string.classlearn_homework_video_play_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reRecordOpensTheRecorderThatMadeTheClip() throws Exception {
        HomeworkVideoPlayActivity magical = open(clip(), 12, true).get();
        // Cancel on a magical take starts NewHomeworkVideoRecordActivity with virtualInfo and
        // finishes this activity.
        magical.findViewById(R.id.btnCancel).performClick();
        Intent next = shadowOf(magical).getNextStartedActivity();
        assertEquals(NewHomeworkVideoRecordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("virtualInfo"));
        assertTrue(magical.isFinishing());

        // A separate name is used because clip.mp4 already exists in this test's folder.
        File plainClip = tmp.newFile("plain.mp4");
        ActivityController<HomeworkVideoPlayActivity> plain = open(plainClip, 12, false);
        plain.get().findViewById(R.id.btnCancel).performClick();
        next = shadowOf(plain.get()).getNextStartedActivity();
        // The plain recorder gets back the task tips and baseUrl it passed in.
        assertEquals(HomeworkVideoRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Read the poem aloud", next.getStringExtra("taskTips"));
        assertTrue(next.getStringExtra("baseUrl").endsWith("/classlearn/video/uploadParams"));
        // After the controller destroys the activity, the plain clip no longer exists.
        plain.pause().stop().destroy();
        assertFalse(plainClip.exists());
    }

    @Test
    public void backShowsTheMaskAndTheQuitDialog() throws Exception {
        HomeworkVideoPlayActivity activity = open(clip(), 12, false).get();
        View mask = activity.findViewById(R.id.backBlurMask);
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.GONE, mask.getVisibility());

        activity.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The flow matches the classlearn player, but the negative button shows the login module's
        // exit string.
        assertEquals(activity.getString(R.string.login_setting_policy_click_exit),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
