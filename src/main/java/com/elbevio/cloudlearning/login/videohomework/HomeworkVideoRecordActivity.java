/*
 * Runs a single take: onStart adds a fresh camera view, onResume asks for camera and microphone
 * permission and starts the preview, and the record button starts and stops both the camera and a
 * countdown. Stopping hands the file path, the counted seconds and the three pass-through extras
 * to the play screen and closes this one. Leaving the screen mid-take ends the take in onPause,
 * and onStop removes the camera view so the next onStart builds a new one.
 */
package com.elbevio.cloudlearning.login.videohomework;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrora.xes.app.xescamera.XESMagicalCameraView;
import com.elbevio.app.hd.basecommon.util.XesPadPermissionRequestUtil;
import com.elbevio.cloudlearning.login.listerner.NoDoubleClickListener;
import com.elbevio.cloudlearning.login.videohomework.magical.NewHomeworkVideoRecordActivity;
import com.elbevio.login.R;

import java.io.File;

/**
 * 视频作业录制页, without effects: the camera preview, the shooting tips and record/stop. A take opens
 * HomeworkVideoPlayActivity, which comes back here to re-record.
 */
public class HomeworkVideoRecordActivity extends AppCompatActivity {

    /**
     * Holds the camera view only between onStart and onStop.
     */
    private FrameLayout cameraContainer;
    private ImageView btnStartVideo;
    private TextView recordTime;
    /**
     * Replaced by a new instance at every onStart.
     */
    private XESMagicalCameraView xesMagicalCameraView;
    /**
     * Built once in onCreate and restarted for every take.
     */
    private CountDownTimer countDownTimer;

    /**
     * Read from the starting intent; the tips feed the tips dialog, and all three are passed on to
     * the play screen.
     */
    private String taskTips, uploadParamsBaseUrl, bucketPath;
    private String videoSavePath;
    private int videoDurationSecond = 0; //录制时长（秒）
    /**
     * Decides whether the record button starts or stops, and blocks back while true.
     */
    private boolean isRecording = false;
    /**
     * Null until the tips button is first tapped; each tap replaces it with a new dialog.
     */
    private HomeworkVideoTipDialog tipDialog;
    private int currentOrientation = NewHomeworkVideoRecordActivity.SCREEN_LANDSCAPE_LEFT;
    private OrientationEventListener orientationEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_activity_camera2_record_new);

        taskTips = getIntent().getStringExtra("taskTips");
        uploadParamsBaseUrl = getIntent().getStringExtra("baseUrl");
        bucketPath = getIntent().getStringExtra("bucketPath");

        cameraContainer = findViewById(R.id.camera_container);
        recordTime = findViewById(R.id.recordTimeH);
        btnStartVideo = findViewById(R.id.btnStartVideo);
        findViewById(R.id.btnBack).setOnClickListener(clickListener);
        findViewById(R.id.btnTips).setOnClickListener(clickListener);
        findViewById(R.id.btnSwitch).setOnClickListener(clickListener);
        btnStartVideo.setOnClickListener(clickListener);

        // As in NewHomeworkVideoRecordActivity: the device's orientation turns the tips panel.
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The helper gets the raw sensor angle and the last result, and its answer is kept
                // for the next event.
                currentOrientation = NewHomeworkVideoRecordActivity.screenOrientation(orientation, currentOrientation);
                if (tipDialog != null) {
                    tipDialog.rotateTips(currentOrientation);
                }
            }
        };
        orientationEventListener.enable();

        // As in NewHomeworkVideoRecordActivity: at most 3 minutes, the label shows the time left and
        // each tick counts one second of the take.
        countDownTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                // 125000 ms left shows 02:05.
                recordTime.setText(String.format("%02d:%02d", second / 60, second % 60));
                // The duration counts ticks, not measured time.
                videoDurationSecond++;
            }

            @Override
            public void onFinish() {
                // Clicks the record button, which ends the take through stopRecord since
                // isRecording is still true.
                btnStartVideo.performClick();
            }
        };
    }

    /**
     * One listener serves all four buttons, so its 1000 ms window is shared: a tap on any of them
     * blocks taps on the others for a second.
     */
    NoDoubleClickListener clickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.btnSwitch) {
                xesMagicalCameraView.switchCamera();
            } else if (id == R.id.btnBack) {
                onBackPressed();
            } else if (id == R.id.btnTips) {
                tipDialog = new HomeworkVideoTipDialog();
                tipDialog.showTipsDialog(getSupportFragmentManager(), taskTips);
            } else if (id == R.id.btnStartVideo) {
                if (!isRecording) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        }
    };

    private void startRecord() {
        // The file goes in the app's external files directory, named by the current time in
        // milliseconds.
        videoSavePath = getExternalFilesDir(null) + File.separator + System.currentTimeMillis() + ".mp4";
        isRecording = true;
        countDownTimer.start();
        xesMagicalCameraView.startRecord(videoSavePath, false);
        btnStartVideo.setImageResource(R.drawable.login_homework_camera_stop_record);
        recordTime.setVisibility(View.VISIBLE);
    }

    private void stopRecord() {
        countDownTimer.cancel();
        xesMagicalCameraView.stopRecord();
        isRecording = false;
        Intent intent = new Intent(this, HomeworkVideoPlayActivity.class);
        intent.putExtra("INTENT_PATH_SAVE_VIDEO", videoSavePath);
        intent.putExtra("videoDurationSecond", videoDurationSecond);
        intent.putExtra("taskTips", taskTips);
        intent.putExtra("baseUrl", uploadParamsBaseUrl);
        intent.putExtra("bucketPath", bucketPath);
        startActivity(intent);
        // After this the instance is gone; coming back to record again creates a new one with the
        // duration at zero.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording.
        if (isRecording) return;
        // btnBack reaches here too, so it follows the same rule.
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        xesMagicalCameraView = new XESMagicalCameraView(this);
        cameraContainer.addView(xesMagicalCameraView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The view is built and initialised here so that onResume's preview start and onPause's
        // stop find it.
        xesMagicalCameraView.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview starts only in the grant callback, so without both permissions this code
        // never starts it.
        XesPadPermissionRequestUtil.request(this, "开启相机权限和录音权限", "",
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                "", () -> xesMagicalCameraView.startPreview(), null, true, true, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running take ends here, while its camera view is still the one recording (onStop removes
        // it); the screen is then ready for a new take.
        if (isRecording) {
            countDownTimer.cancel();
            xesMagicalCameraView.stopRecord();
            isRecording = false;
            // The count resets so a later take starts from zero seconds.
            videoDurationSecond = 0;
            btnStartVideo.setImageResource(R.drawable.login_homework_camera_record);
            recordTime.setVisibility(View.GONE);
        }
        xesMagicalCameraView.stopPreview();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cameraContainer.removeAllViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sensor listening started in onCreate.
        orientationEventListener.disable();
    }
}
