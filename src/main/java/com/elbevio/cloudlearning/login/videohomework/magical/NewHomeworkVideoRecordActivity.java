/*
 * Runs a full-screen page that records a video homework. It reads upload settings and an optional
 * VirtualInfo from the launching Intent and builds the buttons. It creates a fresh camera view in
 * each onStart, whose preview starts in onResume once permissions are granted. The record button
 * writes a timestamped .mp4 under the app's external files directory and starts a 180-second
 * countdown whose end presses the button again; stopping opens the preview route one second later
 * with request code 100. The background and sticker dialogs share magicType and the current
 * effect, each clearing the other's selection, and orientation readings are reduced to four states
 * that rotate the tips and dialogs and pick the timer label and recording orientation.
 */
package com.elbevio.cloudlearning.login.videohomework.magical;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garrora.xes.app.permission.XesPermissionGrantedCallback;
import com.garrora.xes.app.xescamera.StickerBean;
import com.garrora.xes.app.xescamera.XESMagicalCameraView;
import com.elbevio.app.hd.basecommon.bean.UserInfo;
import com.elbevio.app.hd.basecommon.util.XesPadPermissionRequestUtil;
import com.elbevio.app.hd.basecommon.utils.TrackUtil;
import com.elbevio.basedatasupport.asm.MethodAgent;
import com.elbevio.cloudlearning.login.listerner.NoDoubleClickListener;
import com.elbevio.cloudlearning.login.videohomework.HomeworkVideoBean;
import com.elbevio.login.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频作业录制页
 */
public class NewHomeworkVideoRecordActivity extends AppCompatActivity {
    /**
     * Holds the camera view, which onStart adds and onStop removes, so xesMagicalCameraView is a
     * new instance for each visible period of the page.
     */
    private FrameLayout cameraContainer;

    private ImageView btnBack;
    private LinearLayout btnTips;
    private LinearLayout btnSwitch;
    private LinearLayout btnBg;
    private LinearLayout btnSticker;
    private ImageView btnStartVideo;
    /**
     * refreshRecordingUI shows only one of the two timer labels at the start of a take, chosen by
     * orientation, and onTick writes to whichever of them is visible.
     */
    private TextView recordTimeV;
    private TextView recordTimeH;

    private HomeworkVideoTipView tipView;
    /**
     * Created once in initViews and reused for every take; each start() runs the full 180 seconds
     * again.
     */
    private CountDownTimer countDownTimer;

    /**
     * Sent to the preview route with the video; it is zeroed after the preview returns or a pause
     * ends the take.
     */
    private int videoDurationSecond = 0; //录制时长（秒）
    private int PREVIEW_MAX_HEIGHT = 1080;
    private final int CAMERA_BACK = 0;
    private final int CAMERA_FRONT = 1;
    private int currentCameraId = CAMERA_FRONT;
    /**
     * Set in startMediaRecorder and cleared on stop, on a start failure or in onPause; it blocks
     * the back key and picks start or stop on the record button.
     */
    private boolean isRecording = false;
    /**
     * Directory returned by getVideoFilePath; each take's file name is appended under it.
     */
    private String PATH_SAVE_VIDEO;
    /**
     * Set for each take; stopMediaRecorder returns early while it is still empty.
     */
    private String videoSavePath;
    private String uploadParamsBaseUrl; // 上传URL
    private String taskTips; //拍摄要求
    private String taskTipsImg; //拍摄要求图片
    private String bucketPath; //oss路径
    private HomeworkVideoBgDialog bgDialog; //背景选择dialog
    private HomeworkVideoStickerDialog stickerDialog;

    /**屏幕向上*/
    public static final int SCREEN_PORTRAIT_UP = 1;
    /**屏幕向下*/
    public static final int SCREEN_PORTRAIT_DOWN = -1;
    /**屏幕向右，横屏*/
    public static final int SCREEN_LANDSCAPE_RIGHT = -2; //屏幕向右（-2），横屏
    /**屏幕向左，横屏*/
    public static final int SCREEN_LANDSCAPE_LEFT = 2;
    /**
     * Starts as landscape-left and is replaced on every orientation event; it picks the timer
     * label and the portrait flag passed to startRecord.
     */
    private int currentOrientation = SCREEN_LANDSCAPE_LEFT;
    private static final SparseIntArray ORIENTATION = new SparseIntArray();
    static {
        ORIENTATION.append(Surface.ROTATION_0, 90);
        ORIENTATION.append(Surface.ROTATION_90, 0);
        ORIENTATION.append(Surface.ROTATION_180, 270);
        ORIENTATION.append(Surface.ROTATION_270, 180);
    }
    /**
     * Enabled at the end of view setup and disabled in onDestroy.
     */
    private OrientationEventListener orientationEventListener;

    /**
     * Null when the Intent has no such extra; then no effect buttons show, the tips stay null and
     * the preview route gets book id -1.
     */
    private HomeworkVideoBean.VirtualInfo virtualInfo;

    /**
     * 美颜相关
     */
    //当前正在操作的美颜效果
    int magicType = 0;  //0.不美颜 1.贴纸 2.虚拟背景
    //当前的虚拟背景
    Bitmap currentBgBitmap;
    //当前的贴纸
    private StickerBean currentStickerBean;

    /**
     * 相机预览相关
     */
    //预览类
    XESMagicalCameraView xesMagicalCameraView;
    //当前使用的美颜模式
    private XESMagicalCameraView.Model currentModel = XESMagicalCameraView.Model.NONE;

    /**
     * Launches with no extras, so baseUrl, bucketPath and virtualInfo all read as null in
     * initData.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, NewHomeworkVideoRecordActivity.class);
        context.startActivity(starter);
    }

    /**
     * The no-title feature is requested before setContentView, as Android requires. Data is read
     * before the views are built because initViews uses taskTips, taskTipsImg and virtualInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MethodAgent.ActivityManager(this, 0);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置当前Activity为全屏显示
        getWindow().setFlags(flag, flag);
        //设置导航栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        setContentView(R.layout.login_activity_camera2_record_new);

        initData();
        initViews();
    }

    /**
     * Runs on every onResume; the preview starts only from the granted callback, so without
     * storage, camera and audio permission the camera view shows no preview.
     */
    private void checkPermission() {
        XesPermissionGrantedCallback callback = () -> {
            xesMagicalCameraView.startPreview();
        };
        XesPadPermissionRequestUtil.request(this, "开启相机权限和录音权限", "",
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                "", callback, null, true, true, 0);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        //上传视频baseUrl、bucketPath
        uploadParamsBaseUrl = getIntent().getStringExtra("baseUrl");
        bucketPath = getIntent().getStringExtra("bucketPath");

        // The extra is deserialized and cast; a missing extra gives null, which later code checks
        // before each use.
        virtualInfo = (HomeworkVideoBean.VirtualInfo) getIntent().getSerializableExtra("virtualInfo");

        /**
         * 创建视频目录
         */
        PATH_SAVE_VIDEO = getVideoFilePath(this);
        // Makes the directory if absent so startRecord has a folder to write into.
        createSavePath(PATH_SAVE_VIDEO);

        // Without virtualInfo, both tip values stay null and are passed to tipView as null.
        if(virtualInfo!=null){
            taskTipsImg = virtualInfo.shootingTipsImgUrl;
            taskTips = virtualInfo.shootingTips;
        }
    }

    /**
     * 初始化布局
     */
    private void initViews(){
        cameraContainer = findViewById(R.id.camera_container);
        recordTimeV = findViewById(R.id.recordTimeV);
        recordTimeH = findViewById(R.id.recordTimeH);

        btnBack = findViewById(R.id.btnBack);
        btnTips = findViewById(R.id.btnTips);
        btnSwitch = findViewById(R.id.btnSwitch);
        btnBg = findViewById(R.id.btnBackground);
        btnSticker = findViewById(R.id.btnSticker);
        btnStartVideo = findViewById(R.id.btnStartVideo);
        //提示层
        tipView = findViewById(R.id.layout_tip);

        // All six buttons share the single clickListener, which dispatches by view id.
        btnBack.setOnClickListener(clickListener);
        btnTips.setOnClickListener(clickListener);
        btnBg.setOnClickListener(clickListener);
        btnSticker.setOnClickListener(clickListener);
        btnSwitch.setOnClickListener(clickListener);
        btnStartVideo.setOnClickListener(clickListener);

        // Closing the tips undoes hideMenus(true) from the tips button, restoring buttons
        // according to whether a take is running.
        tipView.setCloseListener(view -> {
            MethodAgent.onViewClicked(view);
            tipView.setVisibility(View.GONE);
            showMenus(isRecording);
        });
        tipView.setTips(taskTips);
        tipView.setTipsImage(taskTipsImg);

        //虚拟背景
        if(virtualInfo!=null && virtualInfo.openVirtualBackground){
            btnBg.setVisibility(View.VISIBLE);
        }

        //贴纸
        if(virtualInfo!=null && virtualInfo.openstickerSpecialEffects){
            btnSticker.setVisibility(View.VISIBLE);
        }

        //监听屏幕方向
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                rotateView(orientation);
            }
        };
        orientationEventListener.enable();

        // 180000 ms total with a 1000 ms interval caps a take at three minutes; onTick shows the
        // time remaining, not the time elapsed.
        countDownTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 125400 ms left gives second 125, minutes 2, scd 5, shown as "02:05".
                final long second = millisUntilFinished / 1000;
                final int minutes = (int) (second / 60);
                final int scd = (int) (second % 60);
                String time = String.format("%02d:%02d", minutes, scd);
                // When neither label is visible, the text still goes to the vertical one.
                if(recordTimeH.getVisibility()==View.VISIBLE){
                    recordTimeH.setText(time);
                } else{
                    recordTimeV.setText(time);
                }
                // This counts ticks rather than measured time, so it is only an approximate
                // duration. It is reset only when the preview page returns with a non-zero result
                // or a pause ends the take, so it must be zeroed before each new take.
                videoDurationSecond++;
            }

            // performClick routes through clickListener; isRecording is still true here, so it
            // takes the stop branch.
            @Override
            public void onFinish() {
                //录制结束
                btnStartVideo.performClick();
            }
        };
    }

    /**
     *  @description 录制过程中，隐藏各种按钮
     */
    private void hideMenus(boolean hideTips){
        btnBg.setVisibility(View.GONE);
        btnSticker.setVisibility(View.GONE);
        if(hideTips){
            btnTips.setVisibility(View.GONE);
        } else{
            btnSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * 显示各种按钮
     */
    private void showMenus(boolean recording){
        // While recording, only the tips button comes back. The effect and switch buttons stay
        // hidden until the page returns from the preview or a pause ends the take.
        if(recording){
            btnTips.setVisibility(View.VISIBLE);
        } else{
            btnTips.setVisibility(View.VISIBLE);
            // Effect buttons return only under the same virtualInfo flags that showed them in
            // initViews.
            if(virtualInfo!=null && virtualInfo.openVirtualBackground){
                btnBg.setVisibility(View.VISIBLE);
            }
            if(virtualInfo!=null && virtualInfo.openstickerSpecialEffects){
                btnSticker.setVisibility(View.VISIBLE);
            }
            btnSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @description 显示美颜背景框
     */
    private void showBgDialog(){
        // Built once on first open; the background list comes from virtualInfo at that moment, and
        // later opens reuse the same dialog.
        if(bgDialog==null){
            bgDialog = new HomeworkVideoBgDialog();
            ArrayList<VirtualBgModel> bgList = new ArrayList<>();

            //网络背景
            if(virtualInfo!=null && virtualInfo.virtualBackground!=null && !virtualInfo.virtualBackground.isEmpty()){
                // Entries without both URLs are dropped, so this can add nothing even when the
                // source list is not empty.
                ArrayList<VirtualBgModel> netList = getVirtualBgList(virtualInfo.virtualBackground);
                bgList.addAll(netList);
            }

            // When no usable network background is left, a single bundled blur entry is offered
            // instead.
            if(bgList.isEmpty()){
                VirtualBgModel model = new VirtualBgModel();
                model.resId = R.drawable.ic_virtual_bg_vague;
                model.name = "模糊效果";
                model.bgType = HomeworkVideoBgDialog.BgType.Blurs;
                bgList.add(model);
            }
            bgDialog.setBgList(bgList);
            // Every path below sets magicType, the camera model and currentBgBitmap together, so
            // selecting applies the segmentation background and deselecting returns to NONE.
            bgDialog.setSelectedListener((model, selected) -> {
                //当背景设置的时候，取消其他所有的特效选择
                if(stickerDialog!=null) stickerDialog.clearSelected();

                //背景图尚未加载时，先对背景进行加载
                if(model.bitmap==null){
                    RequestBuilder<Bitmap> request;
                    // Blur entries load from their drawable resource, picture entries from their
                    // URL.
                    if(model.bgType== HomeworkVideoBgDialog.BgType.Blurs){
                        request = Glide.with(this).asBitmap().load(model.resId);
                    }else{
                        request = Glide.with(this).asBitmap().load(model.url);
                    }
                    // Returning true from onLoadFailed tells Glide the failure is handled; no
                    // effect state changes for that load.
                    request.listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object requestModel, Target<Bitmap> target, boolean isFirstResource) {
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bmp, Object requestModel, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // The bitmap is cached on the model, so a later selection of the same
                            // entry takes the else branch without loading again; post runs the
                            // change on the UI thread through the camera view's queue.
                            xesMagicalCameraView.post(() -> {
                                model.bitmap = bmp;
                                if(selected) {
                                    magicType = 2;
                                    xesMagicalCameraView.setVirtualBackground(model.bitmap);
                                    xesMagicalCameraView.setModel(XESMagicalCameraView.Model.SELFIE_SEGMENTATION);
                                    currentBgBitmap = model.bitmap;
                                } else {
                                    magicType = 0;
                                    xesMagicalCameraView.setModel(XESMagicalCameraView.Model.NONE);
                                    currentBgBitmap = null;
                                }
                            });
                            return true;
                        }}).into(xesMagicalCameraView.getWidth(),xesMagicalCameraView.getHeight());
                }else{
                    if(selected) {
                        xesMagicalCameraView.setVirtualBackground(model.bitmap);
                        xesMagicalCameraView.setModel(XESMagicalCameraView.Model.SELFIE_SEGMENTATION);
                        magicType = 2;
                        currentBgBitmap = model.bitmap;
                    } else {
                        magicType = 0;
                        xesMagicalCameraView.setModel(XESMagicalCameraView.Model.NONE);
                        currentBgBitmap = null;
                    }
                }
            });
        }
        // Shown on every tap, whether or not the dialog was just built.
        bgDialog.showBgDialog(getSupportFragmentManager());
    }

    /**
     * Copies id, image URL and thumbnail URL into Pic entries, keeping the source order and
     * skipping any entry missing either URL.
     */
    private ArrayList<VirtualBgModel> getVirtualBgList(List<HomeworkVideoBean.VirtualInfo.VirtualBackgroundDTO> list){
        ArrayList<VirtualBgModel> netList = new ArrayList<>();
        for(HomeworkVideoBean.VirtualInfo.VirtualBackgroundDTO vo: list){
            if(TextUtils.isEmpty(vo.padThumburl) || TextUtils.isEmpty(vo.padUlr)) continue;
            VirtualBgModel model = new VirtualBgModel();
            model.id = vo.id;
            model.url = vo.padUlr;
            model.thumbUrl = vo.padThumburl;
            model.bgType = HomeworkVideoBgDialog.BgType.Pic;
            netList.add(model);
        }
        return netList;
    }

    /**
     * @description 显示贴纸选择框
     */
    private void showStickerDialog(){
        // Built once; when virtualInfo has no stickers, no list is set on the dialog.
        if(stickerDialog==null){
            stickerDialog = new HomeworkVideoStickerDialog();

            //网络贴纸
            if(virtualInfo!=null && virtualInfo.stickerSpecialEffects!=null && !virtualInfo.stickerSpecialEffects.isEmpty()){
                List<HomeworkVideoBean.VirtualInfo.StickerSpecialEffectsDTO> list = virtualInfo.stickerSpecialEffects;
                ArrayList<StickerModel> stickerList = getStickerList(list);
                stickerDialog.setStickerList(stickerList);
            }

            stickerDialog.setSelectedListener(new HomeworkVideoStickerDialog.OnStickerSelectedListener() {
                @Override
                public void onSelect(HomeworkVideoStickerDialog.StickerType type,Bitmap bitmap, boolean selected) {
                    //当贴纸选中的时候，取消其他所有的特效选择
                    if(bgDialog!=null) bgDialog.clearSelected();
                    if (selected) {
                        // getSticker is called twice, so the camera view and currentStickerBean
                        // get separate beans with equal values; the stored one is reapplied in
                        // onResume.
                        xesMagicalCameraView.setSticker(getSticker(type, bitmap));
                        xesMagicalCameraView.setModel(XESMagicalCameraView.Model.FACE_DETECTION);
                        magicType = 1;
                        currentStickerBean = getSticker(type, bitmap);
                    } else {
                        magicType = 0;
                        xesMagicalCameraView.setModel(XESMagicalCameraView.Model.NONE);
                        currentStickerBean = null;
                    }
                }
            });
        }
        stickerDialog.showStickerDialog(getSupportFragmentManager());
    }

    @NonNull
    private ArrayList<StickerModel> getStickerList(List<HomeworkVideoBean.VirtualInfo.StickerSpecialEffectsDTO> list) {
        ArrayList<StickerModel> stickerList = new ArrayList<>();
        for(HomeworkVideoBean.VirtualInfo.StickerSpecialEffectsDTO vo: list){
            if("1".equals(vo.id)){
                StickerModel sticker = new StickerModel();
                sticker.resId = R.drawable.ic_sticker_cat;
                sticker.stickerType = HomeworkVideoStickerDialog.StickerType.Cat;
                stickerList.add(sticker);
            }else if("2".equals(vo.id)){
                StickerModel sticker = new StickerModel();
                sticker.resId = R.drawable.ic_sticker_blowfish;
                sticker.stickerType = HomeworkVideoStickerDialog.StickerType.BlowFish;
                stickerList.add(sticker);
            }else if("3".equals(vo.id)){
                StickerModel sticker = new StickerModel();
                sticker.resId = R.drawable.ic_sticker_frog;
                sticker.stickerType = HomeworkVideoStickerDialog.StickerType.Frog;
                stickerList.add(sticker);
            }
        }
        return stickerList;
    }

    /**
     * Reduces an angle to four states, keeping the previous state in the gap bands 40–50, 139–141,
     * 219–240 and 310–320. Example: 100 gives landscape-right, 270 landscape-left, 180
     * portrait-down, 10 or 350 portrait-up, 45 keeps the value passed in, and ORIENTATION_UNKNOWN
     * resets to landscape-left.
     */
    public static int screenOrientation(int orientation, int currentOrientation) {
        if(orientation==OrientationEventListener.ORIENTATION_UNKNOWN) {
            currentOrientation = SCREEN_LANDSCAPE_LEFT;
        } else if(240<orientation && orientation<310){
            //屏幕向左
            currentOrientation = SCREEN_LANDSCAPE_LEFT;
        } else if(50<orientation && orientation<139){
            //屏幕向右，横屏
            currentOrientation = SCREEN_LANDSCAPE_RIGHT;
        } else if(orientation>=40 && orientation<=320){
            if(141<orientation && orientation<219){
                //屏幕向下
                currentOrientation = SCREEN_PORTRAIT_DOWN;
            }
        } else {
            //屏幕向上
            currentOrientation = SCREEN_PORTRAIT_UP;
        }
        return currentOrientation;
    }

    /**
     * Pushes the new state to the tips panel and to whichever dialogs have been built so far.
     */
    private void rotateView(int orientation) {
        currentOrientation = screenOrientation(orientation, currentOrientation);
        if(tipView!=null){
            tipView.rotateTips(currentOrientation);
        }
        if(bgDialog!=null){
            bgDialog.rotateTips(currentOrientation);
        }
        if(stickerDialog!=null){
            stickerDialog.rotateTips(currentOrientation);
        }
    }

    ////////////////////录制视频相关//////////////////////

    /**
     * 刷新ui
     */
    private void refreshRecordingUI() {
        btnBack.setVisibility(View.GONE);
        if(currentOrientation==SCREEN_LANDSCAPE_LEFT || currentOrientation==SCREEN_LANDSCAPE_RIGHT){
            recordTimeH.setVisibility(View.VISIBLE);
        }else{
            recordTimeV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key, and the back button which calls this method, do nothing while a take runs.
        if (isRecording) return;
        super.onBackPressed();
    }

    /**
     * 开始录制视频
     */
    private void startMediaRecorder() {
        // The flag and the countdown are set before startRecord so the catch block can undo both
        // if it throws.
        try {
            //视频保存路径
            videoSavePath = PATH_SAVE_VIDEO + "/" + System.currentTimeMillis() + ".mp4";

            //控制变量
            isRecording = true;

            //开启倒计时
            countDownTimer.start();

            //开始录制
            xesMagicalCameraView.startRecord(videoSavePath, currentOrientation==SCREEN_PORTRAIT_UP || currentOrientation==SCREEN_PORTRAIT_DOWN);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing records: the screen stays ready to start, and no timer opens a preview.
            isRecording = false;
            countDownTimer.cancel();
        }
    }


    /**
     * 停止录制
     */
    private void stopMediaRecorder() {
        countDownTimer.cancel();
        if (TextUtils.isEmpty(videoSavePath)) return;
        try {
            //停止录制
            xesMagicalCameraView.stopRecord();

            //控制变量
            isRecording = false;

            //跳转，预览页
            xesMagicalCameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without virtualInfo the route gets "-1" as bookId and an empty book name.
                    int bookId = -1;
                    String title = "";
                    if(virtualInfo!=null){
                        bookId = virtualInfo.bookId;
                        title = virtualInfo.title;
                    }
                    ARouter.getInstance().build("/ClassLearn/VideoHomeWorkPlayer")
                            .withString("baseUrl", uploadParamsBaseUrl)
                            .withString("taskTips", taskTips)
                            .withString("bucketPath", bucketPath)
                            .withString("INTENT_PATH_SAVE_VIDEO", videoSavePath)
                            .withInt("videoDurationSecond", videoDurationSecond)
                            .withInt("magicType", magicType)
                            .withString("bookId", ""+bookId)
                            .withString("bookName", title)
                            .navigation(NewHomeworkVideoRecordActivity.this, 100);
                }
            },1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ///////////////////////点击事件/////////////////////

    private void track(String eventId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("student_id", UserInfo.getInstance().getStudentId());
        map.put("student_name", UserInfo.getInstance().getName());
        map.put("gender", UserInfo.getInstance().getUserSex());
        if(virtualInfo!=null){
            map.put("book_id", "" + virtualInfo.bookId);
            map.put("book_name", virtualInfo.title);
        }
        TrackUtil.track(eventId, map);
    }

    /**
     * 按钮点击监听
     */
    NoDoubleClickListener clickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.btnSwitch) {
                //前后摄像头切换
                switchCamera();
            } else if (id == R.id.btnBack){
                //返回
                onBackPressed();
            } else if (id == R.id.btnTips) {
                //展示录制要求
                tipView.setVisibility(View.VISIBLE);
                // Hides the effect buttons while the tips panel covers the preview; its close
                // listener restores them.
                hideMenus(true);
            } else if (id == R.id.btnBackground) {
                //虚拟背景
                showBgDialog();
                //打点
                track("click_eI2Nw7L3");
            } else if(id == R.id.btnSticker){
                showStickerDialog();
                //打点
                track("click_uYt8abUE");
            } else if(id == R.id.btnStartVideo){
                //开始录制/停止录制
                if(!isRecording){
                    startMediaRecorder();
                    // startMediaRecorder clears isRecording on failure, so this return leaves the
                    // screen in its ready state.
                    if (!isRecording) return;
                    //开始视频录制
                    btnStartVideo.setImageResource(R.drawable.login_homework_camera_stop_record);
                    refreshRecordingUI();
                    hideMenus(false);
                } else{
                    // Only the icon is reset here; the back button, timer labels and menus are
                    // restored in onActivityResult after the preview returns.
                    btnStartVideo.setImageResource(R.drawable.login_homework_camera_record);
                    stopMediaRecorder();
                }
            }
        }
    };

    /**
     * Gives fixed placement values for each of the three sticker types and null for any other
     * type.
     */
    private StickerBean getSticker(HomeworkVideoStickerDialog.StickerType type, Bitmap bitmap) {
        switch (type) {
            case Frog:
                return new StickerBean(bitmap, 0.49f, 0.49f, 0.32f, 0.2f);
            case BlowFish:
                return new StickerBean(bitmap, 0.45f, 0.45f, 0.26f, 0.2f);
            case Cat:
                return new StickerBean(bitmap, 0.1f, 0.1f, 0.28f, 0.0f);
            default:
                return null;
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        xesMagicalCameraView.switchCamera();
    }


    ////////////////////生命周期////////////////////

    @Override
    protected void onStart() {
        // A new camera view is made and attached on every start, before onResume sets its model
        // and checkPermission starts its preview.
        MethodAgent.ActivityManager(this, 1);
        super.onStart();

        xesMagicalCameraView = new XESMagicalCameraView(this);
        cameraContainer.addView(xesMagicalCameraView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        xesMagicalCameraView.init(this);
    }

    @Override
    protected void onResume() {
        MethodAgent.ActivityManager(this, 2);
        super.onResume();

        // 恢复美颜效果
        xesMagicalCameraView.setModel(currentModel);
        if(currentModel== XESMagicalCameraView.Model.FACE_DETECTION && currentStickerBean!=null){
            xesMagicalCameraView.setSticker(currentStickerBean);
        } else if(currentModel== XESMagicalCameraView.Model.SELFIE_SEGMENTATION && currentBgBitmap!=null){
            xesMagicalCameraView.setVirtualBackground(currentBgBitmap);
        }
        // The preview starts only through this permission request's granted callback.
        checkPermission();
    }

    @Override
    protected void onPause() {
        // Unlike the stop button, this path opens no preview for the interrupted take; the file
        // written so far is left in the save directory.
        super.onPause();

        // A running take ends here, as the stop button ends it, while its camera view is still the one
        // recording (onStop removes it); the screen is then reset for a new take, as after the preview.
        if (isRecording) {
            countDownTimer.cancel();
            xesMagicalCameraView.stopRecord();
            isRecording = false;
            videoDurationSecond = 0;
            btnStartVideo.setImageResource(R.drawable.login_homework_camera_record);
            btnBack.setVisibility(View.VISIBLE);
            recordTimeH.setVisibility(View.GONE);
            recordTimeV.setVisibility(View.GONE);
            showMenus(false);
        }
        // 暂停相机预览
        xesMagicalCameraView.stopPreview();
    }

    @Override
    protected void onStop() {
        super.onStop();

        //保存美颜效果
        currentModel = xesMagicalCameraView.getCurrentModel();

        cameraContainer.removeAllViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the orientation callbacks that would otherwise keep rotating the views of a
        // destroyed page.
        orientationEventListener.disable();
        // No countdown may click the record button of a destroyed page.
        countDownTimer.cancel();
    }

    //////////////////////文件操作////////////////////

    /**
     * 创建文件夹
     */
    public void createSavePath(String path) {
        // Creates any missing parent directories as well; an existing path is left unchanged.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     *@Description 获取视频根目录
     **/
    private String getVideoFilePath(Context context) {
        // getExternalFilesDir can return null when shared storage is unavailable; the path then
        // keeps its initial value.
        String path = "";
        File filesDir = context.getExternalFilesDir(null);

        if (filesDir != null) {
            path += filesDir.getAbsolutePath();
        }
        return path;
    }


    ////////////////////////其他功能////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from stopMediaRecorder. RESULT_CANCELED, which includes the preview
        // closing without setting a result, finishes this page; any other result zeroes the
        // duration, hides the tips and resets the screen for a new take.
        if(requestCode==100){
            if(resultCode==RESULT_CANCELED){
                //退出页面，result= 0
                finish();
            }else{
                //从预览页回到录制页面
                videoDurationSecond = 0;
                btnBack.setVisibility(View.VISIBLE);
                recordTimeH.setVisibility(View.GONE);
                recordTimeV.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                showMenus(false);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        MethodAgent.ActivityManager(this,3);
        super.onWindowFocusChanged(hasFocus);
    }
}
