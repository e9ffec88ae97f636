/*
 * Plays a just-recorded homework video in a loop and lets the user either upload it or discard it.
 * initEventAndData reads the file path, duration, upload settings and tracking fields from the
 * intent. setListener then wires the TextureView so playback starts once its surface exists, and
 * video size changes resize the view. Confirming runs a two-step upload: upLoadAliYun fetches
 * credentials from uploadParamsBaseUrl, then realUpLoadAliYun installs them globally and sends the
 * file; on success it posts the remote URL over EventBus and finishes. Back opens a confirm dialog
 * over a blurred snapshot, and onDestroy releases the player and deletes the local file.
 */
package com.elbevio.cloudlearning.classlearn.videohomework;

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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.garrora.xes.app.common.utils.storeage.FileUtil;
import com.garrora.xes.app.resource.base.BaseActivity;
import com.garrora.xes.app.resource.dialog.CommonDialog;
import com.garrora.xes.app.resource.widget.NoDoubleClickListener;
import com.elbevio.basedatasupport.asm.MethodAgent;
import com.elbevio.cloudlearning.bcmpt.bean.ClUserInfo;
import com.elbevio.cloudlearning.bcmpt.bean.FileUploadSuccessModule;
import com.elbevio.cloudlearning.bcmpt.manager.AliYunFileHelper;
import com.elbevio.cloudlearning.bcmpt.net.ClHttpException;
import com.elbevio.cloudlearning.bcmpt.net.NetCallback;
import com.elbevio.cloudlearning.bcmpt.utils.CommonUtils;
import com.elbevio.cloudlearning.bcmpt.utils.LoadingDialogUtils;
import com.elbevio.cloudlearning.bcmpt.utils.ToastUtil;
import com.elbevio.cloudlearning.bcmpt.utils.TrackUtil;
import com.elbevio.cloudlearning.classlearn.R;
import com.elbevio.cloudlearning.classlearn.util.DialogNewUtils;
import com.elbevio.cloudlearning.classlearn.util.TimeUtils;
import com.elbevio.cloudlearning.classlearn.util.Utils;
import com.elbevio.cloudlearning.login.videohomework.HomeworkVideoUploadResultBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/ClassLearn/VideoHomeWorkPlayer")
public class HomeworkVideoPlayActivity extends BaseActivity {

    private MediaPlayer mediaPlayer;
    private TextureView surfaceView;
    /**
     * Created on the view's texture each time it becomes available, and released when that texture
     * is destroyed.
     */
    private Surface videoSurface;
    private FrameLayout backBlurMask;
    private ImageView backBlurMaskCenter;
    private ImageView backBlurMaskAround;
    /**
     * Endpoint the upload-credentials request is sent to.
     */
    private String uploadParamsBaseUrl;
    /**
     * Optional remote folder prefix; when empty, getDefaultUploadPath builds a date- and
     * user-based path instead.
     */
    private String bucketPath;
    private String videoPath;
    /**
     * Time this screen was set up, sent along with the uploaded URL.
     */
    private long videoRecordTime;
    /**
     * Length supplied by the caller; it defaults to 0 when the extra is absent, which blocks
     * upload.
     */
    private int videoDurationSecond;
    /**
     * Only used as the content_type value in tracking.
     */
    private int magicType = 0;
    private String bookId;
    private String bookName;

    @Override
    protected int getLayout() {
        return R.layout.classlearn_activity_homework_video_player_layout;
    }

    @Override
    protected void initEventAndData() {
        setFullScreen(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setHasToolBar(false);

        videoRecordTime = System.currentTimeMillis();
        uploadParamsBaseUrl = getIntent().getStringExtra("baseUrl");
        bucketPath = getIntent().getStringExtra("bucketPath");
        videoPath = getIntent().getStringExtra("INTENT_PATH_SAVE_VIDEO");
        videoDurationSecond = getIntent().getIntExtra("videoDurationSecond", 0);

        magicType = getIntent().getIntExtra("magicType", 0);
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");

        // No data source is set here; it is attached later, once the TextureView's surface is
        // available.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setLooping(true);
        surfaceView = findViewById(R.id.surfaceView);
        backBlurMask = findViewById(R.id.backBlurMask);
        backBlurMaskCenter = findViewById(R.id.backBlurMask_center);
        backBlurMaskAround = findViewById(R.id.backBlurMask_around);

        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            MethodAgent.onViewClicked(v);
            // Discarding returns result code -1 and finishes; the file itself is removed in
            // onDestroy.
            setResult(-1);
            finish();
        });
        findViewById(R.id.btnOk).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Upload needs at least 10 seconds as reported by the caller; for example, a value
                // of 9 only shows a toast.
                if (videoDurationSecond >= 10) {
                    upLoadAliYun(videoPath);
                } else {
                    ToastUtil.showToastShort(HomeworkVideoPlayActivity.this, "至少拍摄10秒才能上传哦");
                }

                // Tracked on every tap, whether or not the upload starts.
                track("click_k350GikT", magicType);

            }
        });
        findViewById(R.id.btnBack).setOnClickListener(v -> {
            MethodAgent.onViewClicked(v);
            onBackPressed();
        });
    }

    @Override
    protected void setListener() {
        surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                try {
                    // reset returns the player to idle, so a fresh surface and data source can be
                    // set if the texture becomes available again.
                    mediaPlayer.reset();
                    videoSurface = new Surface(surface);
                    mediaPlayer.setSurface(videoSurface);
                    mediaPlayer.setDataSource(videoPath);
                    // Preparation is asynchronous; the prepared listener starts playback.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    // A file that cannot be opened is shown as an error; the user can still
                    // re-record or leave.
                    ToastUtil.showToastShort(HomeworkVideoPlayActivity.this, getString(R.string.classlearn_homework_video_play_fail));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The view releases the texture, and the Surface made on it is released here. A
                // player not yet released by onDestroy stops drawing on it first.
                if (!isDestroyed()) {
                    mediaPlayer.setSurface(null);
                }
                videoSurface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Each reported video size triggers a resize of the view to fit that size.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            changeVideoSize();
        });
        mediaPlayer.setOnPreparedListener(mp -> {
            mediaPlayer.start();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            mediaPlayer.start();
        });
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so Back never closes the screen by itself; only the dialog's quit
        // button does.
        showBackDialog();
        showBackMask();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recording is deleted on every exit, including after a successful upload, so callers
        // can only rely on the remote URL.
        mediaPlayer.stop();
        mediaPlayer.release();
        FileUtil.deleteFile(videoPath);
        LoadingDialogUtils.getInstance().onDestroyLoading();
    }


    public void changeVideoSize() {
        // 获取视频的宽度和高度
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        // 根据屏幕方向调整视频比例
        float videoProportion;

        // Fits the video inside the view and keeps its aspect ratio by dividing both sides by the
        // larger of the two ratios. For example, a 720x1280 video in a 1080x2160 view gives ratios
        // 0.667 and 0.593, so 0.667 scales it to 1080x1920.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏模式
            videoProportion = Math.max((float) videoWidth / surfaceView.getWidth(), (float) videoHeight / surfaceView.getHeight());
        } else {
            // 横屏模式
            videoProportion = Math.max((float) videoWidth / surfaceView.getWidth(), (float) videoHeight / surfaceView.getHeight());
        }

        // 根据视频比例调整SurfaceView的大小
        int layoutWidth = (int) Math.ceil(videoWidth / videoProportion);
        int layoutHeight = (int) Math.ceil(videoHeight / videoProportion);
        // New RelativeLayout params drop any layout rules from the XML, so the view takes only
        // this size.
        surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));
    }

    private void showBackDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(getResources().getString(R.string.classlearn_confirmation_quit));
        commonDialog.setContent(getResources().getString(R.string.classlearn_homework_video_quit_tips));
        // Thinking again only removes the blur mask and keeps the user here; quitting finishes,
        // which runs the cleanup in onDestroy.
        commonDialog.setPositiveButton(getResources().getString(R.string.classlearn_homework_think_again), v -> {
            MethodAgent.onViewClicked(v);
            hideBackMask();
        });
        commonDialog.setNegativeButton(getResources().getString(R.string.classlearn_quit_direct), v -> {
            MethodAgent.onViewClicked(v);
            finish();
        });
        commonDialog.show();
    }

    private void hideBackMask() {
        backBlurMask.setVisibility(View.GONE);
    }

    private void showBackMask() {
        // The mask appears only when the screenshot succeeds. The centre image is sized to the
        // video view and shows its current frame; the surround shows the whole screen. Both are
        // blurred with radius 25.
        Bitmap shotActivityBitmap = Utils.shotActivityNoStatusBar(this);
        if (shotActivityBitmap != null) {
            ViewGroup.LayoutParams layoutParams = backBlurMaskCenter.getLayoutParams();
            layoutParams.width = surfaceView.getWidth();
            layoutParams.height = surfaceView.getHeight();
            backBlurMaskCenter.setLayoutParams(layoutParams);
            backBlurMaskCenter.setImageBitmap(Utils.blur(this, surfaceView.getBitmap(), 25));
            backBlurMaskAround.setImageBitmap(Utils.blur(this, shotActivityBitmap, 25));
            backBlurMask.setVisibility(View.VISIBLE);
        }
    }

    private void upLoadAliYun(String path) {
        // Without a network, a notice is shown and no request or loading dialog starts.
        if (!CommonUtils.isNetWorkAvailable(this)) {
            DialogNewUtils.getInstance().showSimpleMutipleLineTextToast(this, getString(R.string.classlearn_nonet), dialog -> {
            });
            return;
        }
        // The loading dialog stays up across both requests; each failure path and the final
        // success dismiss it.
        LoadingDialogUtils.getInstance().showLoadingDialog(this);

        HomeworkVideoUploadParamsRequest paramsRequest = new HomeworkVideoUploadParamsRequest(uploadParamsBaseUrl);
        paramsRequest.enqueue(new NetCallback<HomeworkVideoUploadParamsBean>() {
            @Override
            public void onSuccess(HomeworkVideoUploadParamsBean uploadParamsBean) {
                realUpLoadAliYun(path, uploadParamsBean);
            }

            @Override
            public void onError(ClHttpException e, String msg) {
                LoadingDialogUtils.getInstance().dismissDialog();
                ToastUtil.showToastShort(HomeworkVideoPlayActivity.this, getString(R.string.classlearn_homework_upload_fail));
            }
        });
    }

    /**
     * 上传文件到阿里云
     *
     * @param path 待上传文件path
     */
    private void realUpLoadAliYun(final String path, HomeworkVideoUploadParamsBean uploadParamsBean) {
        // Runs before AliYunFileHelper is used, because it replaces the shared policy and token
        // the helper uploads with.
        uploadParamsBean.setAsGlobalUploadConfig(ClUserInfo.getInstance().getAreaCode());
        /**
         * bucketType  = video  文件格式为  视频 video
         *
         * fileTypeEnum= other  文件类型为其他
         */
        String[] split = videoPath.split("\\.");
        String suffix = split[split.length - 1];
        String remoteFileName = UUID.randomUUID().toString() + "." + suffix;
        String remoteFilePath;
        if (TextUtils.isEmpty(bucketPath)) {
            remoteFilePath = getDefaultUploadPath(remoteFileName);
        } else {
            // A leading slash is dropped, so /hw/ becomes hw/, while a lone / is kept. No
            // separator is added, so bucketPath must end with its own slash.
            if (bucketPath.length() > 1 && bucketPath.startsWith("/")) {
                bucketPath = bucketPath.substring(1);
            }
            remoteFilePath = bucketPath + remoteFileName;
        }

        // Passes bucket type video, file type other, and the local path to send.
        AliYunFileHelper.getInstance()
                .setCustomFilePath(remoteFilePath)
                .initData("video",
                        "other",
                        null, path,
                        new AliYunFileHelper.AliYunUploadListener() {
                            @Override
                            public void success(FileUploadSuccessModule fileUploadSuccessModule) {
                                LoadingDialogUtils.getInstance().dismissDialog();
                                String remoteURL = fileUploadSuccessModule.getRemoteURL();

                                HomeworkVideoUploadResultBean homeworkVideoUploadResultBean = new HomeworkVideoUploadResultBean();
                                homeworkVideoUploadResultBean.videoRecordTime = videoRecordTime;
                                homeworkVideoUploadResultBean.videoUrl = remoteURL;
                                String json = new Gson().toJson(homeworkVideoUploadResultBean);
                                // The JSON string itself is posted, so subscribers receive a
                                // String; result code 0 then closes the screen.
                                EventBus.getDefault().post(json);
                                setResult(0);
                                finish();
                            }

                            @Override
                            public void failure(String code, String error) {
                                // Shows the helper's error text and leaves the user here to try
                                // again.
                                ToastUtil.showToastShort(HomeworkVideoPlayActivity.this, error);
                                LoadingDialogUtils.getInstance().dismissDialog();
                            }

                            @Override
                            public void progress(long uploadByteSize, long bytesTotal) {
                            }
                        });
    }

    /**
     * Builds prefix/year/month/day/uid/fileName from TimeUtils values taken at upload time.
     */
    private String getDefaultUploadPath(String remoteFileName) {
        StringBuilder builder = new StringBuilder();
        builder.append("sc/humanity-read/express-video");
        builder.append("/");
        builder.append(TimeUtils.getCurrentYear());
        builder.append("/");
        builder.append(TimeUtils.getCurrentMonth());
        builder.append("/");
        builder.append(TimeUtils.getCurrentDay());
        builder.append("/");
        builder.append(ClUserInfo.getInstance().getUid());
        builder.append("/");
        builder.append(remoteFileName);
        return builder.toString();
    }

    /**
     * Sends user and book fields under the given event id; bookId and bookName are null if their
     * extras were missing.
     */
    private void track(String eventId, int magicType) {
        Map<String, String> maps = new HashMap<>();
        maps.put("student_id", ClUserInfo.getInstance().getStudentId());
        maps.put("student_name", ClUserInfo.getInstance().getName());
        maps.put("gender", ClUserInfo.getInstance().getUserSex());
        maps.put("book_id", bookId);
        maps.put("book_name", bookName);
        maps.put("content_type", magicType + "");
        TrackUtil.track(eventId, maps);
    }


}
