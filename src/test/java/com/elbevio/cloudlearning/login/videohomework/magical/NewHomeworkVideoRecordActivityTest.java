/*
 * Tests the recorder screen that adds virtual backgrounds and stickers, started with an upload
 * base URL, a bucket path and a VirtualInfo. Most tests grant storage, camera and microphone first
 * and build the activity through setup plus an idle of the main looper. They then click the record
 * button, move the looper's fake clock and read the player intent started for a result. Results
 * sent back through the shadow show how the screen reacts to the player: OK resets it for another
 * take, and cancel finishes it. Other tests cover the effect dialogs, the tips panel, camera
 * switching, a take cut short by pausing, a camera that cannot open, and refused permissions.
 */
package com.elbevio.cloudlearning.login.videohomework.magical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrora.xes.app.xescamera.XESMagicalCameraView;
import com.elbevio.cloudlearning.login.videohomework.HomeworkVideoBean;
import com.elbevio.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewHomeworkVideoRecordActivityTest {

    /**
     * Granted before a test starts the activity so it finds them already held; the refusal test
     * skips this, so the activity has to ask.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private NewHomeworkVideoRecordActivity start(HomeworkVideoBean.VirtualInfo info) {
        return build(info).get();
    }

    /**
     * The idle after setup runs work the activity posted while starting, so the preview and views
     * are ready when a test reads them.
     */
    private ActivityController<NewHomeworkVideoRecordActivity> build(HomeworkVideoBean.VirtualInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewHomeworkVideoRecordActivity.class)
                .putExtra("baseUrl", "http://upload.test/").putExtra("bucketPath", "homework/video").putExtra("virtualInfo", info);
        ActivityController<NewHomeworkVideoRecordActivity> controller = Robolectric.buildActivity(NewHomeworkVideoRecordActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock by the given milliseconds and runs everything that falls due,
     * including the once-a-second ticks.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * bookId 7 must come back as the string "7", title as the book name, and shootingTips as the
     * tip text.
     */
    private static HomeworkVideoBean.VirtualInfo info() {
        HomeworkVideoBean.VirtualInfo info = new HomeworkVideoBean.VirtualInfo();
        info.bookId = 7;
        info.title = "Reading";
        info.shootingTips = "Face the camera";
        return info;
    }

    @Test
    public void recordStopOpensPlayerAndItsResultResetsOrFinishes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        NewHomeworkVideoRecordActivity activity = start(info());
        assertTrue(activity.xesMagicalCameraView.isPreviewing());
        View record = activity.findViewById(R.id.btnStartVideo);
        TextView label = activity.findViewById(R.id.recordTimeH);

        record.performClick();
        advance(5000);
        // The label stays hidden until a take begins.
        assertEquals(View.VISIBLE, label.getVisibility());
        String shown = label.getText().toString();
        // The camera can't be switched while a take is running.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSwitch).getVisibility());
        record.performClick();
        // The extra second lets anything posted by the stop run before the started activity is
        // read.
        advance(1000);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult player = shadow.getNextStartedActivityForResult();
        // The player is started for a result with request code 100, which the reset and finish
        // cases below answer.
        assertEquals(100, player.requestCode);
        assertEquals("com.elbevio.cloudlearning.classlearn.videohomework.HomeworkVideoPlayActivity", player.intent.getComponent().getClassName());
        String path = player.intent.getStringExtra("INTENT_PATH_SAVE_VIDEO");
        // The file name is digits only, followed by .mp4, directly inside the external files
        // directory.
        assertTrue(path, path.matches(activity.getExternalFilesDir(null).getAbsolutePath() + "/\\d+\\.mp4"));
        // One tick a second from the start: the label shows the time left of the 3 minutes.
        int duration = player.intent.getIntExtra("videoDurationSecond", -1);
        // Five seconds of recording and one more second after the stop leave the count at 5 or 6,
        // depending on where the last tick falls.
        assertTrue(duration >= 5 && duration <= 6);
        // The label read during the take shows 180 minus the count: a count of 5 gives 175
        // seconds, 02:55; a count of 6 gives 02:54.
        assertEquals(String.format("%02d:%02d", (180 - duration) / 60, (180 - duration) % 60), shown);
        assertEquals("http://upload.test/", player.intent.getStringExtra("baseUrl"));
        assertEquals("homework/video", player.intent.getStringExtra("bucketPath"));
        // With no background or sticker chosen, the magic type is 0.
        assertEquals(0, player.intent.getIntExtra("magicType", -1));
        assertEquals("7", player.intent.getStringExtra("bookId"));
        assertEquals("Reading", player.intent.getStringExtra("bookName"));

        // Re-record: the screen is reset, and the 3-minute limit ends the next take.
        shadow.receiveResult(player.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSwitch).getVisibility());
        record.performClick();
        // 181 seconds runs past the three-minute limit, so the take ends by itself and the player
        // opens without a second click.
        advance(181000);
        player = shadow.getNextStartedActivityForResult();
        // The limit caps the reported duration at exactly 180.
        assertEquals(180, player.intent.getIntExtra("videoDurationSecond", -1));

        shadow.receiveResult(player.intent, Activity.RESULT_CANCELED, null);
        // Cancelling in the player leaves the recorder instead of resetting it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundAndStickerChoicesReachTheCameraView() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // An 8×8 PNG in the cache directory serves as both the background picture and its
        // thumbnail, so loading needs no network.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HomeworkVideoBean.VirtualInfo info = info();
        info.openVirtualBackground = true;
        info.openstickerSpecialEffects = true;
        HomeworkVideoBean.VirtualInfo.VirtualBackgroundDTO usable = new HomeworkVideoBean.VirtualInfo.VirtualBackgroundDTO();
        usable.padUlr = picture.getAbsolutePath();
        usable.padThumburl = picture.getAbsolutePath();
        // This entry has no thumbnail, and the dialog leaves it out: only one background is
        // listed.
        HomeworkVideoBean.VirtualInfo.VirtualBackgroundDTO noThumb = new HomeworkVideoBean.VirtualInfo.VirtualBackgroundDTO();
        noThumb.padUlr = picture.getAbsolutePath();
        info.virtualBackground = Arrays.asList(usable, noThumb);
        // Two stickers are supplied, but the dialog is expected to list just one.
        info.stickerSpecialEffects = Arrays.asList(sticker("2"), sticker("9"));
        NewHomeworkVideoRecordActivity activity = start(info);
        XESMagicalCameraView camera = activity.xesMagicalCameraView;

        activity.findViewById(R.id.btnBackground).performClick();
        ViewGroup backgrounds = dialogList(activity, "bgDialog");
        assertEquals(1, backgrounds.getChildCount());
        backgrounds.getChildAt(0).performClick();
        // The segmentation model loads off the main thread, so this polls up to 200 times at 20 ms
        // (about four seconds), idling the looper each time so its results are delivered.
        for (int i = 0; i < 200 && camera.getCurrentModel() == XESMagicalCameraView.Model.NONE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(XESMagicalCameraView.Model.SELFIE_SEGMENTATION, camera.getCurrentModel());
        assertNotNull(camera.getRenderer().getVirtualBackground());
        // A virtual background sets the magic type to 2.
        assertEquals(2, activity.magicType);
        // Clicking the selected background again turns the effect off: the model goes back to NONE
        // and the magic type to 0.
        backgrounds.getChildAt(0).performClick();
        assertEquals(XESMagicalCameraView.Model.NONE, camera.getCurrentModel());
        assertEquals(0, activity.magicType);

        // The background is selected again so the sticker choice below can be seen to replace it.
        backgrounds.getChildAt(0).performClick();
        advance(1000);
        activity.findViewById(R.id.btnSticker).performClick();
        ViewGroup stickers = dialogList(activity, "stickerDialog");
        assertEquals(1, stickers.getChildCount());
        stickers.getChildAt(0).performClick();
        // Choosing a sticker switches the camera to face detection, sets the magic type to 1 and
        // clears the background's selection, so only one effect is active at a time.
        assertEquals(XESMagicalCameraView.Model.FACE_DETECTION, camera.getCurrentModel());
        // The renderer places this sticker with a left of 0.45.
        assertEquals(0.45f, camera.getRenderer().getSticker().getLeft(), 0f);
        assertEquals(1, activity.magicType);
        assertFalse(backgrounds.getChildAt(0).isSelected());

        // Without a usable network background the dialog offers the local blur.
        info.virtualBackground = Arrays.asList(noThumb);
        NewHomeworkVideoRecordActivity second = start(info);
        second.findViewById(R.id.btnBackground).performClick();
        ViewGroup blur = dialogList(second, "bgDialog");
        assertEquals(1, blur.getChildCount());
        // The single item is the blur choice, named by this label.
        assertEquals("模糊效果", ((TextView) blur.getChildAt(0).findViewById(R.id.effectName)).getText().toString());
    }

    @Test
    public void tipsOpenAndCloseAndSwitchOpensTheOtherCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is registered as the back camera and camera 1 as the front, so the id last
        // opened shows which one is in use.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        NewHomeworkVideoRecordActivity activity = start(info());
        // Starting the activity opens camera 0 first, and the switch button opens camera 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.btnSwitch).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The second of idling lets work posted by the switch finish before the tips are used.
        advance(1000);
        View tipsButton = activity.findViewById(R.id.btnTips);
        View tips = activity.findViewById(R.id.layout_tip);
        // Opening the tips panel hides its button, and the close control brings the button back.
        tipsButton.performClick();
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.GONE, tipsButton.getVisibility());
        assertEquals("Face the camera", ((TextView) activity.findViewById(R.id.tipText)).getText().toString());
        activity.findViewById(R.id.tipClose).performClick();
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(View.VISIBLE, tipsButton.getVisibility());
    }

    @Test
    public void pauseDuringATakeEndsItAndANewTakeRecordsAfterResume() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<NewHomeworkVideoRecordActivity> controller = build(info());
        NewHomeworkVideoRecordActivity activity = controller.get();
        View record = activity.findViewById(R.id.btnStartVideo);
        record.performClick();
        advance(5000);
        // The camera view's private recorder is read by reflection so its state can be checked
        // after the pause.
        MediaRecorder take = ReflectionHelpers.getField(activity.xesMagicalCameraView, "recorder");
        controller.pause().stop();
        // Pause and stop mid-take must release the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(take).getState());

        controller.start().resume();
        idle();
        // After resume the back button is shown again, as on a fresh screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnBack).getVisibility());
        record.performClick();
        // The field is read again because the new take has its own recorder, and that one must be
        // recording.
        MediaRecorder next = ReflectionHelpers.getField(activity.xesMagicalCameraView, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(next).getState());
        advance(3000);
        record.performClick();
        advance(1000);
        // Stopping releases the second recorder as well.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(next).getState());
        int duration = shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("videoDurationSecond", -1);
        // Three seconds of recording and one after the stop give a count of 3 or 4, with nothing
        // carried over from the take ended by the pause.
        assertTrue(duration >= 3 && duration <= 4);
    }

    /** A camera in use by another app: opening it fails. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Throwing from open stands for a camera held elsewhere, so the activity's open fails
            // at startup and again on switch.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatFailedToOpenLetsSwitchAndPauseRun() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<NewHomeworkVideoRecordActivity> controller = build(info());
        // With no camera open, switching and then pausing must both run without throwing, and the
        // view must report no preview.
        controller.get().findViewById(R.id.btnSwitch).performClick();
        controller.pause();
        assertFalse(controller.get().xesMagicalCameraView.isPreviewing());
    }

    private static HomeworkVideoBean.VirtualInfo.StickerSpecialEffectsDTO sticker(String id) {
        HomeworkVideoBean.VirtualInfo.StickerSpecialEffectsDTO sticker = new HomeworkVideoBean.VirtualInfo.StickerSpecialEffectsDTO();
        sticker.id = id;
        return sticker;
    }

    /**
     * The idle first commits the dialog fragment's show transaction; the list of effects is then
     * read from the dialog's own window by its id.
     */
    private static ViewGroup dialogList(NewHomeworkVideoRecordActivity activity, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().findViewById(R.id.effectList);
    }

    @Test
    public void refusedPermissionLeavesNoPreview() {
        // No permissions are granted here, so the activity has to ask for them, and the request
        // must include the camera.
        NewHomeworkVideoRecordActivity activity = start(info());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered as denied, through the activity's own result
        // callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertFalse(activity.xesMagicalCameraView.isPreviewing());
    }
}
