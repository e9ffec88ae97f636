package com.midatec.omni;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.midatec.omni.logger.Logger;
import com.ss.bytertc.engine.data.AudioFormat;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.video.ISnapshotResultCallback;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VolcEngine extends BaseRtcEngine {
    private static final String TAG = "VolcEngine";
    private static final int VIDEO_BUFFERING_STATE_END = 1;
    private static final int VIDEO_BUFFERING_STATE_START = 0;
    // video state
    static final int VIDEO_STATE_CHOPPERING_START = 1;
    protected static final int VIDEO_STATE_CONNECTED = 2;
    protected static final int VIDEO_STATE_FAILED = 4;
    protected static final int VIDEO_STATE_FROZEN = 3;
    protected static final int VIDEO_STATE_STARTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_FAILED = 5;
    public static final int CONNECTION_STATE_RECONNECTING = 4;

    /**
     * These connect states use a different numbering from CONNECTION_STATE_* above (connected is 1
     * here, 3 there), so the two sets must not be mixed.
     */
    protected static final int CONNECT_STATE_CONNECTED = 1;
    // connect state
    protected static final int CONNECT_STATE_CONNECTING = 0;
    protected static final int CONNECT_STATE_DISCONNECTED = 2;

    protected static final int CONNECT_STATE_FAILED = 4;

    private static final int LOCAL_VIDEO_STREAM_ERROR_CAPTURE_FAILURE = 4;

    private static final int LOCAL_VIDEO_STREAM_ERROR_DEVICE_BUSY = 3;

    private static final int LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION = 2;

    private static final int LOCAL_VIDEO_STREAM_ERROR_ENCODE_FAILURE = 5;
    // local video stream state.
    private static final int LOCAL_VIDEO_STREAM_ERROR_FAILURE = 1;

    private static final int LOCAL_VIDEO_STREAM_ERROR_OK = 0;
    // publish state
    private static final int PUBLISH_STATE_IDLE = 0;
    protected static final int PUBLISH_STATE_PUBLISHED = 3;
    private static final int PUBLISH_STATE_PUBLISHING = 2;
    protected static final int PUBLISH_STATE_UNPUBLISH = 1;

    private static final int SUBSCRIBE_AUDIO_STATE_ALREADY_SUBSCRIBE = 3;
    // audio subscribe state
    private static final int SUBSCRIBE_AUDIO_STATE_IDLE = 0;
    private static final int SUBSCRIBE_AUDIO_STATE_NO_SUBSCRIBE = 1;
    private static final int SUBSCRIBE_AUDIO_STATE_SUBSCRIBEING = 2;
    private static final int SUBSCRIBE_VIDEO_STATE_ALREADY_SUBSCRIBE = 3;
    // video subscribe state
    private static final int SUBSCRIBE_VIDEO_STATE_IDLE = 0;
    private static final int SUBSCRIBE_VIDEO_STATE_NO_SUBSCRIBE = 1;
    private static final int SUBSCRIBE_VIDEO_STATE_SUBSCRIBEING = 2;

    protected RTCEngine.RtcEngineEventObserver mObserver;
    private AudioFormat mAudioFormat;
    private boolean mCameraDisconnect = false;
    private View mLocalRenderView;
    private String mLocalStreamId;
    private String mStreamId;
    private long mUserid;
    private long leaveRoomStartTime;
    private Map<String, VolcChannel> mVolcChannelMap = new HashMap<>();
    /**
     * Room and plan ids start as empty strings rather than null.
     */
    private String mRoomid = "";
    private String mOtherRoomId = "";
    private String mPlanId = "";
    private long mLeaveRoomStartTime = 0;
    private long mJoinRoomStartTime = 0;
    private long mJoinRoomDelay = 0;
    private long mJoinRoomEndTime = 0;
    private boolean mPublishVideo = true;
    private boolean mPublishAudio = true;
    private boolean mDefaultMuteAllVideoStream = false;
    private boolean mDefaultMuteAllAudioStream = false;
    private int mFps = 15;
    // render mode.
    int mLocalRenderMode = 1;
    Map<Long, Integer> mRemoteRenderModeMap = new HashMap<>();
    // need capture front video or back video.
    private boolean mUseFontCamera = true;
    // local mirror.
    private boolean mLocalMirror = false;
    // rtc last disconnect reason.
    private String mlostReasion = "disconnect by client";
    // start to connect rtc time.
    private long mStartConnectime = 0;
    private long lastEngineChangeNotifyTime = 0L;
    private long mRenderExternalCachedTimeMs = 0;
    private int mMreCountNum = 0;
    /**
     * Publish states start at UNPUBLISH (1), not IDLE (0).
     */
    private int mPublishAudioState = PUBLISH_STATE_UNPUBLISH;
    private int mPublishVideoState = PUBLISH_STATE_UNPUBLISH;
    private Map<String, Integer> mSubscribeVideoStateMap = new HashMap<>();
    /**
     * The timestamps start at construction time, not at zero.
     */
    private long mSubscribeVideoStateLastTime = System.currentTimeMillis();
    private Map<String, Integer> mSubscribeAudioStateMap = new HashMap<>();
    private long mSubscribeAudioStateLastTime = System.currentTimeMillis();
    /**
     * Unlike the other maps in this class, this one is concurrent, so it can be read and written
     * from several threads without extra locking.
     */
    protected final ConcurrentHashMap<Long, DelayObject> delayMap = new ConcurrentHashMap<>();
    /**
     * Runnables posted here run on the Android main thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private RTCEngine.ReportRtcStats mStatsReport = new RTCEngine.ReportRtcStats();
    protected RTCEngine.IRTCEngineEventListenerEx mListenerEx;
    private RTCEngine.IRTCMediaAudioProcess mediaAudioProcessListener = null;
    private RTCEngine.IRTCAudioObserver mediaAudioObserver = null;
    /**
     * The connection state starts as disconnected (1) until a later state change.
     */
    private int mCurrentConnectionState = CONNECTION_STATE_DISCONNECTED;
    private AppLifecycleObserver.AppStateListener mAppStateListener = new AppLifecycleObserver.AppStateListener() {
        @Override
        public void onAppStateChanged(boolean isActive) {
            // The flag is cleared before capture restarts, so each camera disconnect triggers at
            // most one restart; the isActive value itself is not checked.
            if (mCameraDisconnect) {
                Logger.i("VolcEngine restart video capture when app state active");
                mCameraDisconnect = false;
                startVideoCapture();
            }
        }
    };

    private ISnapshotResultCallback mSnapshotResultCallback = new ISnapshotResultCallback() {
        public void onTakeLocalSnapshotResult(long taskId, StreamIndex index, Bitmap bitmap, int error_code) {
            long tmpId = mUserid;
            // The second argument is true only for the main stream index; any other index gets a
            // different stream id for the same user.
            String streamId = getStreamId(tmpId, index == StreamIndex.STREAM_INDEX_MAIN);
            // Both listeners are notified independently and either may be null; only the extended
            // listener also receives the stream id.
            if (mObserver != null) {
                mObserver.onTakeLocalViewSnapshot(bitmap);
                Logger.i("VolcEngine mObserver.onTakeLocalViewSnapshot streamId = " + streamId + ", bitmap = " + bitmap + ", uid:" + tmpId);
            }
            if (mListenerEx != null) {
                mListenerEx.onTakeLocalViewSnapshot(bitmap, streamId);
                Logger.i("VolcEngine mListenerEx.onTakeLocalViewSnapshot streamId = " + streamId + ", bitmap = " + bitmap + ", uid:" + tmpId);
            }
        }

        public void onTakeRemoteSnapshotResult(long taskId, RemoteStreamKey key, Bitmap bitmap, int error_code) {
            // Remote user ids arrive as strings in the stream key and are parsed to the numeric
            // uid used by both callbacks.
            long tmpId = parseUserId(key.getUserId());
            String streamId = getStreamId(tmpId, key.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
            if (mObserver != null) {
                mObserver.onTakeRemoteViewSnapshot(tmpId, bitmap);
                Logger.i("VolcEngine mObserver.onTakeRemoteViewSnapshot uid = " + key.getUserId() + ", streamId = " + streamId + ", bitmap = " + bitmap);
            }
            if (mListenerEx != null) {
                mListenerEx.onTakeRemoteViewSnapshot(tmpId, bitmap, streamId);
                Logger.i("VolcEngine mListenerEx.onTakeRemoteViewSnapshot uid = " + key.getUserId() + ", streamId = " + streamId + ", bitmap = " + bitmap);
            }
        }

    };

    public static class SysInfo {
        public int cpuAppUsage = 0;
        public int cpuTotalUsage = 0;
        public int memoryUsage = 0;
        public double memoryRatio = 0;
        public double totalMemoryRatio = 0;
    }

    /**
     * One SysInfo instance is kept and reused; every field starts at zero.
     */
    private final SysInfo mSysStats = new SysInfo();


    static class DelayObject {
        /**
         * This is an int, not a boolean.
         */
        public int isDelay = 0;
        public boolean isMuted;
        public long startTime;
        public String roomId;
        public long uid;

    }
}
