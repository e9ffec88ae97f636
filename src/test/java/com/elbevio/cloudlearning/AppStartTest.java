/*
 * Boots the application under Robolectric with two local servers started, then opens
 * NewHomeworkVideoRecordActivity with a sample assignment. It prints the visible view tree and
 * checks that btnStartVideo is visible. The backend address reaches the app twice: through the
 * backend.url property and as the baseUrl extra.
 */
package com.elbevio.cloudlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrora.xes.app.xescamera.XESMagicalCameraView;
import com.elbevio.cloudlearning.login.videohomework.CloudLearningApp;
import com.elbevio.cloudlearning.login.videohomework.HomeworkVideoBean;
import com.elbevio.cloudlearning.login.videohomework.magical.NewHomeworkVideoRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command: boots the app as Android would and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStarts() throws Exception {
        String backend = standin.BackendServer.start();
        // The app's backend address setting, read by its requests (BaseWebRequest, NetManager).
        System.setProperty("backend.url", backend);
        System.out.println("Backend stand-in: " + backend + ", OSS stand-in: " + standin.OssServer.start());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        // Fails early if Robolectric created some other application class.
        assertTrue(app instanceof CloudLearningApp);

        // The first screen: the video homework recorder, as a course page opens it. The user has allowed the
        // camera and the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The assignment travels as the virtualInfo extra, so this type must be Serializable or
        // Parcelable for putExtra to accept it.
        HomeworkVideoBean.VirtualInfo info = new HomeworkVideoBean.VirtualInfo();
        info.bookId = 1;
        info.title = "Reading aloud";
        info.shootingTips = "Read the first page aloud, facing the camera.";
        info.openVirtualBackground = true;
        info.openstickerSpecialEffects = true;
        Intent intent = new Intent(app, NewHomeworkVideoRecordActivity.class)
                .putExtra("baseUrl", backend)
                .putExtra("bucketPath", "homework/video")
                .putExtra("virtualInfo", info);
        // setup() runs create, start, post-create and resume and makes the activity visible. The
        // idle then runs anything those steps posted to the main looper, so the printed tree shows
        // the settled screen.
        Activity screen = Robolectric.buildActivity(NewHomeworkVideoRecordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.findViewById(android.R.id.content), "  ");
        assertEquals(View.VISIBLE, screen.findViewById(com.elbevio.login.R.id.btnStartVideo).getVisibility());
    }

    /** Prints the visible views under view, with their ids and texts. */
    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName();
        // getResourceEntryName gives the id's name without its package, such as btnStartVideo.
        if (view.getId() != View.NO_ID) line += " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
        if (view.getContentDescription() != null) line += " (" + view.getContentDescription() + ")";
        // Camera views also report whether their preview is running.
        if (view instanceof XESMagicalCameraView) line += ((XESMagicalCameraView) view).isPreviewing() ? " (camera preview on)" : " (camera preview off)";
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Each child prints two spaces deeper, so a TextView inside a top-level FrameLayout
            // prints as "    TextView" under "  FrameLayout".
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
