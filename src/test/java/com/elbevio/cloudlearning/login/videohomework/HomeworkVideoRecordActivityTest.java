/*
 * Drives the plain recorder screen under Robolectric, with camera and microphone already granted
 * and a task tip, upload base URL and bucket path in its intent. Each test clicks the single
 * record button to start and stop a take. It then moves the main looper's fake clock so the
 * once-a-second timer ticks, and reads the player intent that the stop started. The fake clock
 * keeps the counts exact: twelve seconds of idling gives thirteen ticks, the same number in the
 * label and in the duration extra.
 */
package com.elbevio.cloudlearning.login.videohomework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrora.xes.app.xescamera.XESMagicalCameraView;

import com.elbevio.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The plain recorder, started as the login player's re-record starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkVideoRecordActivityTest {

    /**
     * Returns only the activity, for tests that need no lifecycle control after setup.
     */
    private HomeworkVideoRecordActivity open() {
        return build().get();
    }

    private ActivityController<HomeworkVideoRecordActivity> build() {
        // Permissions are granted before setup so the activity already holds them while it is
        // created and started, and the preview can be running by the first assertion.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkVideoRecordActivity.class)
                .putExtra("taskTips", "Read the poem aloud")
                .putExtra("baseUrl", "http://localhost/params")
                .putExtra("bucketPath", "hw/");
        // setup() runs create, start and resume and makes the window visible, so the views are
        // laid out before the test clicks them.
        return Robolectric.buildActivity(HomeworkVideoRecordActivity.class, intent).setup();
    }

    @Test
    public void recordThenStopOpensThePlayerWithTheTake() {
        HomeworkVideoRecordActivity activity = open();
        ViewGroup camera = activity.findViewById(R.id.camera_container);
        // The camera view is the container's first child, and it must already be previewing before
        // a take starts.
        assertTrue(((XESMagicalCameraView) camera.getChildAt(0)).isPreviewing());
        activity.findViewById(R.id.btnStartVideo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // The label counts down from three minutes: 180 minus 13 ticks is 167 seconds, shown as
        // 02:47.
        assertEquals("02:47", ((TextView) activity.findViewById(R.id.recordTimeH)).getText().toString());
        // A second click on the same button ends the take instead of starting another.
        activity.findViewById(R.id.btnStartVideo).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeworkVideoPlayActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("INTENT_PATH_SAVE_VIDEO");
        // The path doubles as the failure message, so a mismatch prints it; the take must sit in
        // the app's external files directory as an MP4.
        assertTrue(path, path.startsWith(activity.getExternalFilesDir(null).getPath()) && path.endsWith(".mp4"));
        // 13 is the same tick count the label used, not the twelve seconds idled.
        assertEquals(13, next.getIntExtra("videoDurationSecond", 0));
        assertEquals("Read the poem aloud", next.getStringExtra("taskTips"));
        assertEquals("hw/", next.getStringExtra("bucketPath"));
        // The recorder finishes itself once it has handed the take to the player.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseDuringATakeEndsItAndTheNextTakeCountsAnew() {
        ActivityController<HomeworkVideoRecordActivity> controller = build();
        HomeworkVideoRecordActivity activity = controller.get();
        activity.findViewById(R.id.btnStartVideo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The camera view's private recorder field is read by reflection so its state can still be
        // checked after the activity lets it go.
        MediaRecorder take = ReflectionHelpers.getField(((ViewGroup) activity.findViewById(R.id.camera_container)).getChildAt(0), "recorder");
        // Pausing and stopping mid-take must release that recorder rather than leave it recording.
        controller.pause().stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(take).getState());

        controller.start().resume();
        // This fresh take after resume again reports 13, so the counter restarted from zero rather
        // than adding the five seconds of the abandoned take.
        activity.findViewById(R.id.btnStartVideo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        activity.findViewById(R.id.btnStartVideo).performClick();
        assertEquals(13, shadowOf(activity).getNextStartedActivity().getIntExtra("videoDurationSecond", 0));
    }

    @Test
    public void tipsOpenARightHandPanelThatTurns() {
        HomeworkVideoRecordActivity activity = open();
        activity.findViewById(R.id.btnTips).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle above lets the dialog fragment's transaction commit, so it can be found by its
        // tag.
        HomeworkVideoTipDialog dialog = (HomeworkVideoTipDialog) activity.getSupportFragmentManager().findFragmentByTag("tipsDialog");
        assertEquals("Read the poem aloud", ((TextView) dialog.getView().findViewById(R.id.tipsTv)).getText().toString());
        // The dialog window is pinned to the end edge, which gives the right-hand panel.
        assertEquals(Gravity.END, dialog.getDialog().getWindow().getAttributes().gravity);

        // Turning with 1 must rotate the tip content to minus ninety degrees once the looper has
        // run.
        dialog.rotateTips(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-90f, dialog.getView().findViewById(R.id.tipsContent).getRotation(), 0f);
    }
}
