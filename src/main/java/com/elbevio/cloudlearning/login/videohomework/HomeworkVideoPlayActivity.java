/*
 * Plays a just-recorded clip in a loop and lets the student redo it, upload it or quit. Intent
 * extras supply the clip path and duration, the upload base URL, the bucket path, the tips and
 * optional VirtualInfo. Cancel reopens one of two recorders with the same extras. OK uploads clips
 * of at least 10 seconds, posts the result as JSON on EventBus and closes. Back asks for
 * confirmation over a blurred snapshot. Every close runs onDestroy, which releases the player and
 * deletes the local clip, so an upload must finish before the screen closes.
 */
package com.elbevio.cloudlearning.login.videohomework;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.garrora.xes.app.common.ktx.constant.XesApplicationUtil;
import com.garrora.xes.app.resource.dialog.CommonDialog;
import com.garrora.xes.app.resource.widget.NoDoubleClickListener;
import com.elbevio.app.hd.basecommon.bean.UserInfo;
import com.elbevio.app.hd.basecommon.utils.TrackUtil;
import com.elbevio.basedatasupport.asm.MethodAgent;
import com.elbevio.cloudlearning.bcmpt.bean.FileUploadSuccessModule;
import com.elbevio.cloudlearning.bcmpt.manager.AliYunFileHelper;
import com.elbevio.cloudlearning.bcmpt.net.ClHttpException;
import com.elbevio.cloudlearning.bcmpt.net.NetCallback;
import com.elbevio.cloudlearning.bcmpt.utils.CommonUtils;
import com.elbevio.cloudlearning.bcmpt.utils.LoadingDialogUtils;
import com.elbevio.cloudlearning.bcmpt.utils.ToastUtil;
import com.elbevio.cloudlearning.classlearn.videohomework.HomeworkVideoUploadParamsBean;
import com.elbevio.cloudlearning.classlearn.util.DialogNewUtils;
import com.elbevio.cloudlearning.classlearn.videohomework.HomeworkVideoUploadParamsRequest;
import com.elbevio.cloudlearning.login.activity.XesBaseActivity;
import com.elbevio.cloudlearning.login.utils.FileUtil;
import com.elbevio.cloudlearning.login.utils.Utils;
import com.elbevio.cloudlearning.login.videohomework.magical.NewHomeworkVideoRecordActivity;
import com.elbevio.login.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class HomeworkVideoPlayActivity extends XesBaseActivity {

    /**
     * Resized by changeVideoSize to the video's aspect ratio; its current frame is also the
     * blurred centre of the back mask.
     */
    private TextureView surfaceView;
    /**
     * Made for each new texture and released in onSurfaceTextureDestroyed.
     */
    private Surface videoSurface;

    /**
     * Overlay shown while the quit dialog is up and hidden again by "think again".
     */
    private FrameLayout backBlurMask;
    private ImageView backBlurMaskCenter;
    private ImageView backBlurMaskAround;

    private String videoPath;
    /**
     * Copied from the intent and passed on unchanged on cancel; upLoadAliYun may strip a leading
     * slash from bucketPath in place.
     */
    private String taskTip, uploadParamsBaseUrl , bucketPath;
    /**
     * Milliseconds at which this screen was set up, not when recording ended; it is sent with the
     * upload result.
     */
    private long videoRecordTime;
    /**
     * Stays 0 when the extra is missing, which blocks upload.
     */
    private int videoDurationSecond;


    /**
     * Created in initEventAndData and released in onDestroy; it gets a data source only in
     * onSurfaceTextureAvailable.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Chooses which recorder cancel goes back to.
     */
    private boolean isFromMagical = false;

    private HomeworkVideoBean.VirtualInfo virtualInfo;



    private int magicType = 0; // 魔法实验室埋点的内容类型

    @Override
    protected int getLayout() {
        return R.layout.login_activity_homework_video_player_layout;
    }

    @Override
    protected void initEventAndData() {

        setFullScreen(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setHasToolBar(false);

        videoRecordTime = System.currentTimeMillis();
        isFromMagical = getIntent().getBooleanExtra("isFromMagical", false);

        taskTip = getIntent().getStringExtra("taskTips");
        uploadParamsBaseUrl = getIntent().getStringExtra("baseUrl");
        bucketPath = getIntent().getStringExtra("bucketPath");
        videoPath = getIntent().getStringExtra("INTENT_PATH_SAVE_VIDEO");
        videoDurationSecond = getIntent().getIntExtra("videoDurationSecond", 0);

        magicType = getIntent().getIntExtra("magicType", 0);
        // The plain recorder passes none; track() then sends no book.
        virtualInfo = (HomeworkVideoBean.VirtualInfo) getIntent().getSerializableExtra("virtualInfo");

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // Looping makes the preview repeat until the student decides.
        mediaPlayer.setLooping(true);

        surfaceView = findViewById(R.id.surfaceView);

        backBlurMask = findViewById(R.id.backBlurMask);

        backBlurMaskCenter = findViewById(R.id.backBlurMask_center);
        backBlurMaskAround = findViewById(R.id.backBlurMask_around);

        // Cancel goes back to recording. Only the magic recorder also gets virtualInfo. finish()
        // then deletes this clip through onDestroy.
        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            MethodAgent.onViewClicked(v);
            Intent intent;
            if (isFromMagical) {
                intent = new Intent(this, NewHomeworkVideoRecordActivity.class);
                intent.putExtra("taskTips", taskTip);
                intent.putExtra("baseUrl", uploadParamsBaseUrl);
                intent.putExtra("bucketPath", bucketPath);
                intent.putExtra("virtualInfo", virtualInfo);
            } else {
                intent = new Intent(this, HomeworkVideoRecordActivity.class);
                intent.putExtra("taskTips", taskTip);
                intent.putExtra("baseUrl", uploadParamsBaseUrl);
                intent.putExtra("bucketPath", bucketPath);


            }
            startActivity(intent);
            finish();
        });
        // NoDoubleClickListener keeps fast repeat taps from starting a second upload.
        findViewById(R.id.btnOk).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                // At exactly 10 seconds the upload starts and at 9 the toast shows; the click is
                // tracked in both cases.
                if (videoDurationSecond >= 10) {
                    upLoadAliYun(videoPath);
                } else {
                    ToastUtil.showToastShort(HomeworkVideoPlayActivity.this, "至少拍摄10秒才能上传哦");
                }
                //点击埋点
                track("click_k350GikT", magicType);

            }
        });
        // Goes through onBackPressed, so the button and the system back key both show the same
        // confirmation.
        findViewById(R.id.btnBack).setOnClickListener(v -> {
            MethodAgent.onViewClicked(v);
            onBackPressed();
        });


    }

    @Override
    protected void setListener() {
        // Uses mediaPlayer and surfaceView created in initEventAndData, so it must run after that.
        surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The player is bound only once the texture exists. reset() lets it be rebound if
                // the texture is recreated. A file that cannot be opened is shown as an error.
                try {

                    mediaPlayer.reset();
                    videoSurface = new Surface(surfaceTexture);
                    mediaPlayer.setSurface(videoSurface);
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    ToastUtil.showToastShort(HomeworkVideoPlayActivity.this, getString(R.string.classlearn_homework_video_play_fail));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width,
                    int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The view releases the texture, and the Surface made on it is released here. A
                // player not yet released by onDestroy stops drawing on it first.
                if (!isDestroyed()) {
                    mediaPlayer.setSurface(null);
                }
                videoSurface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        // Each reported video size fits the view again.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> changeVideoSize());

        // prepareAsync returns at once; playback starts here once the file is ready.
        mediaPlayer.setOnPreparedListener(mp -> mediaPlayer.start());
        // Completion also restarts play from the start.
        mediaPlayer.setOnCompletionListener(MediaPlayer::start);

    }


    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the dialog's exit button calls finish().
        showBackDialog();
        showBackMask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.stop();
        mediaPlayer.release();

        // The local clip is removed on every destroy: after a successful upload, after exit and
        // after cancel.
        FileUtil.deleteFile(videoPath);
        // Clears the loading dialog held by the shared LoadingDialogUtils instance.
        LoadingDialogUtils.getInstance().onDestroyLoading();
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio: it divides both sides by the
     * larger of the two video-to-view ratios.
     */
    public void changeVideoSize() {

        //根据视频尺寸去计算->视频可以在sufaceView中放大的最大倍数。
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        float max;
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // The larger ratio is the side that would overflow first, so dividing by it keeps both
            // sides within the view.
            max = Math.max((float) videoWidth / (float) surfaceView.getWidth(),
                    (float) videoHeight / (float) surfaceView.getHeight());
        } else {
            max = Math.max(((float) videoWidth / (float) surfaceView.getWidth()),
                    (float) videoHeight / (float) surfaceView.getHeight());
        }

        //视频宽高分别/最大倍数值 计算出放大后的视频尺寸
        videoWidth = (int) Math.ceil((float) videoWidth / max);
        videoHeight = (int) Math.ceil((float) videoHeight / max);

        //无法直接设置视频尺寸，将计算出的视频尺寸设置到surfaceView 让视频自动填充。
        ViewGroup.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        surfaceView.setLayoutParams(videoViewParams);
    }


    /**
     * The positive button only removes the mask and keeps playback; the negative button finishes
     * and so deletes the clip.
     */
    private void showBackDialog() {

        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(getResources().getString(R.string.login_confirmation_quit));
        dialog.setContent(getResources().getString(R.string.login_homework_video_quit_tips));
        dialog.setPositiveButton(getResources().getString(R.string.login_homework_think_again), v -> {
            MethodAgent.onViewClicked(v);
            hideBackMask();
        });
        dialog.setNegativeButton(getResources().getString(R.string.login_setting_policy_click_exit), v -> {
            MethodAgent.onViewClicked(v);
            finish();
        });
        dialog.show();
    }


    private void hideBackMask() {
        backBlurMask.setVisibility(View.GONE);
    }

    private void showBackMask() {

        // A screenshot without the status bar becomes the blurred surround. If it is null, no mask
        // is shown, but the dialog still is.
        Bitmap bitmap = Utils.shotActivityNoStatusBar(HomeworkVideoPlayActivity.this);

        if (bitmap != null) {

            // The centre image takes the video view's size so its blurred frame lines up with the
            // video area.
            ViewGroup.LayoutParams lp = backBlurMaskCenter.getLayoutParams();
            lp.width = surfaceView.getWidth();
            lp.height = surfaceView.getHeight();
            backBlurMaskCenter.setLayoutParams(lp);

            // surfaceView.getBitmap() captures the frame on screen now; both layers are blurred
            // with radius 25.
            backBlurMaskCenter.setImageBitmap(Utils.blur(HomeworkVideoPlayActivity.this, surfaceView.getBitmap(), 25f));
            backBlurMaskAround.setImageBitmap(Utils.blur(HomeworkVideoPlayActivity.this, bitmap, 25f));
            backBlurMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: with build mode 2 and file "u.mp4" the result is
     * "nc/humanity-read/express-video/<year>/<month>/<day>/<uid>/u.mp4"; modes 0 and 1 use "fz",
     * and any other mode uses "sc".
     */
    private String getDefaultUploadPath(String fileName) {
        String prefix;
        switch (XesApplicationUtil.INSTANCE.getBuildMode()) {
            case 0:
            case 1:
                prefix = "fz";
                break;
            case 2:
                prefix = "nc";
                break;
            default:
                prefix = "sc";
                break;
        }
        return prefix + "/humanity-read/express-video" + "/" + Utils.getCurrentYear() + "/" + Utils.getCurrentMonth()
                + "/" + Utils.getCurrentDay() + "/" + UserInfo.getInstance().getUid() + "/" + fileName;
    }

    /**
     * Book keys are sent only when virtualInfo exists; a null bookId is sent as the string "null".
     * materialOption is sent as a decimal string.
     */
    private void track(String event, int materialOption) {
        Map<String, String> params = new HashMap<>();
        params.put("student_id", UserInfo.getInstance().getStudentId());//学生ID|
        params.put("student_name", UserInfo.getInstance().getName());//学生name|
        params.put("gender", UserInfo.getInstance().getUserSex());//学生sex|
        if (virtualInfo != null) {
            params.put("book_id", virtualInfo.bookId + "");//视频ID|string|
            params.put("book_name", virtualInfo.title);//视频name|string|
        }
        params.put("content_type", materialOption + "");//内容选项|string|

        TrackUtil.track(event, params);
    }

    /**
     * Asks baseUrl for upload credentials, stores them as the global OSS policy and token, uploads the
     * clip under bucketPath (or the default path) with a UUID name and posts the result as JSON on EventBus.
     * As in the classlearn player, nothing is asked without network, and the loading dialog stays up until the
     * upload ends.
     */
    private void upLoadAliYun(String videoPath) {
        // Without network it returns before the loading dialog is shown, so there is nothing to
        // dismiss.
        if (!CommonUtils.isNetWorkAvailable(this)) {
            DialogNewUtils.getInstance().showSimpleMutipleLineTextToast(this, getString(R.string.classlearn_nonet), dialog -> {
            });
            return;
        }
        LoadingDialogUtils.getInstance().showLoadingDialog(this);
        new HomeworkVideoUploadParamsRequest(uploadParamsBaseUrl).enqueue(new NetCallback<HomeworkVideoUploadParamsBean>() {
            @Override
            public void onSuccess(HomeworkVideoUploadParamsBean paramsBean) {
                paramsBean.setAsGlobalUploadConfig(UserInfo.getInstance().getAreaCode());

                // The extension is the text after the last dot: "/sdcard/v/clip.mp4" gives "mp4",
                // so the name becomes a random UUID plus ".mp4".
                String[] split = videoPath.split("\\.");
                String fileName = UUID.randomUUID() + "." + split[split.length - 1];
                // Drops one leading slash, as the classlearn player does.
                if (bucketPath != null && bucketPath.length() > 1 && bucketPath.startsWith("/")) {
                    bucketPath = bucketPath.substring(1);
                }
                // A null or empty bucketPath falls back to the default path. Otherwise the name is
                // appended directly, so bucketPath must already end in its separator.
                String remotePath = TextUtils.isEmpty(bucketPath) ? getDefaultUploadPath(fileName) : bucketPath + fileName;
                AliYunFileHelper.getInstance().setCustomFilePath(remotePath).initData("video", "other", null, videoPath,
                        new AliYunFileHelper.AliYunUploadListener() {
                            @Override
                            public void success(FileUploadSuccessModule fileUploadSuccessModule) {
                                // finish() comes after the post, so onDestroy deletes the local
                                // clip only once its remote URL has been sent.
                                LoadingDialogUtils.getInstance().dismissDialog();
                                HomeworkVideoUploadResultBean resultBean = new HomeworkVideoUploadResultBean();
                                resultBean.videoUrl = fileUploadSuccessModule.getRemoteURL();
                                resultBean.videoRecordTime = videoRecordTime;
                                EventBus.getDefault().post(new Gson().toJson(resultBean));
                                finish();
                            }

                            @Override
                            public void failure(String code, String error) {
                                // Failure keeps the screen and the clip, so the student can press
                                // OK again.
                                ToastUtil.showToastShort(HomeworkVideoPlayActivity.this, error);
                                LoadingDialogUtils.getInstance().dismissDialog();
                            }

                            @Override
                            public void progress(long uploadByteSize, long bytesTotal) {
                            }
                        });
            }

            @Override
            public void onError(ClHttpException e, String msg) {
                // A failed credentials request only hides the loading dialog and shows a toast;
                // the clip stays for a retry.
                LoadingDialogUtils.getInstance().dismissDialog();
                ToastUtil.showToastShort(HomeworkVideoPlayActivity.this, getString(R.string.classlearn_homework_upload_fail));
            }
        });
    }
}
