/*
 * Wraps one ByteRTC video engine and its main room behind the SDK's generic engine interface. The
 * constructor creates the engine, applies default capture and encode settings and creates the
 * first room. joinRoom then joins with the stored token and publishes or unpublishes audio and
 * video according to flags the mute calls may have changed beforehand. Engine and room callbacks
 * arrive through two anonymous handlers, which translate engine states into this SDK's integer
 * states and log events. Stream ids are synthesized or remembered in synchronized maps so
 * callbacks can name the stream they concern, and extra rooms made by createChannel receive the
 * callbacks whose room id matches theirs.
 */
package com.midatec.omni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import com.midatec.omni.jwt.Claim;
import com.midatec.omni.jwt.JWT;
import com.midatec.omni.listener.RTCConnectionStateType;
import com.midatec.omni.listener.RtcConnectReason;
import com.midatec.omni.log.LOGErrorCode;
import com.midatec.omni.log.LOGMediaType;
import com.midatec.omni.log.LogCommonInfo;
import com.midatec.omni.log.LogReport;
import com.midatec.omni.log.bean.LogAudioLocalStatistics;
import com.midatec.omni.log.bean.LogAudioRemoteStatistics;
import com.midatec.omni.log.bean.LogMemoryStatistics;
import com.midatec.omni.log.bean.LogVideoLocalStatistics;
import com.midatec.omni.log.bean.LogVideoRemoteStatistics;
import com.midatec.omni.logger.Logger;
import com.ss.bytertc.engine.IAudioFrameObserver;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCRoomConfig;
import com.ss.bytertc.engine.RTCStream;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.SysStats;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.VideoCanvas;
import com.ss.bytertc.engine.VideoEncoderConfig;
import com.ss.bytertc.engine.data.AVSyncState;
import com.ss.bytertc.engine.data.AudioChannel;
import com.ss.bytertc.engine.data.AudioFormat;
import com.ss.bytertc.engine.data.AudioFrameCallbackMethod;
import com.ss.bytertc.engine.data.AudioPropertiesConfig;
import com.ss.bytertc.engine.data.AudioSampleRate;
import com.ss.bytertc.engine.data.AudioSourceType;
import com.ss.bytertc.engine.data.CameraId;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.LocalAudioStreamError;
import com.ss.bytertc.engine.data.LocalAudioStreamState;
import com.ss.bytertc.engine.data.MirrorType;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioState;
import com.ss.bytertc.engine.data.RemoteAudioStateChangeReason;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoFrameInfo;
import com.ss.bytertc.engine.data.VideoOrientation;
import com.ss.bytertc.engine.data.VideoSourceType;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.AudioProfileType;
import com.ss.bytertc.engine.type.AudioScenarioType;
import com.ss.bytertc.engine.type.ChannelProfile;
import com.ss.bytertc.engine.type.ConnectionState;
import com.ss.bytertc.engine.type.LocalStreamStats;
import com.ss.bytertc.engine.type.LocalVideoStreamError;
import com.ss.bytertc.engine.type.LocalVideoStreamState;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.NetworkQualityStats;
import com.ss.bytertc.engine.type.PauseResumeControlMediaType;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.RemoteStreamStats;
import com.ss.bytertc.engine.type.RemoteVideoState;
import com.ss.bytertc.engine.type.RemoteVideoStateChangeReason;
import com.ss.bytertc.engine.type.StreamRemoveReason;
import com.ss.bytertc.engine.type.SubscribeFallbackOptions;
import com.ss.bytertc.engine.utils.IAudioFrame;
import com.ss.bytertc.engine.video.ISnapshotResultCallback;
import com.ss.bytertc.engine.video.VideoCaptureConfig;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engine adapter that maps the generic RTC calls onto a ByteRTC RTCVideo engine and an RTCRoom,
 * and adapts the engine and room callbacks to this SDK's listeners. One event may fan out to
 * mListener, mListenerEx, mObserver, the channel registered for its room, and mLogReport; any of
 * these that is null is skipped. mListener receives the calls that take no stream id, and
 * mListenerEx receives the same events with a stream id plus the onUserEnable* calls. Most calls do
 * nothing on the engine side while mRTCVideo or mRTCRoom is null, but some still update local
 * fields.
 */
public class VolcEngine extends BaseRtcEngine {
    private static final String TAG = "VolcEngine";
    /**
     * Values passed to onVideoBufferingStateChanged: START (0) when a remote video freezes, and
     * END (1) when a frozen stream of the main room recovers with the network-recovery reason.
     */
    private static final int VIDEO_BUFFERING_STATE_END = 1;
    private static final int VIDEO_BUFFERING_STATE_START = 0;
    // video state
    static final int VIDEO_STATE_CHOPPERING_START = 1;
    /**
     * Remote video states handed to listeners. onRemoteVideoStateChanged picks STARTING (1),
     * CONNECTED (2, for the engine's decoding state), FROZEN (3) or FAILED (4) from the engine's
     * remote video state.
     */
    protected static final int VIDEO_STATE_CONNECTED = 2;
    protected static final int VIDEO_STATE_FAILED = 4;
    protected static final int VIDEO_STATE_FROZEN = 3;
    protected static final int VIDEO_STATE_STARTING = 1;
    /**
     * The values mCurrentConnectionState takes. onConnectionStateChanged sets them and
     * getConnectionState returns them unchanged.
     */
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_FAILED = 5;
    public static final int CONNECTION_STATE_RECONNECTING = 4;

    /**
     * Inputs to RtcConnectReason.getReason when connection changes are forwarded. The reconnecting
     * case reuses CONNECTING (0) as its reason.
     */
    protected static final int CONNECT_STATE_CONNECTED = 1;
    // connect state
    protected static final int CONNECT_STATE_CONNECTING = 0;
    protected static final int CONNECT_STATE_DISCONNECTED = 2;

    protected static final int CONNECT_STATE_FAILED = 4;

    /**
     * Local video error codes sent to listeners. onLocalVideoStateChanged sends CAPTURE_FAILURE and
     * ENCODE_FAILURE for the engine's capture and encode failures.
     */
    private static final int LOCAL_VIDEO_STREAM_ERROR_CAPTURE_FAILURE = 4;

    private static final int LOCAL_VIDEO_STREAM_ERROR_DEVICE_BUSY = 3;

    private static final int LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION = 2;

    private static final int LOCAL_VIDEO_STREAM_ERROR_ENCODE_FAILURE = 5;
    // local video stream state.
    private static final int LOCAL_VIDEO_STREAM_ERROR_FAILURE = 1;

    private static final int LOCAL_VIDEO_STREAM_ERROR_OK = 0;
    // publish state
    private static final int PUBLISH_STATE_IDLE = 0;
    /**
     * Publish states are reported as old/new pairs to the onPublish*StateChanged callbacks. The
     * code here only ever assigns UNPUBLISH (1) and PUBLISHED (3), and both mPublish*State fields
     * start at UNPUBLISH.
     */
    protected static final int PUBLISH_STATE_PUBLISHED = 3;
    private static final int PUBLISH_STATE_PUBLISHING = 2;
    protected static final int PUBLISH_STATE_UNPUBLISH = 1;

    /**
     * Subscribe states kept per room and user. The handlers move a pair between NO_SUBSCRIBE (1)
     * and ALREADY_SUBSCRIBE (3), and a pair never seen before reads as NO_SUBSCRIBE.
     */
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

    /**
     * SDK 基本信息
     */
    private Context mContext;
    private String mAppId;
    private String mToken;
    /**
     * Assigned only in the constructor; unlike mListenerEx and mObserver, this class has no setter
     * for it.
     */
    private RTCEngine.IRtcEngineEventListener mListener;
    protected RTCEngine.IRTCEngineEventListenerEx mListenerEx;
    protected RTCEngine.RtcEngineEventObserver mObserver;
    /**
     * Every use in this class is guarded by a null check, so passing null at construction skips
     * these log calls. The LogCommonInfo volume updates still run in that case.
     */
    private LogReport mLogReport;
    /**
     * The main room. leaveRoom destroys it and sets this to null until joinRoom or
     * switchRoomWithToken creates another. Calls that check it do nothing on the engine side while
     * it is null.
     */
    private RTCRoom mRTCRoom;
    /**
     * Set to null by destory. Most methods then return -1 or -2, or skip the engine call.
     */
    private RTCVideo mRTCVideo;
    private AppLifecycleObserver mAppLifecycleObserver;
    private VolumeChangeManager mVolumeChangeManager;
    /**
     * The record-callback format stored by setRecordingAudioParameters. While it is null,
     * setMediaAudioProcessListener falls back to 16 kHz mono for recorded frames.
     */
    private AudioFormat mAudioFormat;
    /**
     * Set when the engine reports the camera as disconnected. mAppStateListener reads it to
     * restart capture once the app becomes active again. startVideoCapture and stopVideoCapture
     * clear it.
     */
    private boolean mCameraDisconnect = false;
    /**
     * The last view accepted by setupLocalVideo. startPreview builds a new local canvas from it
     * using the current mLocalRenderMode.
     */
    private View mLocalRenderView;
    /**
     * The last local stream id passed to enableLocalAudio, muteLocalVideo or muteLocalAudio.
     * parseOrgId takes its first "_" field as the organisation id.
     */
    private String mLocalStreamId;
    private String mStreamId;
    private long mUserid;
    /**
     * A plain HashMap keyed by the channel's room id. createChannel fills it and removeChannel and
     * clearAllChannels empty it. Engine callbacks look up the room id of each event here to decide
     * whether a channel gets that event.
     */
    private Map<String, VolcChannel> mVolcChannelMap = new HashMap<>();
    /**
     * The main room id, given at construction and replaced by switchRoomWithToken from the token's
     * roomStr claim. Stream ids, volume, snapshots and render-mode updates fall back to this room
     * when no room is given.
     */
    private String mRoomid = "";
    private String mOtherRoomId = "";
    private String mPlanId = "";
    /**
     * Fallback organisation id for synthesized stream ids, used while mLocalStreamId is empty.
     * setParams replaces it with an "InstitutionId" value.
     */
    private String mOrignId = "default";
    private long mLeaveRoomStartTime = 0;
    /**
     * Reset by each joinRoom. First-remote-frame times and mJoinRoomDelay are measured from it.
     */
    private long mJoinRoomStartTime = 0;
    private long mJoinRoomDelay = 0; //进房耗时
    private long mJoinRoomEndTime = 0;
    /**
     * Desired publish flags, both starting true. The mute calls update them even while no room
     * exists, and joinRoom publishes or unpublishes each stream according to them.
     */
    private boolean mPublishVideo = true;
    private boolean mPublishAudio = true;
    /**
     * Read only by joinRoom, so a change takes effect at the next join, not in a room already
     * joined.
     */
    private boolean mDefaultMuteAllVideoStream = false;
    private boolean mDefaultMuteAllAudioStream = false;
    /**
     * Frame rate reused by setVideoEncoderConfiguration with a bitrate preset and by
     * setPreviewResolution. The setVideoEncoderConfiguration overloads that take an fps update it.
     * The start value of 15 matches the constructor's capture config.
     */
    private int mFps = 15;
    // render mode.
    int mLocalRenderMode = 1;
    /**
     * Keyed by the numeric user id from parseUserId. The SDK's string uid is converted before any
     * put or remove.
     * Keyed by uid alone, so the main and the screen stream of one user share a single entry. The
     * last setRemoteRenderMode call for either stream wins.
     */
    Map<Long, Integer> mRemoteRenderModeMap = new HashMap<>();
    // need capture front video or back video.
    private boolean mUseFontCamera = true;
    // local mirror.
    private boolean mLocalMirror = false;
    // rtc last disconnect reason.
    private String mlostReasion = "disconnect by client";
    // start to connect rtc time.
    private long mStartConnectime = 0;
    /**
     * Written on the main thread after the engine-change listeners run. It holds
     * SystemClock.uptimeMillis, not wall-clock time.
     */
    private long lastEngineChangeNotifyTime = 0L;
    private long mRenderExternalCachedTimeMs = 0;
    /**
     * Counts RECONNECTING reports since the last successful connect. It is sent with roomReconnect
     * and reset to 0 on the next connected state.
     */
    private int mReconnectCount = 0;
    /**
     * The old state sent with the next publish-state notice. Each notice updates it afterwards, so
     * the pair reads, for example, 1 -> 3 on the first publish.
     */
    private int mPublishAudioState = PUBLISH_STATE_UNPUBLISH;
    private int mPublishVideoState = PUBLISH_STATE_UNPUBLISH;
    /**
     * Keyed by room id and user id joined with "-", for example "r1-42". Values are
     * SUBSCRIBE_VIDEO_STATE_* constants.
     */
    private Map<String, Integer> mSubscribeVideoStateMap = new HashMap<>();
    /**
     * The timestamps start at construction time, not at zero.
     * Set at construction, so the first measured interval runs from then.
     */
    private long mSubscribeVideoStateLastTime = System.currentTimeMillis();
    private Map<String, Integer> mSubscribeAudioStateMap = new HashMap<>();
    /**
     * One timestamp shared by all users, so the interval logged on the next audio start runs from
     * the last audio subscribe change of any user.
     */
    private long mSubscribeAudioStateLastTime = System.currentTimeMillis();
    /**
     * Unlike the other maps in this class, this one is concurrent, so it can be read and written
     * from several threads without extra locking.
     * Keyed by user id. isDelay 1 marks a frozen stream that is waiting for a network recovery.
     * Open and closed render-stall records keyed by user id. onLeaveRoom removes entries while
     * iterating, which a ConcurrentHashMap iterator allows without a
     * ConcurrentModificationException.
     */
    protected final ConcurrentHashMap<Long, DelayObject> delayMap = new ConcurrentHashMap<>();
    /**
     * Runnables posted here run on the Android main thread.
     * Bound to the main looper. Callbacks posted through it run on the UI thread, after the SDK
     * callback that posted them has returned.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single report object reused by onRoomStats. Both listeners receive the same instance,
     * refilled before each call.
     */
    private RTCEngine.ReportRtcStats mStatsReport = new RTCEngine.ReportRtcStats();
    /**
     * Receives captured and remote-user audio frames. The frame callbacks copy it into a local
     * first, so a concurrent reset to null between the check and the call does not matter.
     */
    private RTCEngine.IRTCMediaAudioProcess mediaAudioProcessListener = null;
    private RTCEngine.IRTCAudioObserver mediaAudioObserver = null;
    /**
     * Maps the engine's string uid to the extraInfo JSON from onUserJoined. parseAccountId and
     * parseLiveId read it, and onUserLeave removes the entry.
     */
    private final Map<String, String> mUserInfoMap = new HashMap<>();
    /**
     * Stored by setRole even before a join. onRoomStateChanged applies a broadcaster role once the
     * join succeeds.
     */
    private RTCEngine.RTCRole mCurrentRole = RTCEngine.RTCRole.RTCRoleAudience;
    /**
     * Becomes true only when onRoomStateChanged reports a successful join. It is cleared at the
     * start of joinRoom and in leaveRoom, and setRole defers the visibility change while it is
     * false.
     */
    private boolean isJoinedRoom = false;
    /**
     * Key is roomId + "_" + uid + "_0" for the main stream or "_1" for the screen stream, for
     * example "r1_42_0". The value is the stream id, stored by storeStreamId.
     */
    private Map<String, String> mUid2StreamIdMap = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> mStreamId2UidMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Maps a stream id to 0 (main) or 1 (screen). isMainStream consults it before falling back on
     * counting "_" fields.
     */
    private Map<String, Integer> mStreamId2TypeMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * The connection state starts as disconnected (1) until a later state change.
     * Holds one of the CONNECTION_STATE_* values above.
     * Returned as-is by getConnectionState; starts at 1.
     */
    private int mCurrentConnectionState = CONNECTION_STATE_DISCONNECTED;
    /**
     * Restarts camera capture only when the app becomes active after the engine reported a camera
     * disconnect.
     */
    private AppLifecycleObserver.AppStateListener mAppStateListener = new AppLifecycleObserver.AppStateListener() {
        @Override
        public void onAppStateChanged(boolean isActive) {
            // The flag is cleared before capture restarts, so each camera disconnect triggers at
            // most one restart, when the app becomes active.
            if (isActive && mCameraDisconnect) {
                Logger.i("VolcEngine restart video capture when app state active");
                mCameraDisconnect = false;
                startVideoCapture();
            }
        }
    };

    /**
     * One callback object serves both local and remote snapshots. taskId and error_code are not
     * forwarded; receivers get the bitmap and a stream id derived from the stream index.
     */
    private ISnapshotResultCallback mSnapshotResultCallback = new ISnapshotResultCallback() {
        public void onTakeLocalSnapshotResult(long taskId, StreamIndex index, Bitmap bitmap, int error_code) {
            long uid = mUserid;
            // The main index selects the main stream id and any other index the screen stream id,
            // both for the local user in the main room.
            String streamId = getStreamId(uid, index == StreamIndex.STREAM_INDEX_MAIN);
            if (mObserver != null) {
                mObserver.onTakeLocalViewSnapshot(bitmap);
                Logger.i("VolcEngine mObserver.onTakeLocalViewSnapshot streamId = " + streamId + ", bitmap = " + bitmap + ", uid:" + uid);
            }
            if (mListenerEx != null) {
                mListenerEx.onTakeLocalViewSnapshot(bitmap, streamId);
                Logger.i("VolcEngine mListenerEx.onTakeLocalViewSnapshot streamId = " + streamId + ", bitmap = " + bitmap + ", uid:" + uid);
            }
        }

        public void onTakeRemoteSnapshotResult(long taskId, RemoteStreamKey key, Bitmap bitmap, int error_code) {
            // A non-numeric engine uid becomes -1 here, and that value is then used for the
            // stream-id lookup and passed to listeners.
            long uid = parseUserId(key.getUserId());
            String streamId = getStreamId(uid, key.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
            if (mObserver != null) {
                mObserver.onTakeRemoteViewSnapshot(uid, bitmap);
                Logger.i("VolcEngine mObserver.onTakeRemoteViewSnapshot uid = " + key.getUserId() + ", streamId = " + streamId + ", bitmap = " + bitmap);
            }
            if (mListenerEx != null) {
                mListenerEx.onTakeRemoteViewSnapshot(uid, bitmap, streamId);
                Logger.i("VolcEngine mListenerEx.onTakeRemoteViewSnapshot uid = " + key.getUserId() + ", streamId = " + streamId + ", bitmap = " + bitmap);
            }
        }

    };

    /**
     * A scaled copy of the latest onSysStats report. onRoomStats reads it for logging, and
     * getSysStats returns it.
     */
    public static class SysInfo {
        public int cpuAppUsage = 0;
        public int cpuTotalUsage = 0;
        public int memoryUsage = 0;
        public double memoryRatio = 0;
        public double totalMemoryRatio = 0;
    }

    /**
     * Updated in place, so the object returned by getSysStats shows later updates without another
     * call.
     */
    private final SysInfo mSysStats = new SysInfo();

    /**
     * One open or closed video-stall record for a remote user in delayMap. isDelay is 1 while a
     * freeze awaits recovery, startTime is refreshed on each freeze, and roomId is the main room
     * at the time of the first freeze.
     */
    static class DelayObject {
        public int isDelay = 0;
        public boolean isMuted;
        public long startTime;
        public String roomId;
        public long uid;

    }

    final IRTCVideoEventHandler mRTCVideoEventHandler = new IRTCVideoEventHandler() {
        // Converts the engine's system stats into mSysStats. Usage fractions are multiplied by 100
        // and truncated (0.375 becomes 37), memory usage is multiplied by 1024, and both memory
        // ratios are divided by 100.0 (45.0 becomes 0.45). A null report leaves the previous
        // values in place.
        @Override
        public void onSysStats(SysStats stats) {
            if (stats == null){
                return;
            }
            mSysStats.cpuAppUsage = (int) (stats.cpu_app_usage * 100);
            mSysStats.cpuTotalUsage = (int) (stats.cpu_total_usage * 100);
            mSysStats.memoryUsage = (int) (stats.memory_usage * 1024);
            mSysStats.memoryRatio = stats.memory_ratio / 100.0;
            mSysStats.totalMemoryRatio = stats.total_memory_ratio / 100.0;
        }

        // Forwarded only to the channel registered for the event's room. The main room's listeners
        // receive no size-change call from here.
        @Override
        public void onRemoteVideoSizeChanged(RemoteStreamKey key, VideoFrameInfo info) {
            super.onRemoteVideoSizeChanged(key,info);
            VolcChannel channelInfo = mVolcChannelMap.get(key.getRoomId());
            if (channelInfo != null) {
                channelInfo.onVideoSizeChanged(parseUserId(key.getUserId()),info.getWidth(), info.getHeight(), info.rotation.value(), key.getStreamIndex());
            }
        }

        // The listener work is posted to the main looper. A frame from a room with a registered
        // channel goes to that channel. A main-room frame with no channel is logged as an
        // important event with the time since the last joinRoom; for example, a join at T and a
        // first frame at T+850 ms log 850.
        @Override
        public void onFirstRemoteVideoFrameDecoded(RemoteStreamKey remoteStreamKey, VideoFrameInfo videoFrameInfo) {
            Logger.i("VolcEngine mRTCRoomEventHandler.onFirstRemoteVideoFrameDecoded  roomId:" + remoteStreamKey.getRoomId() + ", uid:" + remoteStreamKey.getUserId() + ", streamIndex:" + remoteStreamKey.getStreamIndex());
            mHandler.post(() -> {
                if (mListener != null) {
                    mListener.remotefirstVideoRecvWithUid(parseUserId(remoteStreamKey.getUserId()));
                    Logger.i("VolcEngine call mListener.remotefirstVideoRecvWithUid uid:"  + remoteStreamKey.getUserId());
                }
                if (mListenerEx != null) {
                    long uid =parseUserId(remoteStreamKey.getUserId());
                    mListenerEx.remotefirstVideoRecvWithUid(uid,getStreamId(uid , remoteStreamKey.getRoomId(), remoteStreamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN));
                    Logger.i("VolcEngine call mListenerEx.remotefirstVideoRecvWithUid uid:"  + remoteStreamKey.getUserId());
                }
                Logger.i("VolcEngine call mListenerEx.remotefirstVideoRecvWithUid mVolcChannelMap:" + mVolcChannelMap);

                VolcChannel channelInfo = mVolcChannelMap.get(remoteStreamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.remotefirstVideoRecvWithUid(remoteStreamKey.getRoomId(), parseUserId(remoteStreamKey.getUserId()), remoteStreamKey.getStreamIndex());
                }else {
                    // Frames from rooms that are neither registered channels nor the main room are
                    // only passed to the listeners, with no log entry.
                    if (Objects.equals(remoteStreamKey.getRoomId(), VolcEngine.this.mRoomid)) {
                        if (mLogReport != null) {
                            long userid = parseUserId(remoteStreamKey.getUserId());
                            mLogReport.addImportantEvents("2","1",null,userid);
                            // Measured on the wall clock from mJoinRoomStartTime and cast to int,
                            // so it counts from the latest joinRoom, including one made by
                            // switchRoomWithToken.
                            int time = (int)(System.currentTimeMillis() - VolcEngine.this.mJoinRoomStartTime);
                            mLogReport.LogStaticRemoteVideoIn(userid,time);
                        }
                    }
                }
            });

        }

        // Mirrors onFirstRemoteVideoFrameDecoded for audio. Listener calls are posted to the main
        // looper, channel rooms get their own callback, and main-room events are logged with the
        // time since the last joinRoom.
        @Override
        public void onFirstRemoteAudioFrame(RemoteStreamKey remoteStreamKey) {
            Logger.i("VolcEngine mRTCRoomEventHandler.onFirstRemoteAudioFrame  roomId:" +
                    remoteStreamKey.getRoomId() + ", uid:" + remoteStreamKey.getUserId());

            mHandler.post(() -> {
                if (mListener != null) {
                    mListener.remotefirstAudioRecvWithUid(parseUserId(remoteStreamKey.getUserId()));
                    Logger.i("VolcEngine call mListener.remotefirstAudioRecvWithUid uid:"  + remoteStreamKey.getUserId());
                }
                if (mListenerEx != null) {
                    long uid = parseUserId(remoteStreamKey.getUserId());
                    String streamId = getStreamId(uid , remoteStreamKey.getRoomId(), remoteStreamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.remotefirstAudioRecvWithUid(parseUserId(remoteStreamKey.getUserId()), streamId);
                    Logger.i("VolcEngine call mListenerEx.remotefirstAudioRecvWithUid uid:"  + remoteStreamKey.getUserId());
                }

                VolcChannel channelInfo = mVolcChannelMap.get(remoteStreamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.remotefirstAudioRecvWithUid(remoteStreamKey.getRoomId(), parseUserId(remoteStreamKey.getUserId()), remoteStreamKey.getStreamIndex());
                }else {
                    if (Objects.equals(remoteStreamKey.getRoomId(), VolcEngine.this.mRoomid)) {
                        if (mLogReport != null) {
                            long userid = parseUserId(remoteStreamKey.getUserId());
                            mLogReport.addImportantEvents("2","2",null,userid);
                            int time = (int)(System.currentTimeMillis() - VolcEngine.this.mJoinRoomStartTime);
                            mLogReport.LogStaticRemoteAudioIn(userid,time);

                        }
                    }
                }
            });
        }

        // Maps selected engine error codes to SDK errors. -1010 and -1000 become an invalid-token
        // error, -1009 an expired token, -1002 a publish failure, and -1005 an engine-create error
        // sent only to mObserver. Other codes are only logged.
        @Override
        public void onError(int err) {
            Logger.i("VolcEngine mRTCRoomEventHandler.onError  err:" + err);
            switch (err) {
                case -1010:
                case -1000:
                    if (mListener != null) {
                        mListener.didOccurError(RTCEngine.RTCEngineErrorCode.RTCEngineErrorCodeInvalidToken);
                    }
                    Logger.i("VolcEngine call mListener.didOccurError  err:" + RTCEngine.RTCEngineErrorCode.RTCEngineErrorCodeInvalidToken);

                    if (mListenerEx != null) {
                        mListenerEx.didOccurError(RTCEngine.RTCEngineErrorCode.RTCEngineErrorCodeInvalidToken);
                    }
                    Logger.i("VolcEngine call mListenerEx.didOccurError  err:" + RTCEngine.RTCEngineErrorCode.RTCEngineErrorCodeInvalidToken);

                    break;
                case -1009:
                    if (mListener != null) {
                        mListener.didOccurError(RTCEngine.RTCEngineErrorCode.RTCEngineErrorCodeTokenExpired);
                        Logger.i("VolcEngine call mListener.didOccurError  err:" + RTCEngine.RTCEngineErrorCode.RTCEngineErrorCodeTokenExpired);
                    }
                    if (mListenerEx != null) {
                        mListenerEx.didOccurError(RTCEngine.RTCEngineErrorCode.RTCEngineErrorCodeTokenExpired);
                        Logger.i("VolcEngine call mListenerEx.didOccurError  err:" + RTCEngine.RTCEngineErrorCode.RTCEngineErrorCodeTokenExpired);
                    }
                    break;
                case -1005: {
                    if (mObserver != null) {
                        mObserver.onEngineCreateError(getEngineType(), "app id is null");
                    }
                    break;
                }
                case -1002: {
                    if (mListener != null) {
                        mListener.didOccurError(RTCEngine.RTCEngineErrorCode.RTC_ERR_PUBLISH_FAILED);
                        Logger.i("VolcEngine call mListener.didOccurError  err:" + RTCEngine.RTCEngineErrorCode.RTC_ERR_PUBLISH_FAILED);
                    }
                    if (mListenerEx != null) {
                        mListenerEx.didOccurError(RTCEngine.RTCEngineErrorCode.RTC_ERR_PUBLISH_FAILED);
                        Logger.i("VolcEngine call mListenerEx.didOccurError  err:" + RTCEngine.RTCEngineErrorCode.RTC_ERR_PUBLISH_FAILED);
                    }

                    break;
                }
            }
        }

        // Translates each engine connection state into one listener state. Listener calls are
        // posted to the main looper, while logging and mCurrentConnectionState are updated at
        // once, so getConnectionState can return a new state before the listeners have seen it.
        // Each registered channel then receives the raw engine state and reason.
        @Override
        public void onConnectionStateChanged(int connectionState, int reason) {
            Logger.i("VolcEngine callback onConnectionStateChanged state: " + connectionState + ", reason:" + reason);
            // Disconnected is reported to the log together with mlostReasion, whose value no code
            // here changes from its initial "disconnect by client".
            if (connectionState == ConnectionState.CONNECTION_STATE_DISCONNECTED.getValue()) {
                mHandler.post(() -> {
                    if (mListener != null) {
                        mListener.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeDisconnected, RtcConnectReason.getReason(CONNECT_STATE_DISCONNECTED));
                        Logger.i("VolcEngine mListener.connectionChangedToState state: RTCConnectionStateTypeDisconnected, reason:" + RtcConnectReason.getReason(CONNECT_STATE_DISCONNECTED));
                    }
                    if (mListenerEx != null) {
                        mListenerEx.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeDisconnected, RtcConnectReason.getReason(CONNECT_STATE_DISCONNECTED));
                        Logger.i("VolcEngine mListenerEx.connectionChangedToState state: RTCConnectionStateTypeDisconnected, reason:" + RtcConnectReason.getReason(CONNECT_STATE_DISCONNECTED));
                    }
                });
                if (mLogReport != null) {
                    mLogReport.addImportantEvents("1", "4", "interrupted", -1L);
                    mLogReport.roomDisconnect(mRoomid,mUserid, LOGErrorCode.LOG_Disconnected.value,mlostReasion);
                }
                // Set after the posted listener work is queued, but before that work runs on the
                // main thread.
                mCurrentConnectionState = CONNECTION_STATE_DISCONNECTED;
            }
            else if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTING.getValue()) {
                mHandler.post(() -> {
                    if (mListener != null) {
                        mListener.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeConnecting, RtcConnectReason.getReason(CONNECT_STATE_CONNECTING));
                        Logger.i("VolcEngine mListener.connectionChangedToState state: RTCConnectionStateTypeConnecting, reason:" + RtcConnectReason.getReason(CONNECT_STATE_CONNECTING));
                    }
                    if (mListenerEx != null) {
                        mListenerEx.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeConnecting, RtcConnectReason.getReason(CONNECT_STATE_CONNECTING));
                        Logger.i("VolcEngine mListenerEx.connectionChangedToState state: RTCConnectionStateTypeConnecting, reason:" + RtcConnectReason.getReason(CONNECT_STATE_CONNECTING));
                    }
                });
                // This is the start of the interval that roomReconnect reports on the next
                // connect. A drop from connected to reconnecting starts it as well.
                mStartConnectime = System.currentTimeMillis();
                if (mLogReport != null) {
                    mLogReport.addImportantEvents("1", "2", "connecting", -1L);
                }
                mCurrentConnectionState = CONNECTION_STATE_CONNECTING;
            }
            else if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED.getValue() || connectionState == ConnectionState.CONNECTION_STATE_RECONNECTED.getValue()) {
                mHandler.post(() -> {
                    if (mListener != null) {
                        mListener.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeConnected, RtcConnectReason.getReason(CONNECT_STATE_CONNECTED));
                        Logger.i("VolcEngine mListener.connectionChangedToState state: RTCConnectionStateTypeConnected, reason:" + RtcConnectReason.getReason(CONNECT_STATE_CONNECTED));
                    }
                    if (mListenerEx != null) {
                        mListenerEx.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeConnected, RtcConnectReason.getReason(CONNECT_STATE_CONNECTED));
                        Logger.i("VolcEngine mListenerEx.connectionChangedToState state: RTCConnectionStateTypeConnected, reason:" + RtcConnectReason.getReason(CONNECT_STATE_CONNECTED));
                    }
                });
                // The reconnect interval runs from mStartConnectime to now. For example,
                // connecting at T and connected at T+2300 ms with two reconnecting reports logs
                // that span with count 2.
                if (mLogReport != null) {
                    mLogReport.addImportantEvents("1", "3", "success", -1L);
                    mLogReport.roomReconnect(mRoomid,mUserid, LOGErrorCode.LOG_Success.value, mStartConnectime, System.currentTimeMillis(),mReconnectCount);
                }
                // Cleared only after the report, so the count logged covers every reconnecting
                // report since the previous connect.
                mReconnectCount = 0;
                mCurrentConnectionState = CONNECTION_STATE_CONNECTED;
            }
            else if (connectionState == ConnectionState.CONNECTION_STATE_RECONNECTING.getValue()) {
                // Posted to the main looper like the other states, so listeners see the states in
                // the order the engine reported them.
                mHandler.post(() -> {
                    if (mListener != null) {
                        mListener.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeReconnecting, RtcConnectReason.getReason(CONNECT_STATE_CONNECTING));
                        Logger.i("VolcEngine mListener.connectionChangedToState state: RTCConnectionStateTypeReconnecting, reason:" + RtcConnectReason.getReason(CONNECT_STATE_CONNECTING));
                    }
                    if (mListenerEx != null) {
                        mListenerEx.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeReconnecting, RtcConnectReason.getReason(CONNECT_STATE_CONNECTING));
                        Logger.i("VolcEngine mListenerEx.connectionChangedToState state: RTCConnectionStateTypeReconnecting, reason:" + RtcConnectReason.getReason(CONNECT_STATE_CONNECTING));
                    }
                });
                // The interval start is taken only on a drop from connected. Further reconnecting
                // reports keep the first start time, so the logged span covers the whole outage.
                if (mCurrentConnectionState == CONNECTION_STATE_CONNECTED) {
                    mStartConnectime = System.currentTimeMillis();
                }
                // Incremented once for each RECONNECTING report, including repeats during one
                // outage.
                mReconnectCount += 1;
                mCurrentConnectionState = CONNECTION_STATE_RECONNECTING;
            }
            else if (connectionState == ConnectionState.CONNECTION_STATE_FAILED.getValue() || connectionState == ConnectionState.CONNECTION_STATE_LOST.getValue()) {
                mHandler.post(() -> {
                    if (mListener != null) {
                        mListener.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeFailed, RtcConnectReason.getReason(CONNECT_STATE_FAILED));
                        Logger.i("VolcEngine mListener.connectionChangedToState state: RTCConnectionStateTypeFailed, reason:" + RtcConnectReason.getReason(CONNECT_STATE_FAILED));
                    }
                    if (mListenerEx != null) {
                        mListenerEx.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeFailed, RtcConnectReason.getReason(CONNECT_STATE_FAILED));
                        Logger.i("VolcEngine mListenerEx.connectionChangedToState state: RTCConnectionStateTypeFailed, reason:" + RtcConnectReason.getReason(CONNECT_STATE_FAILED));
                    }
                });
                if (mLogReport != null) {
                    mLogReport.addImportantEvents("1", "5", "", -1L);
                }
                mCurrentConnectionState = CONNECTION_STATE_FAILED;
            }

            // Iterates over a copy of the keys, so a channel that calls removeChannel from within
            // its callback does not disturb the loop.
            List<String> keys = new ArrayList<String>();
            keys.addAll(mVolcChannelMap.keySet());
            for (String channelId : keys) {
                VolcChannel channel = mVolcChannelMap.get(channelId);
                if (channel != null) {
                    channel.onConnectionStateChanged(connectionState, reason);
                }
            }
        }

        // Reports the local speaker's linear volume for each non-null entry, always under the
        // local user id and the main stream id of the main room. mListenerEx receives both the
        // room-scoped and the plain overload. An empty or null array returns before any logging.
        @Override
        public void onLocalAudioPropertiesReport(LocalAudioPropertiesInfo[] audioPropertiesInfos) {
            if (audioPropertiesInfos == null) {
                return;
            }

            if (audioPropertiesInfos.length == 0) {
                return;
            }
            // Computed once before the loop, which may synthesize and store the local main stream
            // id on first use.
            String streamId = getStreamId(mUserid , true);

            Logger.i("VolcEngine callback onLocalAudioPropertiesReport room: " + VolcEngine.this.mRoomid);
            for (LocalAudioPropertiesInfo info : audioPropertiesInfos) {
                if (info == null) {
                    continue;
                }
                if(mObserver != null) {
                    mObserver.reportAudioVolumeOfSpeaker(mRoomid, mUserid, info.audioPropertiesInfo.linearVolume);
                    Logger.i("VolcEngine callback Observer.reportAudioVolumeOfSpeaker mUserid: " + mUserid + ", volume: " + info.audioPropertiesInfo.linearVolume);
                }
                if (mListener != null) {
                    mListener.reportAudioVolumeOfSpeaker(mUserid, info.audioPropertiesInfo.linearVolume);
                    Logger.i("VolcEngine callback mListener.reportAudioVolumeOfSpeaker mUserid: " + mUserid + ", volume: " + info.audioPropertiesInfo.linearVolume);
                }
                if (mListenerEx != null) {
                    mListenerEx.reportAudioVolumeOfSpeaker(mRoomid, mUserid, streamId, info.audioPropertiesInfo.linearVolume);
                    mListenerEx.reportAudioVolumeOfSpeaker(mUserid,streamId, info.audioPropertiesInfo.linearVolume);

                    Logger.i("VolcEngine callback mListenerEx.reportAudioVolumeOfSpeaker mUserid: " + mUserid + ", volume: " + info.audioPropertiesInfo.linearVolume + ", streamId:" + streamId);
                }
                if (mLogReport != null) {
                    mLogReport.LogStaticUserAudioVolume(mUserid, info.audioPropertiesInfo.linearVolume);
                }
                // Runs even when mLogReport is null, since the LogCommonInfo singleton is used
                // directly.
                LogCommonInfo.getInstance().updateVolume(String.valueOf(mUserid), info.audioPropertiesInfo.linearVolume);
            }
        }

        // Reports each non-null remote entry's linear volume. Unlike the local report, the stream
        // id is looked up in the entry's own room and stream index. totalRemoteVolume is only
        // logged.
        @Override
        public void onRemoteAudioPropertiesReport(RemoteAudioPropertiesInfo[] audioPropertiesInfos, int totalRemoteVolume) {
            if (audioPropertiesInfos == null) {
                return;
            }

            if (audioPropertiesInfos.length == 0) {
                return;
            }
            Logger.i("VolcEngine callback onRemoteAudioPropertiesReport room: " + mRoomid + ", totalRemoteVolume: " + totalRemoteVolume);
            for (RemoteAudioPropertiesInfo info : audioPropertiesInfos) {
                if (info == null) {
                    continue;
                }
                // Uses the entry's room and stream index, so a screen-share entry resolves to the
                // screen stream id of that room.
                String streamId = getStreamId(parseUserId(info.streamKey.getUserId()), info.streamKey.getRoomId(), info.streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                if(mObserver != null) {
                    mObserver.reportAudioVolumeOfSpeaker(info.streamKey.getRoomId(), parseUserId(info.streamKey.getUserId()), info.audioPropertiesInfo.linearVolume);
                    Logger.i("VolcEngine callback Observer.reportAudioVolumeOfSpeaker mUserid: " + info.streamKey.getUserId()  + ", volume: " + info.audioPropertiesInfo.linearVolume);
                }
                if (mListener != null) {
                    mListener.reportAudioVolumeOfSpeaker(parseUserId(info.streamKey.getUserId()), info.audioPropertiesInfo.linearVolume);
                    Logger.i("VolcEngine callback mListener.reportAudioVolumeOfSpeaker mUserid: " + info.streamKey.getUserId() + ", volume: " + info.audioPropertiesInfo.linearVolume);
                }
                if (mListenerEx != null) {
                    mListenerEx.reportAudioVolumeOfSpeaker(info.streamKey.getRoomId(),parseUserId(info.streamKey.getUserId()), streamId, info.audioPropertiesInfo.linearVolume);
                    mListenerEx.reportAudioVolumeOfSpeaker(parseUserId(info.streamKey.getUserId()),streamId, info.audioPropertiesInfo.linearVolume);

                    Logger.i("VolcEngine callback mListenerEx.reportAudioVolumeOfSpeaker mUserid: " + info.streamKey.getUserId() + ", volume: " + info.audioPropertiesInfo.linearVolume);
                }
                if (mLogReport != null) {
                    mLogReport.LogStaticUserAudioVolume(parseUserId(info.streamKey.getUserId()), info.audioPropertiesInfo.linearVolume);
                }
                LogCommonInfo.getInstance().updateVolume(info.streamKey.getUserId(), info.audioPropertiesInfo.linearVolume);
            }
        }

        // Maps the engine's remote video state to listener states. FROZEN opens a stall record, a
        // decoding state with the network-recovery reason closes them, and STARTING and STOPPED
        // also drive the subscribe-state notices. Stream ids for mListenerEx come from the main
        // room, whatever room the key names.
        @Override
        public void onRemoteVideoStateChanged(RemoteStreamKey streamKey, RemoteVideoState remoteState, RemoteVideoStateChangeReason reason) {
            long uid = parseUserId(streamKey.getUserId());
            Logger.i("VolcEngine callback onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", state: " + remoteState);
            if (remoteState == RemoteVideoState.REMOTE_VIDEO_STATE_DECODING) {
                if (mListener != null) {
                    mListener.onRemoteVideoStateChanged(uid, VIDEO_STATE_CONNECTED);
                    Logger.i("VolcEngine callback Listener.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", transfer -> state: " + VIDEO_STATE_CONNECTED);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onRemoteVideoStateChanged(uid, VIDEO_STATE_CONNECTED,streamId);
                    Logger.i("VolcEngine callback mListenerEx.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + VIDEO_STATE_CONNECTED + ", streamId:" + streamId);
                }
                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onRemoteVideoStateChanged(parseUserId(streamKey.getUserId()), VIDEO_STATE_CONNECTED, streamKey.getStreamIndex());
                }
                //如果是网络不佳的恢复时
                if (reason == RemoteVideoStateChangeReason.REMOTE_VIDEO_STATE_CHANGE_REASON_NETWORK_RECOVERY) {
                    // On a network recovery, every entry of the main room whose freeze is still
                    // open gets an END notice, and all main-room entries are then removed,
                    // whichever user recovered. For example, users 7 and 9 both frozen in r1 and a
                    // recovery for user 7 end both records.
                    Iterator<Map.Entry<Long,DelayObject>> iterator = VolcEngine.this.delayMap.entrySet().iterator();
                    while (iterator.hasNext()){
                        DelayObject delayObject = iterator.next().getValue();
                        if (delayObject.isDelay == 1) {
                            if (TextUtils.equals(delayObject.roomId,mRoomid)) {
                                long time = System.currentTimeMillis();
                                if(mObserver != null) {
                                    mObserver.onVideoBufferingStateChanged(delayObject.uid, VIDEO_BUFFERING_STATE_END, time);
                                    Logger.i("VolcEngine callback mBuffer.onVideoBufferingStateChanged room: " + mRoomid + ", uid: " + delayObject.uid + ", transfer -> state: " + VIDEO_BUFFERING_STATE_END);
                                }
                                if (mListenerEx != null) {
                                    // The stream index comes from the recovering stream's key, not
                                    // from the stall record, so each ended record is named with
                                    // that index.
                                    String streamId = getStreamId(delayObject.uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                                    mListenerEx.onVideoBufferingStateChanged(delayObject.uid, VIDEO_BUFFERING_STATE_END, time, streamId);
                                    Logger.i("VolcEngine callback mListenerEx.onVideoBufferingStateChanged room: " + mRoomid + ", uid: " + delayObject.uid + ", transfer -> state: " + VIDEO_BUFFERING_STATE_END+ ", streamId:" + streamId);
                                }
                                if (channelInfo != null) {
                                    channelInfo.onVideoBufferingStateChanged(delayObject.uid, VIDEO_BUFFERING_STATE_END, time, streamKey.getStreamIndex());
                                }
                            }
                        }
                        // Removal does not depend on isDelay, so closed and open main-room entries
                        // alike are cleared. Entries of other rooms stay.
                        if (TextUtils.equals(delayObject.roomId,mRoomid)) {
                            iterator.remove();
                        }
                    }
                }
            }
            else if (remoteState == RemoteVideoState.REMOTE_VIDEO_STATE_FAILED) {
                if (mListener != null) {
                    mListener.onRemoteVideoStateChanged(uid, VIDEO_STATE_FAILED);
                    Logger.i("VolcEngine callback Listener.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + VIDEO_STATE_FAILED);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onRemoteVideoStateChanged(uid, VIDEO_STATE_FAILED,streamId);
                    Logger.i("VolcEngine callback mListenerEx.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + VIDEO_STATE_FAILED + ", streamId:" + streamId);
                }
                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onRemoteVideoStateChanged(parseUserId(streamKey.getUserId()), VIDEO_STATE_FAILED, streamKey.getStreamIndex());
                }
            }
            else if (remoteState == RemoteVideoState.REMOTE_VIDEO_STATE_STARTING) {
                if (mListener != null) {
                    mListener.onRemoteVideoStateChanged(uid, VIDEO_STATE_STARTING);
                    Logger.i("VolcEngine callback Listener.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + VIDEO_STATE_STARTING);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onRemoteVideoStateChanged(uid, VIDEO_STATE_STARTING, streamId);
                    Logger.i("VolcEngine callback mListenerEx.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + VIDEO_STATE_STARTING + ", streamId:" + streamId);
                }
                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onRemoteVideoStateChanged(parseUserId(streamKey.getUserId()), VIDEO_STATE_STARTING, streamKey.getStreamIndex());
                }

                // The old state defaults to NO_SUBSCRIBE when the pair has no saved state, so a
                // first start reports 1 -> 3.
                int state = getSubscribeVideoState(streamKey.getRoomId(), streamKey.getUserId());
                if (mObserver != null) {
                    mObserver.onSubscribeVideoStateChanged((int) uid, state, SUBSCRIBE_VIDEO_STATE_ALREADY_SUBSCRIBE);
                    Logger.i("VolcEngine callback mObserver.onSubscribeVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + SUBSCRIBE_VIDEO_STATE_ALREADY_SUBSCRIBE);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onSubscribeVideoStateChanged((int) uid, state, SUBSCRIBE_VIDEO_STATE_ALREADY_SUBSCRIBE, streamId);
                    Logger.i("VolcEngine callback mListenerEx.onSubscribeVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + SUBSCRIBE_VIDEO_STATE_ALREADY_SUBSCRIBE + ", streamId:" + streamId);
                }
                if (channelInfo != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    channelInfo.onSubscribeVideoStateChanged((int) parseUserId(streamKey.getUserId()), state, SUBSCRIBE_VIDEO_STATE_ALREADY_SUBSCRIBE, streamId);
                }
                // The time is logged only when the previous state was already ALREADY_SUBSCRIBE,
                // that is on a repeated start. It is the span since the last video subscribe
                // change of any user, cast to int.
                if (state == SUBSCRIBE_VIDEO_STATE_ALREADY_SUBSCRIBE && mLogReport != null) {
                    mLogReport.LogStaticRemoteVideoIn(uid,(int)(System.currentTimeMillis() - mSubscribeVideoStateLastTime));
                }
                // Saved and stamped after the notices, so the listeners above receive the old
                // state, not the new one.
                saveSubscribeVideoState(streamKey.getRoomId(), streamKey.getUserId(), SUBSCRIBE_VIDEO_STATE_ALREADY_SUBSCRIBE);
                mSubscribeVideoStateLastTime = System.currentTimeMillis();
            }
            else if (remoteState == RemoteVideoState.REMOTE_VIDEO_STATE_FROZEN) {
                if (mListener != null) {
                    mListener.onRemoteVideoStateChanged(uid, VIDEO_STATE_FROZEN);
                    Logger.i("VolcEngine callback Listener.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + VIDEO_STATE_FROZEN);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onRemoteVideoStateChanged(uid, VIDEO_STATE_FROZEN,streamId);
                    Logger.i("VolcEngine callback mListenerEx.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + VIDEO_STATE_FROZEN+ ", streamId:" + streamId);
                }
                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onRemoteVideoStateChanged(parseUserId(streamKey.getUserId()), VIDEO_STATE_FROZEN, streamKey.getStreamIndex());
                }
                // A repeated freeze of a user with an open record only refreshes startTime and
                // keeps the record's original room id.
                DelayObject delayObject = delayMap.get(uid);
                if (delayObject == null) {
                    delayObject = new DelayObject();
                    delayObject.isDelay = 1;
                    delayObject.uid = uid;
                    delayObject.roomId = mRoomid;
                    delayObject.startTime = System.currentTimeMillis();
                    delayMap.put(uid, delayObject);
                } else {
                    delayObject.startTime = System.currentTimeMillis();
                }
                if(mObserver != null) {
                    mObserver.onVideoBufferingStateChanged(uid, VIDEO_BUFFERING_STATE_START, System.currentTimeMillis());
                    Logger.i("VolcEngine callback mBuffer.onVideoBufferingStateChanged room: " + mRoomid + ", uid: " + uid + ", transfer -> state: " + VIDEO_BUFFERING_STATE_START);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onVideoBufferingStateChanged(uid, VIDEO_BUFFERING_STATE_START, System.currentTimeMillis(), streamId);
                    Logger.i("VolcEngine callback mListenerEx.onVideoBufferingStateChanged room: " + mRoomid + ", uid: " + uid + ", transfer -> state: " + VIDEO_BUFFERING_STATE_START+ ", streamId:" + streamId);
                }
                if (channelInfo != null) {
                    channelInfo.onVideoBufferingStateChanged(uid, VIDEO_BUFFERING_STATE_START, System.currentTimeMillis(), streamKey.getStreamIndex());
                }
            }
            else if (remoteState == RemoteVideoState.REMOTE_VIDEO_STATE_STOPPED) {
                // Reports the change to NO_SUBSCRIBE from the saved state and saves it. No stall
                // record is touched here.
                int state = getSubscribeVideoState(streamKey.getRoomId(), streamKey.getUserId());
                if (mObserver != null) {
                    mObserver.onSubscribeVideoStateChanged((int) uid, state, SUBSCRIBE_VIDEO_STATE_NO_SUBSCRIBE);
                    Logger.i("VolcEngine callback mObserver.onSubscribeVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + SUBSCRIBE_VIDEO_STATE_NO_SUBSCRIBE);
                }
                if (mListenerEx != null) {

                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onSubscribeVideoStateChanged((int) uid, state, SUBSCRIBE_VIDEO_STATE_NO_SUBSCRIBE, streamId);
                    Logger.i("VolcEngine callback mListenerEx.onSubscribeVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + SUBSCRIBE_VIDEO_STATE_NO_SUBSCRIBE + ", streamId:" + streamId);
                }
                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    channelInfo.onSubscribeVideoStateChanged((int) parseUserId(streamKey.getUserId()), state, SUBSCRIBE_VIDEO_STATE_NO_SUBSCRIBE, streamId);
                }
                saveSubscribeVideoState(streamKey.getRoomId(), streamKey.getUserId(), SUBSCRIBE_VIDEO_STATE_NO_SUBSCRIBE);
                mSubscribeVideoStateLastTime = System.currentTimeMillis();
            }
        }

        // Returns the saved state for the room and user, or NO_SUBSCRIBE when none has been saved.
        private int getSubscribeVideoState(String roomId, String userId) {
            String key = roomId + "-" + userId;
            Integer state = mSubscribeVideoStateMap.get(key);
            if (state != null) {
                return state;
            }
            return SUBSCRIBE_VIDEO_STATE_NO_SUBSCRIBE;
        }

        private void saveSubscribeVideoState(String roomId, String userId, int state) {
            String key = roomId + "-" + userId;
            mSubscribeVideoStateMap.put(key, state);
        }

        // Audio counterpart of the video subscribe tracking. STARTING reports a change to
        // ALREADY_SUBSCRIBE and always logs the time since the last audio subscribe change, and
        // STOPPED reports a change to NO_SUBSCRIBE. Other audio states are only logged.
        @Override
        public void onRemoteAudioStateChanged(RemoteStreamKey streamKey, RemoteAudioState remoteState, RemoteAudioStateChangeReason reason) {
            long uid = parseUserId(streamKey.getUserId());
            Logger.i("VolcEngine callback onRemoteAudioStateChanged room: " + mRoomid + ", uid: " + uid + ", state: " + remoteState);
            if (remoteState == RemoteAudioState.REMOTE_AUDIO_STATE_STARTING) {
                // Read before saving, so the notices carry the previous state; a user never seen
                // reads as NO_SUBSCRIBE.
                int state = getSubscribeAudioState(streamKey.getRoomId(), streamKey.getUserId());
                if (mObserver != null) {
                    mObserver.onSubscribeAudioStateChanged((int) uid, state, SUBSCRIBE_AUDIO_STATE_ALREADY_SUBSCRIBE);
                    Logger.i("VolcEngine callback mObserver.onSubscribeAudioStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + SUBSCRIBE_AUDIO_STATE_ALREADY_SUBSCRIBE);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onSubscribeAudioStateChanged((int) uid, streamId, state, SUBSCRIBE_AUDIO_STATE_ALREADY_SUBSCRIBE);
                    Logger.i("VolcEngine callback mListenerEx.onSubscribeAudioStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + SUBSCRIBE_AUDIO_STATE_ALREADY_SUBSCRIBE);
                }

                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onSubscribeAudioStateChanged((int) uid, state, SUBSCRIBE_AUDIO_STATE_ALREADY_SUBSCRIBE, getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN));
                }
                saveSubscribeAudioState(streamKey.getRoomId(), streamKey.getUserId(), SUBSCRIBE_AUDIO_STATE_ALREADY_SUBSCRIBE);

                if (mLogReport != null) {
                    mLogReport.LogStaticRemoteAudioIn(uid,(int)(System.currentTimeMillis() - mSubscribeAudioStateLastTime));
                }
                mSubscribeAudioStateLastTime = System.currentTimeMillis();
            } else if (remoteState == RemoteAudioState.REMOTE_AUDIO_STATE_STOPPED) {
                int state = getSubscribeAudioState(streamKey.getRoomId(), streamKey.getUserId());
                if (mObserver != null) {
                    mObserver.onSubscribeAudioStateChanged((int) uid, state, SUBSCRIBE_AUDIO_STATE_NO_SUBSCRIBE);
                    Logger.i("VolcEngine callback mObserver.onSubscribeAudioStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + SUBSCRIBE_AUDIO_STATE_NO_SUBSCRIBE);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onSubscribeAudioStateChanged((int) uid, streamId, state, SUBSCRIBE_AUDIO_STATE_NO_SUBSCRIBE);
                    Logger.i("VolcEngine callback mListenerEx.onSubscribeAudioStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + SUBSCRIBE_AUDIO_STATE_NO_SUBSCRIBE);
                }

                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onSubscribeAudioStateChanged((int) uid, state, SUBSCRIBE_AUDIO_STATE_NO_SUBSCRIBE, getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN));
                }
                saveSubscribeAudioState(streamKey.getRoomId(), streamKey.getUserId(), SUBSCRIBE_AUDIO_STATE_NO_SUBSCRIBE);
                mSubscribeAudioStateLastTime = System.currentTimeMillis();
            }
        }

        private int getSubscribeAudioState(String roomId, String userId) {
            String key = roomId + "-" + userId;
            Integer state = mSubscribeAudioStateMap.get(key);
            if (state != null) {
                return state;
            }
            return SUBSCRIBE_AUDIO_STATE_NO_SUBSCRIBE;
        }

        private void saveSubscribeAudioState(String roomId, String userId, int state) {
            String key = roomId + "-" + userId;
            mSubscribeAudioStateMap.put(key, state);
        }


        // Forwards the local capture size. mListenerEx receives the stream id matching the index;
        // mObserver receives only width and height. A null info returns before any logging.
        @Override
        public void onLocalVideoSizeChanged(StreamIndex index, VideoFrameInfo info) {
            if (info == null){
                return;
            }

            Logger.i("VolcEngine callback mObserver.onLocalVideoSizeChanged -> onCaptureVideoSizeChanged width = " + info.getWidth() + ", height = " + info.getHeight());
            if (mObserver != null) {
                mObserver.onCaptureVideoSize(info.getWidth(), info.getHeight());
            }
            if (mListenerEx != null) {
                String streamId = getStreamId(mUserid , index == StreamIndex.STREAM_INDEX_MAIN);
                mListenerEx.onCaptureVideoSize(info.getWidth(), info.getHeight(), streamId);
                Logger.i("VolcEngine callback mListenerEx.onLocalVideoSizeChanged -> onCaptureVideoSizeChanged width = " + info.getWidth() + ", height = " + info.getHeight() + ", streamId:" + streamId);
            }
        }

        // Translates the engine's local video error into the LOCAL_VIDEO_STREAM_ERROR_* codes.
        // Capture and encode failures map to 4 and 5, a disconnected or missing device maps to 1,
        // and any other error passes its engine value through unchanged. The state is always
        // passed as its engine value.
        @Override
        public void onLocalVideoStateChanged(StreamIndex index, LocalVideoStreamState localVideoState, LocalVideoStreamError error) {
            Logger.i("VolcEngine onLocalVideoStateChanged localVideoState = " + localVideoState + ", error = " + error);
            int newError = LOCAL_VIDEO_STREAM_ERROR_OK;
            if (error == LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_CAPTURE_FAILURE) {
                newError = LOCAL_VIDEO_STREAM_ERROR_CAPTURE_FAILURE;
            } else if (error == LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_ENCODE_FAILURE) {
                newError = LOCAL_VIDEO_STREAM_ERROR_ENCODE_FAILURE;
            }
            else if (error == LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_DEVICE_DISCONNECTED || error == LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_DEVICE_NOT_FOUND) {
              newError = LOCAL_VIDEO_STREAM_ERROR_FAILURE;
            }
            else {
                newError = error.value();
            }

            // Only the disconnected case sets the flag; a missing device is mapped to the same
            // error code but does not arm the restart on app activation.
            if (error == LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_DEVICE_DISCONNECTED) {
                VolcEngine.this.mCameraDisconnect = true;
            }

            if (mObserver != null) {
                mObserver.onLocalVideoStateChanged(localVideoState.value(), newError);
                Logger.i("VolcEngine call mObserver.onLocalVideoStateChanged localVideoState = " + localVideoState.value() + ", error = " + newError);
            }
            if (mListenerEx != null) {
                String streamId = getStreamId(mUserid , index == StreamIndex.STREAM_INDEX_MAIN);

                mListenerEx.onLocalVideoStateChanged(localVideoState.value(), newError, streamId);
                Logger.i("VolcEngine call mListenerEx.onLocalVideoStateChanged localVideoState = " + localVideoState.value() + ", error = " + newError+ ", streamId:" + streamId);
            }

            // Device logging uses the raw engine state value: 0 logs a stop and 1 logs an ok
            // start. Other states add no state entry.
            if (mLogReport != null) {
                switch (localVideoState.value()) {
                    case 0:
                        mLogReport.addDeviceInfo("1","2",null);
                        break;
                    case 1:
                        mLogReport.addDeviceInfo("1","1","ok");
                        break;
                }
                // An enum switch, so these case labels name constants of the engine's
                // LocalVideoStreamError, not the int fields of this class. Errors other than these
                // three add no failure entry.
                switch (error) {
                    case LOCAL_VIDEO_STREAM_ERROR_FAILURE:
                        mLogReport.addDeviceInfo("1","3","generic");
                        break;
                    case LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION:
                        mLogReport.addDeviceInfo("1","3","no_permission");
                        break;
                    case LOCAL_VIDEO_STREAM_ERROR_DEVICE_BUSY:
                        mLogReport.addDeviceInfo("1","3","busy");
                        break;
                }
            }
        }

        // Unlike the video handler, the engine's audio state and error values are passed through
        // without remapping, and no disconnect flag is set.
        @Override
        public void onLocalAudioStateChanged(LocalAudioStreamState localAudioState, LocalAudioStreamError error) {
            Logger.i("VolcEngine onLocalAudioStateChanged localVideoState = " + localAudioState + ", error = " + error);
            if (mObserver != null) {
                mObserver.onLocalAudioStateChanged(localAudioState.value(), error.value());
                Logger.i("VolcEngine call  mObserver.onLocalAudioStateChanged localVideoState = " + localAudioState + ", error = " + error);
            }
            if (mListenerEx != null) {
                mListenerEx.onLocalAudioStateChanged(localAudioState.value(), error.value());
                Logger.i("VolcEngine call  mListenerEx.onLocalAudioStateChanged localVideoState = " + localAudioState + ", error = " + error);
            }

            if (mLogReport != null) {
                switch (localAudioState.value()) {
                    case 0:
                        mLogReport.addDeviceInfo("2","2",null);
                        break;
                    case 1:
                        mLogReport.addDeviceInfo("2","1","ok");
                        break;
                }
                // As in the video handler, the labels of this enum switch are the engine's
                // LocalAudioStreamError constants.
                switch (error) {
                    case LOCAL_AUDIO_STREAM_ERROR_FAILURE:
                        mLogReport.addDeviceInfo("2","3","generic");
                        break;
                    case LOCAL_AUDIO_STREAM_ERROR_DEVICE_NO_PERMISSION:
                        mLogReport.addDeviceInfo("2","3","no_permission");
                        break;
                    case LOCAL_AUDIO_STREAM_ERROR_DEVICE_BUSY:
                        mLogReport.addDeviceInfo("2","3","busy");
                        break;
                }
            }
        }
    };

    final IRTCRoomEventHandler mRTCRoomEventHandler = new IRTCRoomEventHandler() {

        // Notifies the observer and mListenerEx, then closes open stall records of the main room.
        // Each logs its duration from startTime to now, for example a freeze at T and leave at
        // T+4000 ms logs 4000, and all main-room entries are then removed.
        @Override
        public void onLeaveRoom(RTCRoomStats rtcRoomStats) {
            Logger.i("VolcEngine callback onLeaveRoom");
            if (mObserver != null) {
                mObserver.onLeaveChannel();
                Logger.i("VolcEngine callback call mObserver.onLeaveChannel");
            }

            if (mListenerEx != null) {
                mListenerEx.onLeaveChannel();
                Logger.i("VolcEngine callback call mListenerEx.onLeaveChannel");
            }

            // close pending render delays of the current room and drop its entries
            Iterator<Map.Entry<Long, DelayObject>> iterator = delayMap.entrySet().iterator();
            while (iterator.hasNext()) {
                DelayObject delayObject = iterator.next().getValue();
                if (delayObject.isDelay == 1 && TextUtils.equals(delayObject.roomId, mRoomid)) {
                    long now = System.currentTimeMillis();
                    renderDelayEnd(delayObject.uid, now, delayObject.roomId, now - delayObject.startTime);
                }
                if (TextUtils.equals(delayObject.roomId, mRoomid)) {
                    iterator.remove();
                }
            }
        }

        // Left empty, so this event reaches no listener.
        @Override
        public void onStreamSubscribed(int stateCode, String userId, SubscribeConfig subscribeConfig) {

        }

        @Override
        public void onStreamPublishSuccess(String userId, boolean isScreen) {

        }

        // A state of 0 with extraInfo JSON whose join_type is 0 marks a successful join. It sets
        // isJoinedRoom, makes a broadcaster visible, posts the joined notices to the main looper
        // and logs the join. -1004 posts the engine-change notice. Any other state, or malformed
        // JSON, is only logged.
        @Override
        public void onRoomStateChanged(String roomid, String uid, int state, String extraInfo) {
            Logger.i("VolcEngine mRTCRoomEventHandler.onRoomStateChanged  roomId:" + roomid + ",uid:" + uid + " state: " + state + ", extraInfo:" + extraInfo);
            if (state == 0) {
                if (!TextUtils.isEmpty(extraInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(extraInfo);
                        // if success
                        if (jsonObject.optInt("join_type", -1) == 0) {
                            isJoinedRoom = true;

                            // joinRoom hid the user before joining, so a role stored by setRole
                            // before the join is applied here.
                            if (mCurrentRole == RTCEngine.RTCRole.RTCRoleBroadcaster) {
                                mRTCRoom.setUserVisibility(true);
                            }
                            mHandler.post(() -> {
                                if (mListener != null) {
                                    mListener.localUserJoindWithUid(parseUserId(uid));
                                    Logger.i("VolcEngine callback call mListener.localUserJoindWithUid  uid:" + uid);
                                }
                                if (mListenerEx != null) {
                                    mListenerEx.localUserJoindWithUid(parseUserId(uid));
                                    Logger.i("VolcEngine callback call mListenerEx.localUserJoindWithUid  uid:" + uid);
                                }
                            });
                            // The engine's elapsed value defaults to 0 when the key is missing.
                            // mJoinRoomDelay is measured on the local clock from the last joinRoom
                            // call instead.
                            int elapsed = jsonObject.optInt("elapsed");
                            mJoinRoomEndTime = System.currentTimeMillis();
                            mJoinRoomDelay = mJoinRoomEndTime - mJoinRoomStartTime;
                            if (mLogReport != null) {
                                mLogReport.joinRoom(elapsed,
                                        parseUserId(uid),
                                        LOGErrorCode.LOG_Success.value,
                                        "joined room successfully",
                                        0);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e("VolcEngine mRTCRoomEventHandler.onRoomStateChanged  got execption", e);
                    }
                }
            }
            // engine changed notify
            else if (state == -1004 ) {
                // Posted, so lastEngineChangeNotifyTime is stamped on the main thread after both
                // listeners have run.
                mHandler.post(() -> {
                    if (mObserver != null) {
                        Logger.i("VolcEngine callback mObserver.onEngineChangeNotify Success");
                        mObserver.onEngineChangeNotify();
                    }
                    if (mListenerEx != null) {
                        Logger.i("VolcEngine callback mListenerEx.onEngineChangeNotify Success");
                        mListenerEx.onEngineChangeNotify();
                    }
                    lastEngineChangeNotifyTime = SystemClock.uptimeMillis();
                });
            }
        }

        @Override
        public void onStreamStateChanged(String roomid, String uid, int state, String extraInfo) {

        }

        // Reports the remote user's arrival. A non-empty extraInfo is stored for parseAccountId
        // and parseLiveId; an empty one leaves any value already stored for that uid.
        @Override
        public void onUserJoined(UserInfo userInfo, int elapsed) {
            Logger.i("VolcEngine callback onUserJoined room: " + mRoomid + ", uid: " + userInfo.getUid() +
                    ", extraInfo:" + userInfo.getExtraInfo());
            if (mListener != null) {
                mListener.remoteUserJoinWitnUid(parseUserId(userInfo.getUid()));
                Logger.i("VolcEngine callback call  mListener.remoteUserJoinWitnUid : uid: " + userInfo.getUid());
            }

            if (mListenerEx != null) {
                mListenerEx.remoteUserJoinWitnUid(parseUserId(userInfo.getUid()));
                Logger.i("VolcEngine callback call  mListenerEx.remoteUserJoinWitnUid : uid: " + userInfo.getUid());
            }

            if (!TextUtils.isEmpty(userInfo.getExtraInfo())) {
                mUserInfoMap.put(userInfo.getUid(), userInfo.getExtraInfo());
            }
        }

        // Reports the user's departure with the engine's reason to mObserver only. It drops the
        // user's render mode and user info, so a rejoin starts with render mode 1 and without
        // extraInfo until onUserJoined stores it again.
        @Override
        public void onUserLeave(String uid, int reason) {
            Logger.i("VolcEngine onUserLeave  uid:" + uid + ",reason:" + reason);
            long userId = parseUserId(uid);
            if (mListener != null) {
                mListener.didOfflineOfUid(userId);
                Logger.i("VolcEngine callback call  mListener.didOfflineOfUid : uid: " + userId);
            }

            if (mListenerEx != null) {
                mListenerEx.didOfflineOfUid(userId);
                Logger.i("VolcEngine callback call  mListenerEx.didOfflineOfUid : uid: " + userId);
            }

            if(mObserver != null) {
                mObserver.didOfflineOfUid(userId, reason);
                Logger.i("VolcEngine callback call  mObserver.didOfflineOfUid : uid: " + userId);
            }

            if (mLogReport != null) {
                mLogReport.deleteUser(userId);
            }

            mRemoteRenderModeMap.remove(parseUserId(uid));
            mUserInfoMap.remove(uid);
        }

        // Maps a remote publish to didAudioMuted or didVideoMuted with false, plus
        // onUserEnableAudio or onUserEnableVideo with true for mListenerEx. BOTH sends the audio
        // and the video calls. The stream id is always the user's main stream id in the main room.
        @Override
        public void onUserPublishStream(String uid, MediaStreamType type) {
            Logger.i("VolcEngine onUserPublishStream  uid:" + uid + ", streamType:" + type);
            String streamId = getStreamId(parseUserId(uid), true);
            if (type == MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO){
                if (mListener != null) {
                    mListener.didAudioMuted(parseUserId(uid), false);
                    Logger.i("VolcEngine call mListener.didAudioMuted  uid:" + uid + ", muted: false");
                }

                if (mListenerEx != null) {
                    mListenerEx.didAudioMuted(parseUserId(uid), streamId, false);
                    Logger.i("VolcEngine call mListenerEx.didAudioMuted  uid:" + uid + ", muted: false, streamId:" + streamId);
                }

                if (mListenerEx != null) {
                    mListenerEx.onUserEnableAudio(parseUserId(uid), streamId, true);
                    Logger.i("VolcEngine call mListenerEx.onUserEnableAudio  uid:" + uid + ", enable: true, streamId:" + streamId);
                }
            } else if (type == MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO) {
                if (mListener != null) {
                    mListener.didVideoMuted(parseUserId(uid), false);
                    Logger.i("VolcEngine call mListener.didVideoMuted  uid:" + uid + ", muted: false");
                }

                if (mListenerEx != null) {
                    mListenerEx.didVideoMuted(parseUserId(uid), false, streamId);
                    Logger.i("VolcEngine call mListenerEx.didVideoMuted  uid:" + uid + ", muted: false, streamId:" + streamId);
                }

                if (mListenerEx != null) {
                    mListenerEx.onUserEnableVideo(parseUserId(uid), streamId, true);
                    Logger.i("VolcEngine call mListenerEx.onUserEnableVideo  uid:" + uid + ", enable: true, streamId:" + streamId);
                }
            } else if (type == MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH){
                if (mListener != null) {
                    mListener.didAudioMuted(parseUserId(uid), false);
                    Logger.i("VolcEngine call mListener.didAudioMuted  uid:" + uid + ", muted: false");
                }

                if (mListenerEx != null) {
                    mListenerEx.didAudioMuted(parseUserId(uid), streamId, false);
                    Logger.i("VolcEngine call mListenerEx.didAudioMuted  uid:" + uid + ", muted: false, streamId:" + streamId);
                }

                if (mListener != null) {
                    mListener.didVideoMuted(parseUserId(uid), false);
                    Logger.i("VolcEngine call mListener.didVideoMuted  uid:" + uid + ", muted: false");
                }

                if (mListenerEx != null) {
                    mListenerEx.didVideoMuted(parseUserId(uid), false, streamId);
                    Logger.i("VolcEngine call mListenerEx.didVideoMuted  uid:" + uid + ", muted: false, streamId:" + streamId);
                }

                if (mListenerEx != null) {
                    mListenerEx.onUserEnableVideo(parseUserId(uid), streamId, true);
                    Logger.i("VolcEngine call mListenerEx.onUserEnableVideo  uid:" + uid + ", enable: true, streamId:" + streamId);
                }

                if (mListenerEx != null) {
                    mListenerEx.onUserEnableAudio(parseUserId(uid), streamId, true);
                    Logger.i("VolcEngine call mListenerEx.onUserEnableAudio  uid:" + uid + ", enable: true, streamId:" + streamId);
                }
            }
        }

        // The mirror of onUserPublishStream with muted true and enable false. A publish-failed
        // removal reason additionally raises RTC_ERR_PUBLISH_FAILED to both listeners.
        @Override
        public void onUserUnpublishStream(String uid, MediaStreamType type, StreamRemoveReason reason) {
            Logger.i("VolcEngine onUserUnpublishStream  uid:" + uid + ", streamType:" + type);
            String streamId = getStreamId(parseUserId(uid), true);
            if (type == MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO) {
                if (mListener != null) {
                    mListener.didAudioMuted(parseUserId(uid), true);
                    Logger.i("VolcEngine call mListener.didAudioMuted  uid:" + uid + ", muted: true");
                }

                if (mListenerEx != null) {
                    mListenerEx.didAudioMuted(parseUserId(uid), streamId, true);
                    Logger.i("VolcEngine call mListenerEx.didAudioMuted  uid:" + uid + ", muted: true, streamId:" + streamId);
                }

                if (mListenerEx != null) {
                    mListenerEx.onUserEnableAudio(parseUserId(uid), streamId, false);
                    Logger.i("VolcEngine call mListenerEx.onUserEnableAudio  uid:" + uid + ", enable: false, streamId:" + streamId);
                }
            } else if (type == MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO) {
                if (mListener != null) {
                    mListener.didVideoMuted(parseUserId(uid), true);
                    Logger.i("VolcEngine call mListener.didVideoMuted  uid:" + uid + ", muted: true");
                }

                if (mListenerEx != null) {
                    mListenerEx.didVideoMuted(parseUserId(uid), true, streamId);
                    Logger.i("VolcEngine call mListenerEx.didVideoMuted  uid:" + uid + ", muted: true, streamId:" + streamId);
                }

                if (mListenerEx != null) {
                    mListenerEx.onUserEnableVideo(parseUserId(uid), streamId, false);
                    Logger.i("VolcEngine call mListenerEx.onUserEnableVideo  uid:" + uid + ", enable: false, streamId:" + streamId);
                }
            } else if (type == MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH) {
                if (mListener != null) {
                    mListener.didAudioMuted(parseUserId(uid), true);
                    Logger.i("VolcEngine call mListener.didAudioMuted  uid:" + uid + ", muted: true");
                }

                if (mListenerEx != null) {
                    mListenerEx.didAudioMuted(parseUserId(uid), streamId, true);
                    Logger.i("VolcEngine call mListenerEx.didAudioMuted  uid:" + uid + ", muted: true, streamId:" + streamId);
                }

                if (mListener != null) {
                    mListener.didVideoMuted(parseUserId(uid), true);
                    Logger.i("VolcEngine call mListener.didVideoMuted  uid:" + uid + ", muted: true");
                }

                if (mListenerEx != null) {
                    mListenerEx.didVideoMuted(parseUserId(uid), true, streamId);
                    Logger.i("VolcEngine call mListenerEx.didVideoMuted  uid:" + uid + ", muted: true, streamId:" + streamId);
                }

                if (mListenerEx != null) {
                    mListenerEx.onUserEnableVideo(parseUserId(uid), streamId, false);
                    Logger.i("VolcEngine call mListenerEx.onUserEnableVideo  uid:" + uid + ", enable: false, streamId:" + streamId);
                }

                if (mListenerEx != null) {
                    mListenerEx.onUserEnableAudio(parseUserId(uid), streamId, false);
                    Logger.i("VolcEngine call mListenerEx.onUserEnableAudio  uid:" + uid + ", enable: false, streamId:" + streamId);
                }
            }

            // An enum switch on the engine's StreamRemoveReason; any reason other than a publish
            // failure adds nothing.
            switch (reason) {
                case STREAM_REMOVE_REASON_PUBLISH_FAILED:
                    if (mListener != null) {
                        mListener.didOccurError(RTCEngine.RTCEngineErrorCode.RTC_ERR_PUBLISH_FAILED);
                        Logger.i("VolcEngine call mListener.didOccurError  error:" + RTCEngine.RTCEngineErrorCode.RTC_ERR_PUBLISH_FAILED);
                    }

                    if (mListenerEx != null) {
                        mListenerEx.didOccurError(RTCEngine.RTCEngineErrorCode.RTC_ERR_PUBLISH_FAILED);
                        Logger.i("VolcEngine call mListenerEx.didOccurError  error:" + RTCEngine.RTCEngineErrorCode.RTC_ERR_PUBLISH_FAILED);
                    }
                    break;
            }
        }

        @Override
        public void onStreamAdd(RTCStream rtcStream) {
        }

        @Override
        public void onStreamRemove(RTCStream rtcStream, StreamRemoveReason reason) {
        }

        @Override
        public void onRoomMessageReceived(String uid, String message) {
        }

        @Override
        public void onUserMessageReceived(String uid, String message) {
        }

        @Override
        public void onRoomBinaryMessageReceived(String uid, ByteBuffer byteBuffer) {
        }

        @Override
        public void onUserBinaryMessageReceived(String uid, ByteBuffer byteBuffer) {
        }

        @Override
        public void onRoomMessageSendResult(long msgId, int error) {
        }

        @Override
        public void onUserMessageSendResult(long msgId, int error) {
        }

        // Builds a separate stats object for each receiver, so one receiver's changes cannot leak
        // into another's. The stream id is the local main stream unless the stats are flagged as
        // screen.
        @Override
        public void onLocalStreamStats(LocalStreamStats localStreamStats) {
            Logger.i("VolcEngine onLocalStreamStats  localStreamStats:" + localStreamStats);

            String streamId = getStreamId(mUserid, !localStreamStats.isScreen);
            if (mObserver != null) {
                RTCEngine.RTCAudioStats audioStats = new RTCEngine.RTCAudioStats();
                audioStats.uid = (int) mUserid;
                // audioLossRate is truncated without scaling here, while the LocalAudioStats below
                // multiply the same value by 100; for example 0.05 becomes 0 here and 5 there.
                audioStats.audioLossRate = (int) localStreamStats.audioStats.audioLossRate;
                audioStats.networkTransportDelay = localStreamStats.audioStats.rtt;

                mObserver.onAudioStats(audioStats);
                Logger.i("VolcEngine onLocalStreamStats call mObserver.onAudioStats:" + audioStats);
            }

            if (mListenerEx != null) {
                RTCEngine.RTCAudioStats audioStats = new RTCEngine.RTCAudioStats();
                audioStats.uid = (int) mUserid;
                audioStats.streamId = streamId;
                audioStats.audioLossRate = (int) localStreamStats.audioStats.audioLossRate;
                audioStats.networkTransportDelay = localStreamStats.audioStats.rtt;

                mListenerEx.onAudioStats(audioStats);
                Logger.i("VolcEngine onLocalStreamStats call mListenerEx.onAudioStats(audioStats):" + audioStats);
            }

            if (mObserver != null) {
                RTCEngine.LocalVideoStats videoStats = new RTCEngine.LocalVideoStats();
                videoStats.captureFrameRate = localStreamStats.videoStats.inputFrameRate;
                videoStats.sentBitrate = (int) localStreamStats.videoStats.sentKBitrate;
                videoStats.sentFrameRate = localStreamStats.videoStats.sentFrameRate;
                // The target bitrate and target frame rate are filled with the sent values, since
                // the engine stats are read only for these sent figures.
                videoStats.targetBitrate = (int) localStreamStats.videoStats.sentKBitrate;
                videoStats.targetFrameRate = localStreamStats.videoStats.sentFrameRate;
                videoStats.encodedBitrate = localStreamStats.videoStats.encodedBitrate;
                videoStats.encodedFrameWidth = localStreamStats.videoStats.encodedFrameWidth;
                videoStats.encodedFrameHeight = localStreamStats.videoStats.encodedFrameHeight;
                // The loss fraction is scaled to an integer percent and truncated, for example
                // 0.035 becomes 3.
                videoStats.packetLossRate = (int) (localStreamStats.videoStats.videoLossRate * 100);
                videoStats.rtt = localStreamStats.videoStats.rtt;
                mObserver.onLocalVideoStats(videoStats);
                Logger.i("VolcEngine onLocalStreamStats call mObserver.onLocalVideoStats(videoStats):" + videoStats);
            }

            if (mListenerEx != null) {
                RTCEngine.LocalVideoStats videoStats = new RTCEngine.LocalVideoStats();
                videoStats.streamId = streamId;
                videoStats.captureFrameRate = localStreamStats.videoStats.inputFrameRate;
                videoStats.sentBitrate = (int) localStreamStats.videoStats.sentKBitrate;
                videoStats.sentFrameRate = localStreamStats.videoStats.sentFrameRate;
                videoStats.targetBitrate = (int) localStreamStats.videoStats.sentKBitrate;
                videoStats.targetFrameRate = localStreamStats.videoStats.sentFrameRate;
                videoStats.encodedBitrate = localStreamStats.videoStats.encodedBitrate;
                videoStats.encodedFrameWidth = localStreamStats.videoStats.encodedFrameWidth;
                videoStats.encodedFrameHeight = localStreamStats.videoStats.encodedFrameHeight;
                videoStats.packetLossRate = (int) (localStreamStats.videoStats.videoLossRate * 100);
                videoStats.rtt = localStreamStats.videoStats.rtt;
                mListenerEx.onLocalVideoStats(videoStats);
                Logger.i("VolcEngine onLocalStreamStats call mListenerEx.onLocalVideoStats(videoStats):" + videoStats);
            }

            // Gated by mLogReport but written to the LogCommonInfo singleton, keyed by the local
            // uid as a string.
            if (mLogReport != null) {
                LogVideoLocalStatistics videoStats = new LogVideoLocalStatistics();
                videoStats.sentBitrate = (int) localStreamStats.videoStats.sentKBitrate;
                videoStats.videoTargetBps = (int) localStreamStats.videoStats.sentKBitrate;
                videoStats.sentFrameRate = localStreamStats.videoStats.sentFrameRate;
                videoStats.videoTargetFps = localStreamStats.videoStats.sentFrameRate;
                videoStats.videoEncoded =  localStreamStats.videoStats.encoderOutputFrameRate;
                videoStats.mVideoLossRate = (int) (localStreamStats.videoStats.videoLossRate * 100);
                videoStats.vRtt = localStreamStats.videoStats.rtt;
                videoStats.encodedFrameWidth = localStreamStats.videoStats.encodedFrameWidth;
                videoStats.encodedFrameHeight = localStreamStats.videoStats.encodedFrameHeight;
                videoStats.uid = mUserid;

                LogCommonInfo.getInstance().LogStaticLocalVideoStats(String.valueOf(mUserid), videoStats);
            }

            if (mObserver != null) {
                RTCEngine.LocalAudioStats audioStats = new RTCEngine.LocalAudioStats();
                audioStats.numChannels = localStreamStats.audioStats.numChannels;
                audioStats.sentSampleRate = localStreamStats.audioStats.sentSampleRate;

                audioStats.sentBitrate = (int) localStreamStats.audioStats.sendKBitrate;
                audioStats.txPacketLossRate = (int) (localStreamStats.audioStats.audioLossRate * 100);
                audioStats.rtt = localStreamStats.audioStats.rtt;
                mObserver.onLocalAudioStats(audioStats);
                Logger.i("VolcEngine onLocalStreamStats call mObserver.onLocalAudioStats:" + audioStats);
            }
            if (mListenerEx != null) {
                RTCEngine.LocalAudioStats audioStats = new RTCEngine.LocalAudioStats();
                audioStats.streamId = streamId;
                audioStats.numChannels = localStreamStats.audioStats.numChannels;
                audioStats.sentSampleRate = localStreamStats.audioStats.sentSampleRate;

                audioStats.sentBitrate = (int) localStreamStats.audioStats.sendKBitrate;
                audioStats.txPacketLossRate = (int) (localStreamStats.audioStats.audioLossRate * 100);
                audioStats.rtt = localStreamStats.audioStats.rtt;
                mListenerEx.onLocalAudioStats(audioStats);
                Logger.i("VolcEngine onLocalStreamStats call mListenerEx.onLocalAudioStats:" + audioStats);
            }

            if (mLogReport != null) {
                LogAudioLocalStatistics audioStats = new LogAudioLocalStatistics();
                audioStats.audioLossRate = (int) (localStreamStats.audioStats.audioLossRate * 100);
                audioStats.sentBitrate = (int) localStreamStats.audioStats.sendKBitrate;
                audioStats.aRtt = localStreamStats.audioStats.rtt;
                audioStats.uid = mUserid;

                LogCommonInfo.getInstance().LogStaticLocalAudioStats(String.valueOf(mUserid), audioStats);
            }
        }

        // Fans remote stream stats out as audio, video and log objects, then turns stall totals
        // into one synthetic render-delay interval each for audio and video. Stream ids are only
        // computed for mListenerEx, from the main room.
        @Override
        public void onRemoteStreamStats(RemoteStreamStats remoteStreamStats) {
            Logger.i("VolcEngine onRemoteStreamStats  remoteStreamStats:" + remoteStreamStats);

            if (mObserver != null) {
                RTCEngine.RTCAudioStats audioStats = new RTCEngine.RTCAudioStats();
                audioStats.uid = (int) parseUserId(remoteStreamStats.uid);
                audioStats.audioLossRate = (int) remoteStreamStats.audioStats.audioLossRate;
                audioStats.jitterBufferDelay = remoteStreamStats.audioStats.jitterBufferDelay;
                audioStats.networkTransportDelay = remoteStreamStats.audioStats.rtt;
                mObserver.onAudioStats(audioStats);
                Logger.i("VolcEngine onRemoteStreamStats call mObserver.onAudioStats:" + audioStats);
            }

            if (mListenerEx != null) {
                String streamId = getStreamId(parseUserId(remoteStreamStats.uid), !remoteStreamStats.isScreen);
                RTCEngine.RTCAudioStats audioStats = new RTCEngine.RTCAudioStats();
                audioStats.uid = (int) parseUserId(remoteStreamStats.uid);
                audioStats.streamId = streamId;
                audioStats.audioLossRate = (int) remoteStreamStats.audioStats.audioLossRate;
                audioStats.jitterBufferDelay = remoteStreamStats.audioStats.jitterBufferDelay;
                audioStats.networkTransportDelay = remoteStreamStats.audioStats.rtt;
                mListenerEx.onAudioStats(audioStats);
                Logger.i("VolcEngine onRemoteStreamStats call mListenerEx.onAudioStats:" + audioStats);
            }

            if (mObserver != null) {
                RTCEngine.RemoteVideoStats videoStats = new RTCEngine.RemoteVideoStats();
                videoStats.uid = parseUserId(remoteStreamStats.uid);
                videoStats.decoderOutputFrameRate = remoteStreamStats.videoStats.decoderOutputFrameRate;
                videoStats.height = remoteStreamStats.videoStats.height;
                videoStats.width = remoteStreamStats.videoStats.width;
                videoStats.rendererOutputFrameRate = remoteStreamStats.videoStats.rendererOutputFrameRate;
                videoStats.packetLossRate = (int) (remoteStreamStats.videoStats.videoLossRate * 100);
                videoStats.receivedBitrate = (int) remoteStreamStats.videoStats.receivedKBitrate;
                videoStats.rtt = remoteStreamStats.videoStats.rtt;
                mObserver.onRemoteVideoStats(videoStats);
                Logger.i("VolcEngine onRemoteStreamStats call mObserver.onRemoteVideoStats:" + videoStats);
            }

            if (mListenerEx != null) {
                String streamId = getStreamId(parseUserId(remoteStreamStats.uid), !remoteStreamStats.isScreen);
                RTCEngine.RemoteVideoStats videoStats = new RTCEngine.RemoteVideoStats();
                videoStats.uid = parseUserId(remoteStreamStats.uid);
                videoStats.streamId = streamId;
                videoStats.decoderOutputFrameRate = remoteStreamStats.videoStats.decoderOutputFrameRate;
                videoStats.height = remoteStreamStats.videoStats.height;
                videoStats.width = remoteStreamStats.videoStats.width;
                videoStats.rendererOutputFrameRate = remoteStreamStats.videoStats.rendererOutputFrameRate;
                videoStats.packetLossRate = (int) (remoteStreamStats.videoStats.videoLossRate * 100);
                videoStats.receivedBitrate = (int) remoteStreamStats.videoStats.receivedKBitrate;
                videoStats.rtt = remoteStreamStats.videoStats.rtt;
                mListenerEx.onRemoteVideoStats(videoStats);
                Logger.i("VolcEngine onRemoteStreamStats call mListenerEx.onRemoteVideoStats:" + videoStats);
            }

            if (mLogReport != null) {
                LogVideoRemoteStatistics videoStats = new LogVideoRemoteStatistics();
                videoStats.uid = parseUserId(remoteStreamStats.uid);
                videoStats.decoderOutputFrameRate = remoteStreamStats.videoStats.decoderOutputFrameRate;
                videoStats.height = remoteStreamStats.videoStats.height;
                videoStats.width = remoteStreamStats.videoStats.width;
                videoStats.rendererOutputFrameRate = remoteStreamStats.videoStats.rendererOutputFrameRate;
                videoStats.receivedBitrate = (int) remoteStreamStats.videoStats.receivedKBitrate;
                // The log record takes the end-to-end delay as its delay field, while the listener
                // objects above carry no delay.
                videoStats.delay = (int) remoteStreamStats.videoStats.e2eDelay;
                videoStats.packetLossRate = (int) (remoteStreamStats.videoStats.videoLossRate * 100);
                videoStats.vRtt = remoteStreamStats.videoStats.rtt;
                mLogReport.LogStaticRemoteVideoStats(videoStats);
                mLogReport.LogStaticRemoteVideoTransportStats(videoStats);
            }

            if (mLogReport != null) {
                LogAudioRemoteStatistics audioStats = new LogAudioRemoteStatistics();
                audioStats.uid = parseUserId(remoteStreamStats.uid);
                // In the audio log record, the end-to-end delay goes into jitterBufferDelay and
                // the engine's jitter buffer delay into aJitter.
                audioStats.jitterBufferDelay = (int) remoteStreamStats.audioStats.e2eDelay;
                audioStats.audioLossRate = (int) remoteStreamStats.audioStats.audioLossRate;
                audioStats.receivedBitrate = (int) remoteStreamStats.audioStats.receivedKBitrate;
                audioStats.aJitter = remoteStreamStats.audioStats.jitterBufferDelay;
                audioStats.aDecodeDur = remoteStreamStats.audioStats.decDuration;
                audioStats.aRtt = remoteStreamStats.audioStats.rtt;

                mLogReport.LogStaticRemoteAudioStats(audioStats);
            }

            if (mObserver != null) {
                RTCEngine.RemoteAudioStats audioStats = new RTCEngine.RemoteAudioStats();
                audioStats.uid = parseUserId(remoteStreamStats.uid);
                audioStats.audioLossRate = (int) remoteStreamStats.audioStats.audioLossRate;
                audioStats.numChannels = remoteStreamStats.audioStats.numChannels;
                audioStats.receivedSampleRate = remoteStreamStats.audioStats.receivedSampleRate;
                audioStats.receivedBitrate = (int) remoteStreamStats.audioStats.receivedKBitrate;
                audioStats.rtt = remoteStreamStats.audioStats.rtt;
                mObserver.onRemoteAudioStats(audioStats);

                Logger.i("VolcEngine onRemoteStreamStats call mObserver.onRemoteAudioStats:" + audioStats);
            }

            if (mListenerEx != null) {
                RTCEngine.RemoteAudioStats audioStats = new RTCEngine.RemoteAudioStats();
                audioStats.uid = parseUserId(remoteStreamStats.uid);
                audioStats.audioLossRate = (int) remoteStreamStats.audioStats.audioLossRate;
                audioStats.numChannels = remoteStreamStats.audioStats.numChannels;
                audioStats.receivedSampleRate = remoteStreamStats.audioStats.receivedSampleRate;
                audioStats.receivedBitrate = (int) remoteStreamStats.audioStats.receivedKBitrate;
                audioStats.rtt = remoteStreamStats.audioStats.rtt;
                mListenerEx.onRemoteAudioStats(audioStats);
                Logger.i("VolcEngine onRemoteStreamStats call mListenerEx.onRemoteAudioStats:" + audioStats);
            }

            if (remoteStreamStats.audioStats != null) {
                // Stall time beyond 200 ms per stall is logged as one interval ending now. For
                // example stallDuration 700 and stallCount 2 give 700 - 400 = 300, logged as a
                // delay starting 300 ms ago. A result of exactly 0 logs nothing.
                long delay = remoteStreamStats.audioStats.stallDuration - remoteStreamStats.audioStats.stallCount * 200L;
                if (delay != 0) {
                    audioRenderDelayStart(parseUserId(remoteStreamStats.uid),
                            System.currentTimeMillis() - delay,
                            mRoomid);
                    audioRenderDelayEnd(parseUserId(remoteStreamStats.uid),
                            System.currentTimeMillis(),
                            mRoomid,
                            delay);
                }
            }


            if (remoteStreamStats.videoStats != null) {
                // The video version allows 500 ms per stall. For example stallDuration 1800 and
                // stallCount 3 give 300, while 1500 with 3 stalls gives 0 and is skipped.
                long delay  = remoteStreamStats.videoStats.stallDuration - remoteStreamStats.videoStats.stallCount * 500L;
                if (delay != 0) {
                    renderDelayStart(parseUserId(remoteStreamStats.uid),
                            System.currentTimeMillis() - delay,
                            mRoomid);
                    renderDelayEnd(parseUserId(remoteStreamStats.uid),
                            System.currentTimeMillis(),
                            mRoomid,
                            delay);
                }
            }
        }

        @Override
        public void onRoomError(int err) {
            Logger.i("VolcEngine onRoomError error: " + err);
        }

        @Override
        public void onTokenWillExpire() {
        }

        // Logs sent audio bitrate, gateway RTT and memory from the latest onSysStats values, then
        // refills mStatsReport for each listener.
        @Override
        public void onRoomStats(RTCRoomStats rtcRoomStats) {
            Logger.i("VolcEngine callback onRoomStats rtcRoomStats: " + rtcRoomStats);
            if (mLogReport != null) {
                mLogReport.LogLocalAudioSentBps(rtcRoomStats.txAudioKBitRate);
                mLogReport.setGateWayRttAndAppCpu(rtcRoomStats.rtt, mSysStats.cpuAppUsage);
                LogMemoryStatistics memoryStats = new LogMemoryStatistics();
                memoryStats.memoryAppUsageInKbytes = mSysStats.memoryUsage;
                memoryStats.memoryAppUsageRatio = mSysStats.memoryRatio;
                memoryStats.memoryTotalUsageRatio = mSysStats.totalMemoryRatio;
                mLogReport.LogStatisticsMemoryStats(memoryStats);
            }

            if (mListener != null) {
                // The room's single tx and rx byte totals are copied into both the audio and the
                // video byte fields, narrowed from long to int.
                mStatsReport.txAudioBytes = (int) rtcRoomStats.txBytes;
                mStatsReport.txVideoBytes = (int) rtcRoomStats.txBytes;
                mStatsReport.rxAudioBytes = (int) rtcRoomStats.rxBytes;
                mStatsReport.rxVideoBytes = (int) rtcRoomStats.rxBytes;
                mStatsReport.txAudioKBitRate = rtcRoomStats.txAudioKBitRate;
                mStatsReport.txVideoKBitRate = rtcRoomStats.txVideoKBitRate;
                mStatsReport.rxAudioKBitRate = rtcRoomStats.rxAudioKBitRate;
                mStatsReport.rxVideoKBitRate = rtcRoomStats.rxVideoKBitRate;
                mStatsReport.cpuAppUsage = rtcRoomStats.cpuAppUsage;
                mStatsReport.cpuTotalUsage = rtcRoomStats.cpuTotalUsage;
                mStatsReport.txPacketsLostRate = rtcRoomStats.txLostrate;
                mStatsReport.rxPacketsLostRate = rtcRoomStats.rxLostrate;
                mStatsReport.gateWayRtt = rtcRoomStats.rtt;
                mListener.reportRtcStats(mStatsReport);
                Logger.i("VolcEngine callback onRoomStats -> mListener.reportRtcStats() " + rtcRoomStats);
            }

            if (mListenerEx != null) {
                mStatsReport.txAudioBytes = (int) rtcRoomStats.txBytes;
                mStatsReport.txVideoBytes = (int) rtcRoomStats.txBytes;
                mStatsReport.rxAudioBytes = (int) rtcRoomStats.rxBytes;
                mStatsReport.rxVideoBytes = (int) rtcRoomStats.rxBytes;
                mStatsReport.txAudioKBitRate = rtcRoomStats.txAudioKBitRate;
                mStatsReport.txVideoKBitRate = rtcRoomStats.txVideoKBitRate;
                mStatsReport.rxAudioKBitRate = rtcRoomStats.rxAudioKBitRate;
                mStatsReport.rxVideoKBitRate = rtcRoomStats.rxVideoKBitRate;
                mStatsReport.cpuAppUsage = rtcRoomStats.cpuAppUsage;
                mStatsReport.cpuTotalUsage = rtcRoomStats.cpuTotalUsage;
                mStatsReport.txPacketsLostRate = rtcRoomStats.txLostrate;
                mStatsReport.rxPacketsLostRate = rtcRoomStats.rxLostrate;
                mStatsReport.gateWayRtt = rtcRoomStats.rtt;
                mListenerEx.reportRtcStats(mStatsReport);
                Logger.i("VolcEngine callback onRoomStats -> mListenerEx.reportRtcStats() " + rtcRoomStats);
            }
        }

        // Forwards the local quality first and then each remote entry, with uids parsed to long
        // (-1 when not numeric). Quality values pass through unchanged.
        @Override
        public void onNetworkQuality(NetworkQualityStats localQuality, NetworkQualityStats[] remoteQualityStats) {
            if (localQuality != null) {
                if (mObserver != null) {
                    mObserver.onNetworkQuality(parseUserId(localQuality.uid), localQuality.txQuality, localQuality.rxQuality);
                }

                if (mListenerEx != null) {
                    mListenerEx.onNetworkQuality(parseUserId(localQuality.uid), localQuality.txQuality, localQuality.rxQuality);
                }
                Logger.i("VolcEngine onNetworkQuality call mObserver.onNetworkQuality uid:" + localQuality.uid + ", localQuality.txQuality:" + localQuality.txQuality + ", localQuality.rxQuality:" + localQuality.rxQuality);
                Logger.i("VolcEngine onNetworkQuality call mListenerEx.onNetworkQuality uid:" + localQuality.uid + ", localQuality.txQuality:" + localQuality.txQuality + ", localQuality.rxQuality:" + localQuality.rxQuality);
            }
            if (remoteQualityStats != null && remoteQualityStats.length > 0) {
                for (NetworkQualityStats qualityStats : remoteQualityStats){
                    if (mObserver != null) {
                        mObserver.onNetworkQuality(parseUserId(qualityStats.uid), qualityStats.txQuality, qualityStats.rxQuality);
                    }

                    if (mListenerEx != null) {
                        mListenerEx.onNetworkQuality(parseUserId(qualityStats.uid), qualityStats.txQuality, qualityStats.rxQuality);
                    }
                    Logger.i("VolcEngine onNetworkQuality call mObserver.onNetworkQuality uid:" + qualityStats.uid + ", localQuality.txQuality:" + qualityStats.txQuality + ", localQuality.rxQuality:" + qualityStats.rxQuality);
                    Logger.i("VolcEngine onNetworkQuality call mListenerEx.onNetworkQuality uid:" + qualityStats.uid + ", localQuality.txQuality:" + qualityStats.txQuality + ", localQuality.rxQuality:" + qualityStats.rxQuality);
                }
            }
        }

        @Override
        public void onAVSyncStateChange(AVSyncState avSyncState) {
        }

        @Override
        public void onUserPublishScreen(String uid, MediaStreamType mediaStreamType) {
        }

        @Override
        public void onUserUnpublishScreen(String uid, MediaStreamType mediaStreamType, StreamRemoveReason streamRemoveReason) {
        }

        @Override
        public void onRoomWarning(int warn) {
        }

        @Override
        public void onAudioStreamBanned(String uid, boolean banned) {
        }

        @Override
        public void onVideoStreamBanned(String uid, boolean banned) {
        }

    };

    /**
     * Returns the live object, not a copy.
     */
    public SysInfo getSysStats() {
        return mSysStats;
    }

    /**
     * Stores the settings and listeners, starts the lifecycle observer and, with a non-null
     * context, the volume manager. It then creates the engine, enables volume reports, applies
     * default capture and encode configs, and creates the first room for roomid. No room is joined
     * until joinRoom.
     */
    public VolcEngine(Context context, String appId, RTCEngine.IRtcEngineEventListener listener, RTCEngine.IRTCEngineEventListenerEx listenerEx, String token,
                      String roomid, long uid, String planId, LogReport logReport) {
        mContext = context;
        this.mAppId = appId;
        this.mListener = listener;
        this.mListenerEx = listenerEx;
        this.mToken = token;
        this.mRoomid = roomid;
        this.mUserid = uid;
        this.mPlanId = planId;

        this.mLogReport = logReport;

        // Created even when context is null, unlike the volume manager below.
        mAppLifecycleObserver = new AppLifecycleObserver(mContext, mAppStateListener);
        if (mContext != null) {
            this.mVolumeChangeManager = new VolumeChangeManager(mContext.getApplicationContext());
        }

        mRTCVideo = RTCVideo.createRTCVideo(context, mAppId, mRTCVideoEventHandler, context, null);

        // 启用提示用户说话音量的回调，并设置 audioReportInterval 为 300 毫秒
        AudioPropertiesConfig audioConfig = new AudioPropertiesConfig(300);
        mRTCVideo.enableAudioPropertiesReport(audioConfig);
        Logger.i("VolcEngine", "VolcEngine init  -> RTCVideo.createRTCVideo");

        // 640x480 capture at 15 fps, matching the initial mFps so later calls that reuse mFps keep
        // the same rate.
        VideoCaptureConfig videoCaptureConfig = new VideoCaptureConfig(640, 480, 15);
        mRTCVideo.setVideoCaptureConfig(videoCaptureConfig);
        // The initial encoder config. Each setVideoEncoderConfiguration overload replaces it.
        VideoEncoderConfig videoEncoderConfig = new VideoEncoderConfig(240, 320, 15, 160, 0);
        mRTCVideo.setVideoEncoderConfig(videoEncoderConfig);

        // The room is created here with the room id given at construction; switchRoomWithToken and a joinRoom after
        // leaveRoom create the next one.
        mRTCRoom = mRTCVideo.createRTCRoom(mRoomid);
        // Registered before any join, so the join result of onRoomStateChanged reaches this class.
        mRTCRoom.setRTCRoomEventHandler(mRTCRoomEventHandler);
    }

    @Override
    public int getEngineType() {
        Logger.i("VolcEngine", "VolcEngine getEngineType  -> RTCEngine.EngineType.VOLC:" + RTCEngine.EngineType.VOLC.getValue());
        return RTCEngine.EngineType.VOLC.getValue();
    }

    /**
     * One frame observer shared by the record, playback and remote-user callbacks. Each callback
     * copies the engine buffer into a new array, so the receiver may keep the bytes after the
     * callback returns.
     */
    final IAudioFrameObserver iAudioFrameObserver = new IAudioFrameObserver() {
        @Override
        public void onRecordAudioFrame(IAudioFrame iAudioFrame) {
            RTCEngine.IRTCMediaAudioProcess listener = mediaAudioProcessListener;
            if (listener != null) {
                RTCEngine.RTCAudioData audioData = new RTCEngine.RTCAudioData();
                byte[] recordBuffer = new byte[iAudioFrame.getDataBuffer().limit()];
                iAudioFrame.getDataBuffer().get(recordBuffer);
                audioData.buffer = recordBuffer;
                audioData.bufferLength = iAudioFrame.data_size();
                // Always 2 bytes per sample. The sample count is a tenth of a second's hundredth:
                // samplesPerSec / 100, so 16000 gives 160 and 48000 gives 480.
                audioData.bytesPerSample = 2;
                audioData.channels = iAudioFrame.channel().value();
                audioData.renderTimeMs = iAudioFrame.timestamp_us() / 1000;
                audioData.samplesPerSec = iAudioFrame.sample_rate().value();
                // Integer division, so a rate of 44100 gives 441.
                audioData.samples = audioData.samplesPerSec / 100;
                listener.didCapturedAuidoData(audioData);
            }
        }

        // Same conversion as the record path, delivered to mediaAudioObserver as a playback frame.
        @Override
        public void onPlaybackAudioFrame(IAudioFrame iAudioFrame) {
            RTCEngine.IRTCAudioObserver observer = mediaAudioObserver;
            if (observer != null) {
                RTCEngine.RTCPlayBackAudioFrame audioFrame = new RTCEngine.RTCPlayBackAudioFrame();
                byte[] mixAudioData = new byte[iAudioFrame.getDataBuffer().limit()];
                iAudioFrame.getDataBuffer().get(mixAudioData);
                audioFrame.buffer = mixAudioData;
                audioFrame.bufferLength = iAudioFrame.data_size();
                audioFrame.bytesPerSample = 2;
                audioFrame.channels = iAudioFrame.channel().value();
                audioFrame.renderTimeMs = iAudioFrame.timestamp_us() / 1000;
                audioFrame.samplesPerSec = iAudioFrame.sample_rate().value();
                audioFrame.samples = audioFrame.samplesPerSec / 100;
                observer.onPlaybackAudioData(audioFrame);
            }
        }

        // Same conversion as the record path, with the sender's uid parsed to long (-1 when not
        // numeric).
        @Override
        public void onRemoteUserAudioFrame(RemoteStreamKey remoteStreamKey, IAudioFrame iAudioFrame) {
            RTCEngine.IRTCMediaAudioProcess listener = mediaAudioProcessListener;
            if (listener != null) {
                long uid = parseUserId(remoteStreamKey.getUserId());
                RTCEngine.RTCAudioData audioData = new RTCEngine.RTCAudioData();
                byte[] audioBuffer = new byte[iAudioFrame.getDataBuffer().limit()];
                iAudioFrame.getDataBuffer().get(audioBuffer);
                audioData.buffer = audioBuffer;
                audioData.bufferLength = iAudioFrame.data_size();
                audioData.bytesPerSample = 2;
                audioData.channels = iAudioFrame.channel().value();
                audioData.renderTimeMs = iAudioFrame.timestamp_us() / 1000;
                audioData.samplesPerSec = iAudioFrame.sample_rate().value();
                audioData.samples = audioData.samplesPerSec / 100;
                listener.didRenderAudioData(uid, audioData);
            }
        }

        // Left empty; mixed frames are not forwarded.
        @Override
        public void onMixedAudioFrame(IAudioFrame iAudioFrame) {
        }
    };

    /**
     * Switches the record and remote-user frame callbacks with the listener. The shared observer
     * is unregistered only when the playback observer is also null. mRTCVideo is used without a
     * null check, so this must be called while the engine exists.
     */
    @Override
    public void setMediaAudioProcessListener(RTCEngine.IRTCMediaAudioProcess listener) {
        Logger.i("VolcEngine setMediaAudioProcessListener");
        this.mediaAudioProcessListener = listener;

        // Only the record and remote-user callbacks are disabled, so a playback observer keeps
        // receiving frames.
        if (mediaAudioProcessListener == null) {
            mRTCVideo.disableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_RECORD);
            mRTCVideo.disableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_REMOTE_USER);
        }

        if (mediaAudioProcessListener == null && mediaAudioObserver == null) {
            mRTCVideo.registerAudioFrameObserver(null);
        } else {
            AudioFormat audioFormat = new AudioFormat(AudioSampleRate.AUDIO_SAMPLE_RATE_AUTO, AudioChannel.AUDIO_CHANNEL_AUTO);
            // Remote-user frames are requested in the engine's automatic format, unlike the fixed
            // formats of the record and playback paths.
            mRTCVideo.enableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_REMOTE_USER, audioFormat);
            // A format stored by setRecordingAudioParameters takes precedence and is enabled
            // again. The 16 kHz mono default is applied only when none was set, so calling this
            // later does not overwrite a custom record format.
            if (mAudioFormat == null) {
                AudioFormat recordFormat = new AudioFormat(AudioSampleRate.AUDIO_SAMPLE_RATE_16000, AudioChannel.AUDIO_CHANNEL_MONO);
                mRTCVideo.enableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_RECORD, recordFormat);
            } else {
                mRTCVideo.enableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_RECORD, mAudioFormat);
            }
            mRTCVideo.registerAudioFrameObserver(iAudioFrameObserver);
        }
    }

    /**
     * Playback counterpart of setMediaAudioProcessListener, with a fixed 16 kHz mono format. It
     * also dereferences mRTCVideo without a null check, so the engine must exist.
     */
    @Override
    public void setPlayBackAudioObserver(RTCEngine.IRTCAudioObserver observer) {
        Logger.i("VolcEngine setPlayBackAudioObserver");
        this.mediaAudioObserver = observer;

        if (mediaAudioObserver == null) {
            mRTCVideo.disableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_PLAYBACK);
        }

        if (mediaAudioProcessListener == null && mediaAudioObserver == null) {
            mRTCVideo.registerAudioFrameObserver(null);
        } else {
            AudioFormat audioFormat = new AudioFormat(AudioSampleRate.AUDIO_SAMPLE_RATE_16000, AudioChannel.AUDIO_CHANNEL_MONO);
            mRTCVideo.enableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_PLAYBACK, audioFormat);
            mRTCVideo.registerAudioFrameObserver(iAudioFrameObserver);
        }
    }

    /**
     * Stores the format even without an engine, so a later setMediaAudioProcessListener applies
     * it. It re-enables the record callback immediately when the engine exists and always returns
     * 0.
     */
    @Override
    public int setRecordingAudioParameters(int sampleRate, int channels) {
        mAudioFormat = new AudioFormat(AudioSampleRate.fromId(sampleRate), AudioChannel.fromId(channels));
        if (mRTCVideo != null) {
            mRTCVideo.enableAudioFrameCallback(AudioFrameCallbackMethod.AUDIO_FRAME_CALLBACK_RECORD, mAudioFormat);
        }
        return 0;
    }

    /**
     * Joins the main room and then publishes or unpublishes audio and video according to
     * mPublishAudio and mPublishVideo, sending a publish-state notice for each. A missing engine
     * returns -1, and an engine result of -2 is returned as 0.
     */
    @Override
    public int joinRoom() {
        Logger.i("VolcEngine joinRoom " + mRoomid + " " + mUserid + " with version: " + RTCVideo.getSDKVersion());
        if (mLogReport != null) {
            mLogReport.setRoomid(mRoomid);
        }

        mJoinRoomStartTime = System.currentTimeMillis();
        int result = -1;
        if (mRTCVideo != null) {
            // Computed before the join, which may synthesize and store the local main stream id.
            // It is sent in the user's extraInfo together with mPlanId under "liveId".
            String mainStreamid = getStreamId(mUserid, true);
            String extraInfo = "";
            try {
                JSONObject json = new JSONObject();
                json.put("mainStream", mainStreamid);
                json.put("liveId", mPlanId);
                extraInfo = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared before joining, so setRole only stores a role until onRoomStateChanged
            // confirms the join.
            isJoinedRoom = false;
            // leaveRoom destroyed the last room, so a join after it creates the room again.
            if (mRTCRoom == null) {
                mRTCRoom = mRTCVideo.createRTCRoom(mRoomid);
                mRTCRoom.setRTCRoomEventHandler(mRTCRoomEventHandler);
            }
            // The user joins hidden; onRoomStateChanged makes a broadcaster visible, and setRole
            // changes visibility later.
            mRTCRoom.setUserVisibility(false);
            UserInfo userInfo = new UserInfo(String.valueOf(mUserid), extraInfo);
            // The default-mute flags are read here and passed negated as the last two config
            // arguments, so setDefaultMuteAll* takes effect at this join.
            RTCRoomConfig roomConfig = new RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_INTERACTIVE_PODCAST, true, !mDefaultMuteAllAudioStream, !mDefaultMuteAllVideoStream);
            result = mRTCRoom.joinRoom(mToken, userInfo, roomConfig);
            Logger.i("VolcEngine joinRoom result = " + result + " -> RTCRoom.joinRoom, mPublishAudio:" + mPublishAudio + ", mPublishVideo:" + mPublishVideo + ", extraInfo:" + extraInfo);
            // Logged from the desired flags before the publish calls below are made.
            reportAudioPublished(mPublishAudio);
            reportVideoPublished(mPublishVideo);

            // 音频推流
            if (mPublishAudio) {
                // Publishing is requested right after joinRoom returns, whatever its result.
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                if (mObserver != null) {
                    mObserver.onPublishAudioStateChanged(mPublishAudioState, PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcEngine call mObserver.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:3");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishAudioStateChanged(mainStreamid, mPublishAudioState, PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcEngine call mListenerEx.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:3");
                }

                mPublishAudioState = PUBLISH_STATE_PUBLISHED;
            } else {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                if (mObserver != null) {
                    mObserver.onPublishAudioStateChanged(mPublishAudioState, PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcEngine call mObserver.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishAudioStateChanged(mainStreamid, mPublishAudioState, PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcEngine call mListenerEx.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1");
                }

                mPublishAudioState = PUBLISH_STATE_UNPUBLISH;
            }

            // 视频推流
            if (mPublishVideo) {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                if (mObserver != null) {
                    mObserver.onPublishVideoStateChanged(mPublishVideoState, PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcEngine call mObserver.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishVideoStateChanged(mPublishVideoState, PUBLISH_STATE_PUBLISHED, mainStreamid);
                    Logger.i("VolcEngine call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3, streamId:" + mainStreamid);
                }

                mPublishVideoState = PUBLISH_STATE_PUBLISHED;
            } else {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                if (mObserver != null) {
                    mObserver.onPublishVideoStateChanged(mPublishVideoState, PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcEngine call mObserver.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishVideoStateChanged(mPublishVideoState, PUBLISH_STATE_UNPUBLISH, mainStreamid);
                    Logger.i("VolcEngine call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1, streamId:" + mainStreamid);
                }

                mPublishVideoState = PUBLISH_STATE_UNPUBLISH;
            }
        }
        // Callers see -2 from the engine as success.
        if (result == -2) {
            result = 0;
        }
        return result;
    }

    private long leaveRoomStartTime;
    /**
     * Leaves and destroys the main room, so any later engine-side room call does nothing until a
     * join creates a room again. mRoomid is kept, so a plain joinRoom returns to the same room.
     * Registered channels are not touched.
     */
    @Override
    public void leaveRoom() {
        leaveRoomStartTime = System.currentTimeMillis();
        isJoinedRoom = false;
        if (mRTCRoom != null) {
            mRTCRoom.leaveRoom();
            mRTCRoom.destroy();
            mRTCRoom = null;
            Logger.i("VolcEngine leaveRoom  -> RTCRoom.leaveRoom");
        }
        if (mLogReport != null) {
            // The reported duration covers the leave and destroy calls made just above.
            mLogReport.leaveRoom(mRoomid, mUserid, LOGErrorCode.LOG_Success.value, "LeaveRoom bye bye", System.currentTimeMillis() - leaveRoomStartTime);
        }
    }

    /**
     * Releases the lifecycle observer and the volume receiver, destroys the engine and forgets all
     * channels. Afterwards mRTCVideo is null.
     */
    @Override
    public void destory() {
        if (mAppLifecycleObserver != null) {
            mAppLifecycleObserver.clean();
        }
        if (mVolumeChangeManager != null) {
            mVolumeChangeManager.unregisterVolumeReceiver();
        }
        RTCVideo.destroyRTCVideo();
        mRTCVideo = null;
        clearAllChannels();
        Logger.i("VolcEngine destory engine -> RTCVideo.destroyRTCVideo");
    }

    @Override
    public String getSdkVersion() {
        Logger.i("VolcEngine getSdkVersion -> RTCVideo.getSdkVersion");
        return RTCVideo.getSDKVersion();
    }

    /**
     * Clears mCameraDisconnect, so one disconnect leads to at most one automatic restart.
     */
    private void startVideoCapture() {
        if (mRTCVideo != null) {
            mRTCVideo.startVideoCapture();
            mCameraDisconnect = false;
        }
    }

    private void stopVideoCapture() {
        if (mRTCVideo != null) {
            mRTCVideo.stopVideoCapture();
            mCameraDisconnect = false;
        }
    }

    /**
     * Starts or stops camera capture. streamId is not used, and -1 is returned when the engine is
     * gone.
     */
    @Override
    public int enableLocalVideo(String streamId, boolean isOn) {
        Logger.i("VolcEngine enableLocalVideo  enable:" + isOn + (isOn ? " -> RTCVideo.startVideoCapture" : " -> RTCVideo.stopVideoCapture"));
        if (mRTCVideo != null) {
            if (isOn) {
                startVideoCapture();
            } else {
                stopVideoCapture();
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Records localStreamId, which parseOrgId reads, before starting or stopping microphone
     * capture.
     */
    @Override
    public int enableLocalAudio(String localStreamId, boolean enable) {
        Logger.i("VolcEngine enableLocalAudio enable:" + enable + (enable ? " -> RTCVideo.startAudioCapture": "-> RTCVideo.stopAudioCapture") + ", streamId:" + localStreamId);
        this.mLocalStreamId = localStreamId;
        if (null != this.mRTCVideo) {
            if (enable) {
                this.mRTCVideo.startAudioCapture();
            }else {
                this.mRTCVideo.stopAudioCapture();
            }
            return 0;
        }
        return -1;
    }

    /**
     * Reads an optional "InstitutionId" into mOrignId, defaulting to "default" when the value is
     * absent. For example {"InstitutionId":"org7"} sets org7. Malformed JSON is printed and
     * ignored, and 0 is always returned.
     */
    @Override
    public int setParams(String params) {
        try {
            JSONObject json = new JSONObject(params);
            if (json.has("InstitutionId")) {
                this.mOrignId = json.optString("InstitutionId", "default");
                Logger.i("VolcEngine InstitutionId:" + mOrignId);
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
        return 0;
    }

    // The organisation id is the first "_"-separated field of the local stream id.
    public String parseOrgId() {
        // With no local stream id, the value from setParams, or "default", is used.
        if (TextUtils.isEmpty(mLocalStreamId)) {
            return mOrignId;
        }

        String[] array = mLocalStreamId.split("_");
        // split drops trailing empty strings, so an id made only of underscores such as "___"
        // gives length 0 and falls back.
        if (array.length == 0) {
            return mOrignId;
        }

        // For example "org7_r1_42_1" gives "org7"; an id with no underscore is returned whole.
        return array[0];
    }
    /**
     * Records the desired video publish flag and the local stream id first, so a later joinRoom
     * uses them even when no room exists now. With a room, it publishes or unpublishes video,
     * notifies both receivers with the old and new state, and logs the change.
     */
    @Override
    public int muteLocalVideo(String localStreamId, boolean mute) {
        mPublishVideo = !mute;
        this.mLocalStreamId = localStreamId;
        storeStreamId(mRoomid, mUserid, localStreamId);
        if (null != mRTCRoom) {
            if (mute) {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                if(this.mObserver!=null) {
                    this.mObserver.onPublishVideoStateChanged(mPublishVideoState, PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcEngine call mObserver.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1");
                }
                if(this.mListenerEx!=null){
                    String streamId = getStreamId(mUserid, true);
                    this.mListenerEx.onPublishVideoStateChanged(mPublishVideoState, PUBLISH_STATE_UNPUBLISH, streamId);
                    Logger.i("VolcEngine call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1, streamId:" + streamId);

                }
                mPublishVideoState = PUBLISH_STATE_UNPUBLISH;

            } else {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);

                if(this.mObserver!=null) {
                    this.mObserver.onPublishVideoStateChanged(mPublishVideoState, PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcEngine call mObserver.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3");

                }
                if(this.mListenerEx!=null){
                    String streamId = getStreamId(mUserid, true);
                    this.mListenerEx.onPublishVideoStateChanged(mPublishVideoState, PUBLISH_STATE_PUBLISHED, streamId);
                    Logger.i("VolcEngine call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3, streamId:" + streamId);
                }
                mPublishVideoState = PUBLISH_STATE_PUBLISHED;

            }
            // Called only while a room exists, so a mute made between leaveRoom and joinRoom
            // reaches the log when joinRoom runs.
            reportVideoPublished(!mute);
            if (mLogReport != null) {
                if (mute) {
                    mLogReport.addImportantEvents("3", "5", null, -1);
                } else {
                    mLogReport.addImportantEvents("3", "7", null, -1);
                }

            }
        }
        Logger.i("VolcEngine muteLocalVideo enable:" + mute + (mute? " -> RTCRoom.unpublishStream" :" -> mRTCRoom.publishStream"));
        return 0;
    }

    /**
     * Like muteLocalVideo for audio, except that only mObserver is told of the publish-state
     * change; mListenerEx gets no audio publish notice here.
     */
    @Override
    public int muteLocalAudio(String localStreamId, boolean mute) {
        mPublishAudio = !mute;
        this.mLocalStreamId = localStreamId;
        storeStreamId(mRoomid, mUserid, localStreamId);
        if (null != mRTCRoom) {
            if (mute) {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);

                reportAudioPublished(false);
                if(this.mObserver!=null) {
                    this.mObserver.onPublishAudioStateChanged(mPublishAudioState, PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcEngine call mObserver.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1");
                }
                mPublishAudioState = PUBLISH_STATE_UNPUBLISH;
            } else {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);

                reportAudioPublished(true);
                if(this.mObserver!=null) {
                    this.mObserver.onPublishAudioStateChanged(mPublishAudioState, PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcEngine call mObserver.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:3");
                }
                mPublishAudioState = PUBLISH_STATE_PUBLISHED;
            }
            if (mLogReport != null) {
                if (mute) {
                    mLogReport.addImportantEvents("3", "6", null, -1);
                } else {
                    mLogReport.addImportantEvents("3", "8", null, -1);
                }

            }
        }
        Logger.i("VolcEngine muteLocalAudio enable:" + mute + (mute ? " -> RTCRoom.unpublishStream" : " -> RTCRoom.publishStream") + ", streamId:" + localStreamId);
        return 0;
    }

    /**
     * Both branches log a publish start for video; they differ only in the published flag passed
     * to the log.
     */
    public void reportVideoPublished(boolean enable) {
        if (mLogReport == null) {
            return;
        }
        if (enable) {
            mLogReport.LogStartPublish(LOGMediaType.LOG_MEDIA_VIDEO.value);
            mLogReport.setVideoPublished(true);
        } else {
            mLogReport.LogStartPublish(LOGMediaType.LOG_MEDIA_VIDEO.value);
            mLogReport.setVideoPublished(false);
        }
    }

    /**
     * Audio counterpart of reportVideoPublished: both branches log a publish start and differ only
     * in the flag.
     */
    public void reportAudioPublished(boolean enable) {
        if (mLogReport == null) {
            return;
        }
        if (enable) {
            mLogReport.LogStartPublish(LOGMediaType.LOG_MEDIA_AUDIO.value);
            mLogReport.setAudioPublished(true);
        } else {
            mLogReport.LogStartPublish(LOGMediaType.LOG_MEDIA_AUDIO.value);
            mLogReport.setAudioPublished(false);
        }
    }

    /**
     * Records the stream id under the main room first, so callbacks for this uid resolve to it. It
     * then subscribes or unsubscribes video on the main or screen stream as isMainStream decides.
     * The log entries are written even without a room.
     */
    @Override
    public void muteRemoteVideo(long uid, String streamId, boolean mute) {
        storeStreamId(mRoomid, uid, streamId);
        if (null != mRTCRoom) {
            if (isMainStream(streamId)) {
                if (mute) {
                    mRTCRoom.unsubscribeStream(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                } else {
                    mRTCRoom.subscribeStream(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                }
            } else {
                if (mute) {
                    mRTCRoom.unsubscribeScreen(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                } else {
                    mRTCRoom.subscribeScreen(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                }
            }

        }
        if (mLogReport != null) {
            if (mute) {
                mLogReport.LogStopPlay(uid, LOGMediaType.LOG_MEDIA_VIDEO.value);
                mLogReport.addImportantEvents("3", "9", null, uid);
            } else {
                // An unmute logs a remote-video arrival with a time of 0.
                mLogReport.LogStaticRemoteVideoIn(uid, 0);
                mLogReport.addImportantEvents("3", "11", null, uid);
            }
        }
        Logger.i("VolcEngine muteRemoteVideo mute = " + mute + ", uid:" + uid + ", streamId:" + streamId + " -> ");
    }

    /**
     * Audio counterpart of muteRemoteVideo: stores the stream id, subscribes or unsubscribes audio
     * on the main or screen stream, and logs the change even without a room.
     */
    @Override
    public void muteRemoteAudio(long uid, String streamId, boolean mute) {
        storeStreamId(mRoomid, uid, streamId);
        if (null != mRTCRoom) {
            if (isMainStream(streamId)) {
                if (mute) {
                    mRTCRoom.unsubscribeStream(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                } else {
                    mRTCRoom.subscribeStream(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                }
            } else {
                if (mute) {
                    mRTCRoom.unsubscribeScreen(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                } else {
                    mRTCRoom.subscribeScreen(String.valueOf(uid), MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                }
            }

        }
        if (mLogReport != null) {
            if (mute) {
                mLogReport.LogStopPlay(uid, LOGMediaType.LOG_MEDIA_AUDIO.value);
                mLogReport.addImportantEvents("3", "10", null, uid);
            } else {
                mLogReport.LogStaticRemoteAudioIn(uid, 0);
                mLogReport.addImportantEvents("3", "12", null, uid);
            }
        }
        Logger.i("VolcEngine muteRemoteAudio mute = " + mute + ", uid:" + uid);
    }

    /**
     * Pauses or resumes video of every subscribed stream in the main room without unsubscribing,
     * so resuming restores the same subscriptions.
     */
    @Override
    public void muteAllRemoteVideo(boolean mute) {
        if (null != mRTCRoom) {
            if (mute) {
                mRTCRoom.pauseAllSubscribedStream(PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_VIDEO);
            } else {
                mRTCRoom.resumeAllSubscribedStream(PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_VIDEO);
            }

        }
        if (mLogReport != null) {
            if (mute) {
                mLogReport.addImportantEvents("3", "1", null, -1);
            } else {
                mLogReport.addImportantEvents("3", "3", null, -1);
            }
        }
        Logger.i("VolcEngine muteAllRemoteVideo mute = " + mute + (mute ? " -> RTCRoom.pauseAllSubscribedStream":" -> RTCRoom.resumeAllSubscribedStream"));
    }

    /**
     * Audio counterpart of muteAllRemoteVideo; the log event is written even without a room.
     */
    @Override
    public void muteAllRemoteAudio(boolean mute) {
        if (null != mRTCRoom) {
            if (mute) {
                mRTCRoom.pauseAllSubscribedStream(PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_AUDIO);
            } else {
                mRTCRoom.resumeAllSubscribedStream(PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_AUDIO);
            }
        }
        if (mLogReport != null) {
            if (mute) {
                mLogReport.addImportantEvents("3", "2", null, -1);
            } else {
                mLogReport.addImportantEvents("3", "4", null, -1);
            }
        }
        Logger.i("VolcEngine muteAllRemoteAudio mute = " + mute);
    }

    /**
     * Passes the state to the base class first, even when the engine is gone, then returns -2
     * without logging if mRTCVideo is null.
     */
    @Override
    public int setActivityState(int state) {
        super.setActivityState(state);
        if (null == mRTCVideo) {
            return -2;
        }
        if(mLogReport!= null){
            mLogReport.appStateChanged(state);
        }
        return 0;
    }

    /**
     * Accepts only a TextureView or a SurfaceView and returns -1 for other views or without an
     * engine. The accepted view is kept for startPreview, and the engine's result is returned.
     */
    @Override
    public int setupLocalVideo(View view) {
        if (null == mRTCVideo) {
            return -1;
        }
        VideoCanvas videoCanvas;
        if (view instanceof TextureView) {
            videoCanvas = new VideoCanvas((TextureView) view, mLocalRenderMode);
        } else if (view instanceof SurfaceView) {
            videoCanvas = new VideoCanvas((SurfaceView) view, mLocalRenderMode);
        } else {
            Logger.e("setupLocalVideo local view is not SurfaceView!");
            return -1;
        }
        mLocalRenderView = view;
        int ret = mRTCVideo.setLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, videoCanvas);
        Logger.i("VolcEngine setupLocalVideo with view: " + view + ", uid: " + mUserid + ", ret = " + ret);
        return ret;
    }

    /**
     * The TextureView overload skips the type check but also keeps the view for startPreview.
     */
    @Override
    public int setupLocalVideo(TextureView view) {
        if (null == mRTCVideo) {
            return -1;
        }

        VideoCanvas videoCanvas = new VideoCanvas(view, mLocalRenderMode);
        mLocalRenderView = view;
        int ret = mRTCVideo.setLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, videoCanvas);
        Logger.i("VolcEngine setupLocalVideo with TextureView: " + view + ", uid: " + mUserid + ", ret = " + ret);
        return ret;
    }

    /**
     * Maps Hidden to 1 and Fit to 2, and any other mode keeps 1. The mode updates the current
     * local canvas when the engine exists and is stored for canvases created later.
     */
    @Override
    public void setLocalRenderMode(RTCEngine.RTCVideoRenderMode renderMode) {
        // 1 = fill (hidden), 2 = fit
        int mode = 1;
        if (renderMode == RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeHidden) {
            mode = 1;
        } else if (renderMode == RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeFit) {
            mode = 2;
        }
        if (null != mRTCVideo) {
            mRTCVideo.updateLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, mode, 0);
        }
        Logger.i("VolcEngine setLocalRenderMode  mode:" + renderMode.getValue() +" -> RTCVideo.updateLocalVideoCanvas with targetMode:" + mode);
        // Stored even without an engine, so the next setupLocalVideo or startPreview uses it.
        mLocalRenderMode = mode;
    }

    /**
     * Binds a view to a remote stream. The room comes from the stream id when it has five "_"
     * fields, otherwise from mRoomid; for example "org7_r2_acc_live_1" selects room r2. Does
     * nothing without an engine.
     */
    @Override
    public void setupRemoteVideo(View view, long uid, String streamId) {
        Logger.i("VolcEngine setupRemoteVideo uid = "+ uid + ",streamID:" + streamId + ", mRoomid:" + mRoomid +" -> RTCVideo.setRemoteVideoCanvas");
        if (null != mRTCVideo) {
            VideoCanvas videoCanvas = new VideoCanvas();
            // The mode last set for this uid by setRemoteRenderMode, or 1 when none has been set.
            if (mRemoteRenderModeMap.containsKey(uid)) {
                videoCanvas.renderMode = mRemoteRenderModeMap.get(uid);
            } else {
                videoCanvas.renderMode = 1;
            }
            String roomId = mRoomid;
            // A five-field stream id carries its room id in the second field.
            String[] array = streamId.split("_");
            if (array.length == 5) {
                roomId = array[1];
            }
            videoCanvas.renderView = view;
            // A stream id not yet stored is classified by its field count: four fields mean main
            // and five mean screen.
            boolean isMainStream = isMainStream(streamId);
            RemoteStreamKey remoteStreamKey = new RemoteStreamKey(roomId, String.valueOf(uid), isMainStream ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN);
            Logger.i("VolcEngine setupRemoteVideo uid = "+ uid + ",streamID:" + streamId + ", isMainStream:" + isMainStream + ", roomId:" + roomId);
            mRTCVideo.setRemoteVideoCanvas(remoteStreamKey, videoCanvas);

        }
    }

    /**
     * Same as the overload above but with an explicit room. It returns -2 without an engine and 0
     * otherwise.
     */
    @Override
    public int setupRemoteVideo(View view, long uid, String channelId, String streamId) {
        Logger.i("VolcEngine setupRemoteVideo with channelId uid = "+ uid + ", channelId:" + channelId + ", streamID:" + streamId +" -> RTCVideo.setRemoteVideoCanvas");
        if (null == mRTCVideo) {
            return -2;
        }
        VideoCanvas videoCanvas = new VideoCanvas();
        if (mRemoteRenderModeMap.containsKey(uid)) {
            videoCanvas.renderMode = mRemoteRenderModeMap.get(uid);
        } else {
            videoCanvas.renderMode = 1;
        }

        videoCanvas.renderView = view;
        boolean isMainStream = isMainStream(streamId);
        RemoteStreamKey remoteStreamKey = new RemoteStreamKey(channelId, String.valueOf(uid), isMainStream ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN);
        Logger.i("VolcEngine setupRemoteVideo uid = "+ uid + ",streamID:" + streamId + ", isMainStream:" + isMainStream + ", channelId:" + channelId);
        mRTCVideo.setRemoteVideoCanvas(remoteStreamKey, videoCanvas);
        return 0;
    }

    /**
     * Profile numbers accepted by setAudioProfile, which compares them with each constant's
     * ordinal().
     */
    public static enum AudioProfile {
        DEFAULT(0),
        SPEECH_STANDARD(1),
        MUSIC_STANDARD(2),
        MUSIC_STANDARD_STEREO(3),
        MUSIC_HIGH_QUALITY(4),
        MUSIC_HIGH_QUALITY_STEREO(5);

        private int value = 0;

        AudioProfile(int value) {
            this.value = value;
        }
        
        /**
         * Static, so it takes the constant as an argument instead of reading it from an instance.
         */
        public static int getValue(AudioProfile audioProfile) {
            return audioProfile.value;
        }
    }
    
    /**
     * Scenario numbers accepted by setAudioProfile, which compares them with each constant's
     * ordinal().
     */
    public static enum AudioScenario {
        DEFAULT(0),
        CHATROOM_ENTERTAINMENT(1),
        EDUCATION(2),
        GAME_STREAMING(3),
        SHOWROOM(4),
        CHATROOM_GAMING(5),
        IOT(6),
        MEETING(8);

        private int value = 0;

        AudioScenario(int value) {
            this.value = value;
        }
        
        public static int getValue(AudioScenario scenario) {
            return scenario.value;
        }
    }

    /**
     * Maps Hidden and any mode other than Fit to 1, and Fit to 2. It updates the canvas of the
     * given stream in the main room when the engine exists and stores the mode per uid for
     * canvases created later.
     */
    @Override
    public void setRemoteRenderMode(long uid, RTCEngine.RTCVideoRenderMode mode, String streamId) {
        int targetMode = 1;
        if (mode != RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeHidden) {
            targetMode = RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeFit == mode
                    ? 2 : 1;
        }
        StreamIndex streamIndex = isMainStream(streamId) ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN;
        if (this.mRTCVideo != null) {
            RemoteStreamKey remoteStreamKey = new RemoteStreamKey(mRoomid, String.valueOf(uid), streamIndex);
            this.mRTCVideo.updateRemoteStreamVideoCanvas(remoteStreamKey, targetMode, 0);
        }
        // Keyed by uid only, so the last call for either of a user's streams sets the mode both
        // later canvases use.
        mRemoteRenderModeMap.put(uid, targetMode);
        Logger.i("VolcEngine setRemoteRenderMode  mode:"
                + mode.getValue()
                + ", uid:"
                + uid
                + " -> RTCVideo.updateRemoteStreamVideoCanvas"
                + " targetMode:" + targetMode);
    }

    /**
     * Same mapping and storage as the overload above; mirrorMode is only logged.
     */
    @Override
    public void setRemoteRenderMode(
            long uid, RTCEngine.RTCVideoRenderMode mode, int mirrorMode, String streamId) {
        int targetMode = 1;
        if (mode != RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeHidden) {
            targetMode = RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeFit == mode
                    ? 2 : 1;
        }
        StreamIndex streamIndex = isMainStream(streamId) ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN;
        if (this.mRTCVideo != null) {
            RemoteStreamKey remoteStreamKey = new RemoteStreamKey(mRoomid, String.valueOf(uid), streamIndex);
            this.mRTCVideo.updateRemoteStreamVideoCanvas(remoteStreamKey, targetMode, 0);
        }
        mRemoteRenderModeMap.put(uid, targetMode);
        Logger.i("VolcEngine setRemoteRenderMode "
                + " mode:"
                + mode.getValue()
                + ", uid:"
                + uid
                + " -> RTCVideo.updateRemoteStreamVideoCanvas"
                + " targetMode:" + targetMode + ", mirrorMode=" + mirrorMode);
    }

    /**
     * Returns the last state recorded by onConnectionStateChanged, starting at 1 (disconnected).
     */
    @Override
    public int getConnectionState() {
        Logger.i("VolcEngine getConnectionState"
                + " mCurrentConnectionState = " + this.mCurrentConnectionState);
        return this.mCurrentConnectionState;
    }

    /**
     * 调整音质
     *
     * @param profile  音质档位
     * @param scenario 场景类型
     */
    @Override
    public int setAudioProfile(int profile, int scenario) {
        Logger.i("VolcEngine setAudioProfile"
                + " profile = " + profile
                + " scenario = " + scenario);

        // Unmatched profile numbers keep the default profile. For example 1 selects the standard
        // profile and 2 or 4 the HD mono profile. The result is applied only when the engine
        // exists.
        AudioProfileType audioProfileType = AudioProfileType.AUDIO_PROFILE_DEFAULT;
        if (profile == AudioProfile.SPEECH_STANDARD.ordinal()) {
            audioProfileType = AudioProfileType.AUDIO_PROFILE_STANDARD;
        } else if (profile == AudioProfile.MUSIC_STANDARD.ordinal()) {
            audioProfileType = AudioProfileType.AUDIO_PROFILE_HD_MONO;
        } else if (profile == AudioProfile.MUSIC_STANDARD_STEREO.ordinal()) {
            audioProfileType = AudioProfileType.AUDIO_PROFILE_STANDARD_STEREO;
        } else if (profile == AudioProfile.MUSIC_HIGH_QUALITY_STEREO.ordinal()) {
            audioProfileType = AudioProfileType.AUDIO_PROFILE_HD;
        } else if (profile == AudioProfile.MUSIC_HIGH_QUALITY.ordinal()) {
            audioProfileType = AudioProfileType.AUDIO_PROFILE_HD_MONO;
        }
        if (this.mRTCVideo != null) {
            this.mRTCVideo.setAudioProfile(audioProfileType);
        }

        AudioScenarioType audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        // Compared with ordinal(). For example 1 selects the communication scenario and 3 game
        // streaming, while every other number, matched or not, keeps the music scenario. 0 is
        // always returned.
        if (scenario == AudioScenario.CHATROOM_ENTERTAINMENT.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_COMMUNICATION;
        } else if (scenario == AudioScenario.EDUCATION.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        } else if (scenario == AudioScenario.GAME_STREAMING.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_GAME_STREAMING;
        } else if (scenario == AudioScenario.SHOWROOM.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        } else if (scenario == AudioScenario.CHATROOM_GAMING.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        } else if (scenario == AudioScenario.IOT.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        } else if (scenario == AudioScenario.MEETING.ordinal()) {
            audioScenarioType = AudioScenarioType.AUDIO_SCENARIO_MUSIC;
        }
        if (this.mRTCVideo != null) {
            this.mRTCVideo.setAudioScenario(audioScenarioType);
        }

        return 0;
    }

    /**
     * 获取渲染view
     *
     * @return view
     */
    @Override
    public View createRendererView() {
        // The surface is marked as a media overlay, so it is placed above another regular
        // SurfaceView in the window, though still behind the window itself.
        Logger.i("VolcEngine createRendererView");
        SurfaceView surfaceView = new SurfaceView(this.mContext);
        surfaceView.setZOrderMediaOverlay(true);
        return surfaceView;
    }

    /**
     * 获取渲染TextureView
     *
     * @return TextureView
     */
    @Override
    public TextureView createTextureView() {
        return new TextureView(mContext);
    }

    /**
     * 开始视频采集，并开始渲染本地视频流
     */
    @Override
    public void startPreview() {
        // Re-creates the local canvas from the saved view with the current render mode, then
        // starts capture. Without a saved view it only starts capture, and without an engine it
        // does nothing.
        if (mRTCVideo != null) {
            if (mLocalRenderView == null) {
                Logger.i("VolcEngine startPreview "
                        + " mLocalRenderView is null");
            } else {
                VideoCanvas videoCanvas = null;
                if (mLocalRenderView instanceof TextureView) {
                    videoCanvas = new VideoCanvas((TextureView) mLocalRenderView, this.mLocalRenderMode);
                } else if (mLocalRenderView instanceof SurfaceView) {
                    videoCanvas = new VideoCanvas((SurfaceView) mLocalRenderView, this.mLocalRenderMode);
                } else {
                    Logger.e("startPreview is not SurfaceView!");
                }
                int ret = mRTCVideo.setLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, videoCanvas);
                Logger.i("VolcEngine startPreview setLocalVideoCanvas"
                        + " renderView: " + this.mLocalRenderView
                        + ", uid: " + mUserid
                        + ", ret = " + ret
                        + " -> RTCVideo.setLocalVideoCanvas"
                );
            }

            startVideoCapture();
        }
    }

    /**
     * 停止渲染本地视频流，并且关闭摄像头采集
     */
    @Override
    public void stopPreview() {
        // Replaces the local canvas with an empty one to detach the view, then stops capture. The
        // saved view is kept for the next startPreview.
        if (mRTCVideo != null) {
            int ret = mRTCVideo.setLocalVideoCanvas(StreamIndex.STREAM_INDEX_MAIN, new VideoCanvas());
            Logger.i("VolcEngine stopPreview"
                    + " , uid: " + mUserid
                    + ", ret = " + ret
                    + " -> RTCVideo.setLocalVideoCanvas");

            stopVideoCapture();
        }
    }

    /**
     * 切换前置/后置摄像头
     */
    @Override
    public void switchCamera() {
        // Flips between front and back camera. The flag changes only when the engine exists, so it
        // stays in step with the engine.
        if (mRTCVideo != null) {
            mUseFontCamera = !mUseFontCamera;
            this.mRTCVideo.switchCamera(mUseFontCamera ? CameraId.CAMERA_ID_FRONT : CameraId.CAMERA_ID_BACK);
            Logger.i("VolcEngine switchCamera "
                    + " mUseFontCamera:" + mUseFontCamera
                    + " -> RTCVideo.switchCamera");
        }
    }

    /**
     * 开启本地镜像
     *
     * @param isMirror 镜像模式
     */
    @Override
    public void setMirror(boolean isMirror) {
        // Mirrors only the rendered preview, not the encoded stream. The flag is stored only when
        // the engine exists.
        if (mRTCVideo != null) {
            mLocalMirror = isMirror;
            mRTCVideo.setLocalVideoMirrorType(isMirror ? MirrorType.MIRROR_TYPE_RENDER : MirrorType.MIRROR_TYPE_NONE);
        }
        Logger.i("VolcEngine setMirror "
                + " isMirror:" + isMirror
                + " -> RTCVideo.setLocalVideoMirrorType");
    }

    /**
     * 配置本地分辨率与码率
     *
     * @param streamId 流ID
     * @param width    视频流宽度（px）
     * @param height   视频流高度（px）
     * @param bitrate  本地预设码率 RTCEngine.RTCEngineVideoBitrate
     * @param mode     画面方向模式
     */
    @Override
    public void setVideoEncoderConfiguration(String streamId, int width, int height, RTCEngine.RTCEngineVideoBitrate bitrate, RTCEngine.RTC_ORIENTATION_MODE mode) {
        // Applies width, height, the preset's value as maximum bitrate and the last stored mFps,
        // then forces portrait orientation. streamId is not used, and nothing is applied without
        // an engine.
        if (mRTCVideo != null) {
            VideoEncoderConfig encoderConfig = new VideoEncoderConfig();
            encoderConfig.width = width;
            encoderConfig.height = height;
            encoderConfig.frameRate = mFps;
            encoderConfig.maxBitrate = bitrate.getValue();

            mRTCVideo.setVideoEncoderConfig(encoderConfig);

            // 方向固定为竖屏，不使用 mode
            mRTCVideo.setVideoOrientation(VideoOrientation.Portrait);
        }
        Logger.i("VolcEngine setVideoEncoderConfiguration width = %d height = %d bitrate = %d "
                + "  -> RTCVideo.setVideoEncoderConfig, RTCVideo.setVideoOrientation", width, height, bitrate);
    }

    /**
     * 配置本地分辨率、帧率与码率
     *
     * @param streamId 流ID
     * @param width    视频流宽度（px）
     * @param height   视频流高度（px）
     * @param fps      帧率
     * @param bitrate  码率
     * @param mode     画面方向模式 RTCEngine.RTC_ORIENTATION_MODE
     */
    @Override
    public void setVideoEncoderConfiguration(String streamId, int width, int height, int fps, int bitrate, RTCEngine.RTC_ORIENTATION_MODE mode) {
        // Applies the given fps and bitrate, then stores fps in mFps so later preset calls and
        // setPreviewResolution reuse it. mFps is not changed when the engine is gone.
        if (mRTCVideo != null) {
            VideoEncoderConfig encoderConfig = new VideoEncoderConfig();
            encoderConfig.width = width;
            encoderConfig.height = height;
            encoderConfig.frameRate = fps;
            encoderConfig.maxBitrate = bitrate;

            mRTCVideo.setVideoEncoderConfig(encoderConfig);
            mFps = fps;

            // 方向固定为竖屏，不使用 mode
            mRTCVideo.setVideoOrientation(VideoOrientation.Portrait);
        }
        Logger.i("VolcEngine setVideoEncoderConfiguration width = %d height = %d bitrate = %d fps=%d "
                + "-> RTCVideo.setVideoEncoderConfig, RTCVideo.setVideoOrientation", width, height, bitrate, fps);
    }

    /**
     * 配置本地分辨率、帧率、码率和缩放模式
     *
     * @param streamId             流ID
     * @param width                视频流宽度（px）
     * @param height               视频流高度（px）
     * @param fps                  帧率
     * @param bitrate              码率
     * @param mode                 画面方向模式 RTCEngine.RTC_ORIENTATION_MODE
     * @param horEncodeMirrored    是否镜像
     */
    @Override
    public void setVideoEncoderConfiguration(
            String streamId,
            int width,
            int height,
            int fps,
            int bitrate,
            RTCEngine.RTC_ORIENTATION_MODE mode,
            boolean horEncodeMirrored) {
        // Same as the overload above; horEncodeMirrored is only logged and mode is not used.
        if (mRTCVideo != null) {
            VideoEncoderConfig encoderConfig = new VideoEncoderConfig();
            encoderConfig.width = width;
            encoderConfig.height = height;
            encoderConfig.frameRate = fps;
            encoderConfig.maxBitrate = bitrate;

            mRTCVideo.setVideoEncoderConfig(encoderConfig);
            mFps = fps;

            // 方向固定为竖屏，不使用 mode
            mRTCVideo.setVideoOrientation(VideoOrientation.Portrait);
        }
        Logger.i("VolcEngine setVideoEncoderConfiguration width = %d height = %d bitrate = %d fps=%d isHorEncodeMirrored = %d"
                + " -> RTCVideo.setVideoEncoderConfig, RTCVidFFeo.setVideoOrientation",
                width,
                height,
                bitrate,
                fps,
                horEncodeMirrored ? 1 : 0);
    }

    /**
     * 停止或恢复发布本地视频流
     *
     * @param muting false：发布视频流到房间中。true：停止发布视频流
     */
    @Override
    public void muteVideo(boolean muting) {
        // Changes only the main video publish and mPublishVideo. Unlike muteLocalVideo, it sends
        // no publish-state notice, does not update mPublishVideoState and writes no log event.
        mPublishVideo = !muting;
        if (mRTCRoom != null) {
            if (muting) {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
            } else {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
            }
        }
        Logger.i("VolcEngine muteVideo muting = " + muting
                + (muting ? " -> RTCRoom.unpublishStream" : " -> RTCRoom.publishStream"));
    }

    /**
     * 停止或恢复发布本地音频流
     *
     * @param streamId 流ID
     * @param muting  false：发布音频流到房间中。true：停止发布音频流
     */
    @Override
    public void muteAudio(String streamId, boolean muting) {
        // Chooses between the main and the screen audio stream with isMainStream. mPublishAudio is
        // updated in both cases, so a screen-stream mute also changes what joinRoom publishes on
        // the main stream.
        mPublishAudio = !muting;
        if (isMainStream(streamId)) {
            if (mRTCRoom != null) {
                if (muting) {
                    mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                } else {
                    mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                }
            }
        } else if (mRTCRoom != null) {
            if (muting) {
                mRTCRoom.unpublishScreen(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            } else {
                mRTCRoom.publishScreen(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            }
        }
        Logger.i("VolcEngine muteAudio muting = "
                + muting
                + (muting ? " -> RTCRoom.unpublishStream " : " -> RTCRoom.publishStream"));
    }

    /**
     * 设置屏幕流的视频源为外部输入或内部采集
     *
     * @param enable 开关
     */
    @Override
    public void enableExternalVideo(boolean enable) {
        // Affects only the screen stream's video source; the main stream keeps its source.
        if (this.mRTCVideo != null) {
            this.mRTCVideo.setVideoSourceType(StreamIndex.STREAM_INDEX_SCREEN, enable ? VideoSourceType.VIDEO_SOURCE_TYPE_EXTERNAL : VideoSourceType.VIDEO_SOURCE_TYPE_INTERNAL);
        }
        Logger.i("VolcEngine enableExternalVideo enable = " + enable + " -> mRTCVideo.setVideoSourceType");
    }

    /**
     * 设置音频源为外部输入或内部采集
     *
     * @param enable     开关
     * @param sampleRate 采样率
     * @param channel 声道
     */
    @Override
    public void enableExternalAudio(boolean enable, int sampleRate, int channel) {
        // Switches the audio source between external and internal. sampleRate and channel are not
        // passed to the engine.
        if (this.mRTCVideo != null) {
            this.mRTCVideo.setAudioSourceType(enable ? AudioSourceType.AUDIO_SOURCE_TYPE_EXTERNAL : AudioSourceType.AUDIO_SOURCE_TYPE_INTERNAL);
        }
        Logger.i("VolcEngine enableExternalVideo enable = " + enable + " -> mRTCVideo.setVideoSourceType");
    }

    /**
     * Sets playback volume for the uid in the main room; streamId is not used.
     */
    @Override
    public void setVolume(long uid, String streamId, int volume) {
        Logger.i("VolcEngine setVolume type1"
                + " uid = " + uid
                + " volumeNum = " + volume
                + " -> RTCVideo.setRemoteAudioPlaybackVolume");
        if (this.mRTCVideo != null) {
            this.mRTCVideo.setRemoteAudioPlaybackVolume(mRoomid, String.valueOf(uid), volume);
        }
    }

    /**
     * Same as the overload above, but for the given room.
     */
    @Override
    public void setVolume(long uid, String streamId, int volume, String roomId) {
        Logger.i("VolcEngine setVolume with roomId"
                + " uid = " + uid
                + " volumeNum = " + volume
                + " -> RTCVideo.setRemoteAudioPlaybackVolume");
        if (this.mRTCVideo != null) {
            this.mRTCVideo.setRemoteAudioPlaybackVolume(roomId, String.valueOf(uid), volume);
        }
    }


    /**
     * 构建BaseRTCChannel 实例，若实例创建成功时，则返回BaseRTCChannel对象
     *
     * @param channelId 频道ID
     * @return 创建失败时返回 null
     */
    @Override
    public BaseRTCChannel createChannel(String channelId) {
        Logger.i("VolcEngine createChannel channelId = "
                + channelId);


        // Returns null without an engine or when the engine cannot create the room. Otherwise the
        // channel receives the engine, this adapter and mPlanId, and is registered so callbacks
        // for its room reach it.
        if (mRTCVideo == null) {
            Logger.i("VolcEngine createChannel"
                    + " mRTCVideo is null");
            return null;
        }

        RTCRoom rtcRoom = mRTCVideo.createRTCRoom(channelId);
        if (rtcRoom == null) {
            Logger.i("VolcEngine createChannel"
                    + " fail, rtcRoom is null");
            return null;
        }

        VolcChannel volcChannel = new VolcChannel();

        volcChannel.setEngine(mRTCVideo, this);
        volcChannel.setRTCRoom(rtcRoom, channelId, this.mPlanId);
        // A second channel with the same id replaces the first in the map, so only the newest one
        // receives callbacks for that room.
        mVolcChannelMap.put(channelId, volcChannel);
        Logger.i("VolcEngine createChannel"
                + " channelId = " + channelId
                + " -> mRTCVideo.createRTCRoom");
        return volcChannel;
    }

    /**
     * 设置用户角色主播或者观众
     *
     * @param role role 用户角色
     */
    @Override
    public int setRole(RTCEngine.RTCRole role) {
        // A null role returns -1. A role set before the join succeeds is stored and 0 is returned,
        // to be applied by onRoomStateChanged. After the join, a broadcaster becomes visible and
        // an audience member hidden, with the video publish flag logged to match; -10 means the
        // room is gone.
        if (role == null) {
            Logger.i("VolcChannel setRole role is null ");
            return -1;
        }

        this.mCurrentRole = role;

        if (!isJoinedRoom) {
            Logger.i("VolcChannel 'setRole' no joined room ");
            return 0;
        }
        int ret = 0;
        if (mRTCRoom != null) {
            if (role == RTCEngine.RTCRole.RTCRoleBroadcaster) {
                reportVideoPublished(true);
                mRTCRoom.setUserVisibility(true);
            } else if (role == RTCEngine.RTCRole.RTCRoleAudience) {
                reportVideoPublished(false);
                mRTCRoom.setUserVisibility(false);
            }
        } else {
            ret = -10;
        }
        Logger.i("VolcChannel setRole role = "
                + role
                + " -> RTCRoom.setUserVisibility");
        return ret;
    }

    /**
     * Receives the system volume-change broadcast and forwards only voice-call volume changes to
     * its manager. Clearing the manager reference turns it into a no-op.
     */
    public static class VolumeBroadCastReceiver extends BroadcastReceiver {
        private VolumeChangeManager mVolumeChangeHelper;

        public void setVolumeChangeManager(VolumeChangeManager manager) {
            this.mVolumeChangeHelper = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches no stream type and so changes nothing.
            final int streamType = intent.getIntExtra(VolumeChangeManager.EXTRA_VOLUME_STREAM_TYPE, -1);
            if (mVolumeChangeHelper != null) {
                changeMediaVolume(streamType);
            }
        }

        public void changeMediaVolume(int streamType) {
            if (streamType == AudioManager.STREAM_VOICE_CALL) {
                mVolumeChangeHelper.syncMediaCallVolume();
            }
        }
    }


    /**
     * Keeps media volume in step with call volume. At construction it raises a lower media level
     * to the call ratio, capped at 0.8, and afterwards each voice-call volume change sets media to
     * the same ratio of its maximum. The engine constructor creates it and destory unregisters it.
     */
    public static class VolumeChangeManager {

        public static final String VOLUME_CHANGE_ACTION = "android.media.VOLUME_CHANGED_ACTION";
        public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

        /**
         * Read once at construction. If the AudioManager is unavailable they stay 0 and no
         * receiver is registered.
         */
        private int mMediaMaxVolume = 0;
        private int mMediaMinVolume = 0;
        private int mCallMaxVolume = 0;
        private Context mContext;
        private AudioManager mAudioManager;
        private VolumeBroadCastReceiver mVolumeBroadCastReceiver;

        private VolumeChangeManager(Context context) {
            this.mContext = context;
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager == null) {
                Logger.e("VolcEngine syncMediaCallVolume mAudioManager is null!");
                return;
            }
            mMediaMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // getStreamMinVolume exists only from Android P (API 28), so older devices use 0 as
            // the media minimum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mMediaMinVolume = mAudioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
            } else {
                mMediaMinVolume = 0;
            }
            mCallMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mVolumeBroadCastReceiver = new VolumeBroadCastReceiver();
            mVolumeBroadCastReceiver.setVolumeChangeManager(this);
            // Registered on the context given here, which the engine constructor passes as the
            // application context; unregisterVolumeReceiver must run to release it.
            context.registerReceiver(mVolumeBroadCastReceiver, new IntentFilter(VOLUME_CHANGE_ACTION));
            syncMediaCallVolumeWhenInit();
        }


        // Raises the media volume to the call volume ratio (at most 0.8) when it is lower
        private void syncMediaCallVolumeWhenInit() {
            // Only raises media volume, and never past 80 percent. For example call 6 of 10 and
            // media 5 of 15 compare 0.6 against 0.33, so media becomes (int)(0.6 * 15) = 9. Call 9
            // of 10 is capped to 0.8, giving 12. A zero maximum returns at once.
            int currentCallVolume = getCallVolume();
            int currentMusicVolume = getMediaVolume();
            if (mCallMaxVolume == 0 || mMediaMaxVolume == 0) {
                return;
            }
            if (Double.valueOf(currentCallVolume) / Double.valueOf(mCallMaxVolume) <= Double.valueOf(currentMusicVolume) / Double.valueOf(mMediaMaxVolume)) {
                return;
            }
            double callVolumeRatio = Double.valueOf(currentCallVolume) / Double.valueOf(mCallMaxVolume);
            double syncToMusicVolume = callVolumeRatio > 0.8 ? 0.8 : callVolumeRatio;
            int musicVolume = (int) (syncToMusicVolume * mMediaMaxVolume);
            Logger.i("VolcEngine syncMediaCallVolumeWhenInit volume:" + musicVolume + ", maxVolume:" + mMediaMaxVolume);
            setMediaVolume(musicVolume);
        }

        /**
         * Sets media to the call volume's ratio with no cap and no comparison, so it can also
         * lower media. For example call 5 of 10 with media maximum 15 sets 7.
         */
        private void syncMediaCallVolume() {
            int currentCallVolume = getCallVolume();
            float syncToMusicVolume = ((float) currentCallVolume) / mCallMaxVolume;
            setMediaVolume((int) (syncToMusicVolume * mMediaMaxVolume));
        }

        /**
         * Clears all references after unregistering, so a second call does nothing; a manager
         * built without an AudioManager has no receiver to remove.
         */
        private void unregisterVolumeReceiver() {
            if (mVolumeBroadCastReceiver != null && mContext != null) {
                mContext.unregisterReceiver(mVolumeBroadCastReceiver);
                mVolumeBroadCastReceiver.setVolumeChangeManager(null);
                mVolumeBroadCastReceiver = null;
                mAudioManager = null;
                mContext = null;
            }
        }

        /**
         * Clamps into the media range before setting; for example 20 with a maximum of 15 sets 15.
         * FLAG_PLAY_SOUND makes the system play its volume-change sound.
         */
        private void setMediaVolume(int volume) {
            if (mAudioManager != null) {
                if (volume > mMediaMaxVolume) {
                    volume = mMediaMaxVolume;
                }
                if (volume < mMediaMinVolume) {
                    volume = mMediaMinVolume;
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
            }
        }

        /**
         * Returns 1 instead of a real level once the AudioManager is released or absent.
         */
        private int getCallVolume() {
            if (mAudioManager != null) {
                return mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            return 1;
        }

        private int getMediaVolume() {
            if (mAudioManager != null) {
                return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            return 1;
        }
    }

    /**
     * Keeps the current mFps when only the capture size changes, and returns the engine's result
     * or -1 without an engine.
     */
    @Override
    public int setPreviewResolution(int width, int height) {
        if (mRTCVideo != null) {
            VideoCaptureConfig videoCaptureConfig = new VideoCaptureConfig(width, height, this.mFps);
            int ret = mRTCVideo.setVideoCaptureConfig(videoCaptureConfig);
            Logger.i("VolcEngine setPreviewResolution width = " + width + ", height:" + height + " -> RTCVideo.setVideoCaptureConfig "
             + " ret:" + ret);
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * 0 selects the front camera and 1 the back. Any other value keeps the current choice but
     * still calls switchCamera with it. -1 is returned without an engine.
     */
    @Override
    public int setCameraPosition(int position) {
        if (mRTCVideo != null) {
            if (position == 0) {
                mUseFontCamera = true;
            } else if (position == 1) {
                mUseFontCamera = false;
            }
            mRTCVideo.switchCamera(mUseFontCamera ? CameraId.CAMERA_ID_FRONT : CameraId.CAMERA_ID_BACK);
            Logger.i("VolcEngine setCameraPosition  mUseFontCamera:" + mUseFontCamera + ", -> RTCVideo.switchCamera");
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 for front and 1 for back, from the stored flag.
     */
    @Override
    public int getCameraPosition() {
        int position = mUseFontCamera ? 0 : 1;
        Logger.i("VolcEngine setCameraPosition  cameraPos:" + position + ", mUseFontCamera:" + mUseFontCamera);
        return position;
    }

    /**
     * Passes the observer to the base class as well as keeping it here for the handlers.
     */
    @Override
    public void setObserver(RTCEngine.RtcEngineEventObserver observer) {
        super.setObserver(observer);
        mObserver = observer;
        Logger.i("VolcEngine setObserver");
    }

    /**
     * Handlers read the field when they fire, and posted work when it runs on the main thread, so
     * a replacement applies to events already queued.
     */
    @Override
    public void setListenerEx(RTCEngine.IRTCEngineEventListenerEx listenerEx) {
        mListenerEx = listenerEx;
        Logger.i("VolcEngine setListenerEx:" + mListenerEx);
    }

    @Override
    public void setRemoteMirror(boolean enabled, String streamId) {
    }

    @Override
    public void enableLastmileProbeTest() {
    }

    @Override
    public void disableLastmileProbeTest() {
    }

    /**
     * Returns 0 and changes nothing on the engine.
     */
    @Override
    public int disableVideo() {
        return 0;
    }

    @Override
    public void enableVideo() {
    }

    /**
     * 1 selects the low-stream fallback; 2 and every other value select audio-only. -1 is returned
     * without an engine.
     */
    @Override
    public int setRemoteSubscribeFallbackOption(int option) {
        if (mRTCVideo == null) {
            return -1;
        }
        SubscribeFallbackOptions volcOption = SubscribeFallbackOptions.SUBSCRIBE_FALLBACK_OPTIONS_AUDIO_ONLY;
        if (option == 1) {
            volcOption = SubscribeFallbackOptions.SUBSCRIBE_FALLBACK_OPTIONS_STREAM_LOW;
        } else if (option == 2) {
            volcOption = SubscribeFallbackOptions.SUBSCRIBE_FALLBACK_OPTIONS_AUDIO_ONLY;
        }
        mRTCVideo.setSubscribeFallbackOption(volcOption);
        Logger.i("VolcEngine setRemoteSubscribeFallbackOption");
        return 0;
    }

    /**
     * Stored only; the next joinRoom applies it by turning off auto-subscribe for audio.
     */
    @Override
    public int setDefaultMuteAllRemoteAudioStreams(boolean muted) {
        this.mDefaultMuteAllAudioStream = muted;
        Logger.i("VolcEngine setDefaultMuteAllRemoteAudioStreams  muted:" + muted);
        return 0;
    }

    /**
     * Stored only; the next joinRoom applies it by turning off auto-subscribe for video.
     */
    @Override
    public int setDefaultMuteAllRemoteVideoStreams(boolean muted) {
        this.mDefaultMuteAllVideoStream = muted;
        Logger.i("VolcEngine setDefaultMuteAllRemoteVideoStreams  muted:" + muted);
        return 0;
    }

    /**
     * Requests a snapshot of the local main stream. The bitmap arrives later in
     * mSnapshotResultCallback, and the engine's long result is narrowed to int.
     */
    @Override
    public int takeLocalViewSnapshot() {
        if (mRTCVideo == null) {
            return -1;
        }
        long ret = this.mRTCVideo.takeLocalSnapshot(StreamIndex.STREAM_INDEX_MAIN, mSnapshotResultCallback);
        Logger.i("VolcEngine takeLocalViewSnapshot  result:" + ret);
        return (int) ret;
    }

    /**
     * Requests a snapshot of the main or screen stream of the uid in the main room, chosen by
     * isMainStream. The result comes through mSnapshotResultCallback.
     */
    @Override
    public int takeRemoteViewSnapshot(long uid, String streamId) {
        if (mRTCVideo == null) {
            return -1;
        }
        boolean isMainStream = isMainStream(streamId);
        RemoteStreamKey streamKey = new RemoteStreamKey(mRoomid, String.valueOf(uid),
                isMainStream ? StreamIndex.STREAM_INDEX_MAIN : StreamIndex.STREAM_INDEX_SCREEN);
        long ret = this.mRTCVideo.takeRemoteSnapshot(streamKey, mSnapshotResultCallback);
        Logger.i("VolcEngine takeRemoteViewSnapshot  result:" + ret + ", roomId:" + mRoomid + ", uid:" + uid + ", streamId:" + streamId);
        return (int) ret;
    }

    /**
     * Returns 0; the log directory and level are not applied.
     */
    @Override
    public int setRtcEngineLog(String logDirPath, RTCEngine.RTCEngineLogLevel logLevel) {
        return 0;
    }

    /**
     * Leaves the current room first, then reads the token's claims: roomStr replaces the room id,
     * and attachToken, or failing that token, replaces the stored token. A token that cannot be
     * parsed returns -1 with the room already left. mRTCVideo must still exist, since it is used
     * without a null check.
     */
    @Override
    public int switchRoomWithToken(String token) {
        // Leaving first destroys the old room, so the old room's callbacks stop before the new
        // room exists.
        leaveRoom();

        try {

            // A missing claim leaves the corresponding field unchanged, so a token without roomStr
            // rejoins the previous room id.
            Map<String, Claim> claimMap = new JWT(token).getClaims();
            Claim roomStrClaim = claimMap.get("roomStr");
            if (roomStrClaim != null) {
                mRoomid = roomStrClaim.asString();
            }
            Claim attachTokenClaim = claimMap.get("attachToken");
            if (attachTokenClaim != null) {
                mToken = attachTokenClaim.asString();
            } else {
                Claim tokenClaim = claimMap.get("token");
                if (tokenClaim != null) {
                    mToken = tokenClaim.asString();
                }
            }
        } catch (Exception e) {
            return -1;
        }
        // leaveRoom destroyed the old room, so the room named by the token is created for the join.
        mRTCRoom = mRTCVideo.createRTCRoom(mRoomid);
        mRTCRoom.setRTCRoomEventHandler(mRTCRoomEventHandler);
        // joinRoom's result is not passed on; 0 is returned once the join has been requested.
        joinRoom();
        Logger.i("VolcEngine switchRoomWithToken  mRoomid:" + mRoomid);
        return 0;
    }

    /**
     * Converts the engine's string uid. A non-numeric or null value returns -1 after logging; for
     * example "abc" gives -1.
     */
    private static long parseUserId(String userId) {
        try {
            return Long.parseLong(userId);
        } catch (NumberFormatException e) {
            Logger.e("VolcEngine parse user id:" + userId + " failed");
            return -1;
        }
    }

    /**
     * Forwards to the log report only; nothing here times or stores the delay.
     */
    protected void renderDelayStart(long uid, long timestamp, String roomId) {
        if (mLogReport != null) {
            mLogReport.jitterRenderDelayStart(timestamp, uid, roomId);
        }
    }

    /**
     * Closes a logged render delay with its measured length; a no-op without mLogReport.
     */
    protected void renderDelayEnd(long uid, long timestamp, String roomId, long delay) {
        if (mLogReport != null) {
            mLogReport.jitterRenderDelayEnd(timestamp, uid, roomId, delay);
        }
    }

    /**
     * Audio counterpart of renderDelayStart.
     */
    protected void audioRenderDelayStart(long uid, long timestamp, String roomId) {
        if (mLogReport != null) {
            mLogReport.audioJitterRenderDelayStart(timestamp, uid, roomId);
        }
    }

    /**
     * Audio counterpart of renderDelayEnd.
     */
    protected void audioRenderDelayEnd(long uid, long timestamp, String roomId, long delay) {
        if (mLogReport != null) {
            mLogReport.audioJitterRenderDelayEnd(timestamp, uid, roomId, delay);
        }
    }

    // A stream id with 4 "_"-separated parts is a main stream, one with 5 parts a screen stream
    private void storeStreamId(String roomId, long uid, String streamId) {
        // Empty ids are ignored, so an empty id never overwrites a stored one.
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        mStreamId = streamId;
        // For example room r1, uid 42 and "org7_r1_42_1" store key "r1_42_0" and type 0, while a
        // five-field id stores "r1_42_1" and type 1. The field count matches only when no field
        // itself contains "_".
        String key = roomId + "_" + uid;
        int type = 0;
        if (streamId == null || TextUtils.isEmpty(streamId)) {
            key += "_0";
            mStreamId = String.valueOf(uid);
            mUid2StreamIdMap.put(key, streamId);
            mStreamId2TypeMap.put(streamId, 0);
            Logger.i("VolcEngine storeStreamId  1 streamId:" + streamId + ", key:" + key);
        } else {
            // Ids with any other field count are stored as main streams.
            String[] segs = streamId.split("_");
            if (segs.length == 4) {
                key += "_0";
                type = 0;
                mUid2StreamIdMap.put(key, streamId);
                mStreamId2TypeMap.put(streamId, type);
            } else if (segs.length == 5) {
                key += "_1";
                type = 1;
                mUid2StreamIdMap.put(key, streamId);
                mStreamId2TypeMap.put(streamId, type);
            } else {
                key += "_0";
                type = 0;
                mUid2StreamIdMap.put(key, streamId);
                mStreamId2TypeMap.put(streamId, type);
            }
            Logger.i("VolcEngine storeStreamId  2 streamId:" + streamId + ", key:" + key);
        }
        mStreamId2UidMap.put(streamId, String.valueOf(mUserid));
    }

    /**
     * Uses the stored type when the id is known. Otherwise it counts fields without storing the
     * result: five means screen, and anything else, including null or empty, means main.
     */
    private boolean isMainStream(String streamId) {
        Integer type = mStreamId2TypeMap.get(streamId);
        if (type == null) {
            Logger.i("VolcEngine isMainStream, cannot find from mStreamId2TypeMap:" + streamId);
            type = 0;
            if (streamId != null && !TextUtils.isEmpty(streamId)) {
                String[] segs = streamId.split("_");
                if (segs.length == 4) {
                    type = 0;
                } else if (segs.length == 5) {
                    type = 1;
                } else {
                    type = 0;
                }
            }
            Logger.i("VolcEngine isMainStream:" + streamId + ", type:" + type);
        }
        return type == null || type == 0;
    }

    /**
     * Looks up or synthesizes the stream id in the main room.
     */
    private String getStreamId(long uid, boolean isMainStream) {
        return getStreamId(uid, mRoomid, isMainStream);
    }

    /**
     * Returns the "accountId" value from the user's stored extraInfo, for example
     * {"accountId":"acc9"} gives "acc9". A missing entry, a missing key or malformed JSON falls
     * back to the uid as a string.
     */
    private String parseAccountId(long uid) {
        String userInfo = mUserInfoMap.get(String.valueOf(uid));
        if (TextUtils.isEmpty(userInfo)) {
            return String.valueOf(uid);
        }
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            if (jsonObject.has("accountId")) {
                return jsonObject.optString("accountId", String.valueOf(uid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(uid);
    }

    /**
     * Same lookup as parseAccountId for the "liveId" key, with the same uid fallback.
     */
    private String parseLiveId(long uid) {
        String userInfo = mUserInfoMap.get(String.valueOf(uid));
        if (TextUtils.isEmpty(userInfo)) {
            return String.valueOf(uid);
        }
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            if (jsonObject.has("liveId")) {
                return jsonObject.optString("liveId", String.valueOf(uid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(uid);
    }

    /**
     * Returns the stored id for the room, uid and stream kind. If none is stored, it builds one,
     * stores it and returns it: for example org "default", room r1 and uid 42 with no extraInfo
     * give "default_r1_42_1" for main, and "default_r1_42_42_1" for screen.
     */
    private String getStreamId(long uid, String roomId, boolean isMainStream) {
        String key = roomId + "_" + uid + "_" + (isMainStream ? 0 : 1);
        String streamId = mUid2StreamIdMap.get(key);
        if (TextUtils.isEmpty(streamId)) {
            streamId = isMainStream ? parseOrgId() + "_" + roomId + "_" + parseAccountId(uid) + "_1" :
                    parseOrgId() + "_" + roomId + "_" + parseAccountId(uid) + "_" + parseLiveId(uid) + "_1";
            // Stored so later lookups return the same id even if the org id or user info changes
            // afterwards.
            storeStreamId(roomId, uid, streamId);
        }
        return streamId;
    }


    /**
     * Only forgets the channels; their rooms are not left or destroyed here.
     */
    protected void clearAllChannels() {
        Logger.i("VolcEngine clearAllChannels before mVolcChannelMap:" + mVolcChannelMap);
        mVolcChannelMap.clear();
        Logger.i("VolcEngine clearAllChannels after mVolcChannelMap:" + mVolcChannelMap);
    }

    /**
     * After this, callbacks for that room id fall back to the main-room handling.
     */
    protected void removeChannel(String channelId) {
        mVolcChannelMap.remove(channelId);
        Logger.i("VolcEngine removeChannel  channelId:" + channelId + ", mVolcChannelMap:" + mVolcChannelMap);
    }

    /**
     * Returns false; custom video data is not sent through this engine.
     */
    @Override
    public boolean sendCustomVideoData(byte[] yuvIn, int format, int width, int height, int rotation) {
        return false;
    }

    @Override
    public void setMediaVideoProcessListener(RTCEngine.IRTCMediaVideoProcess listener) {

    }

    @Override
    public void sendCustomPCMData(byte[] data) {
    }
}
