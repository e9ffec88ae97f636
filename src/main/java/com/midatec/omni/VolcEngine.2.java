package com.midatec.omni;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.midatec.omni.listener.RTCConnectionStateType;
import com.midatec.omni.listener.RtcConnectReason;
import com.midatec.omni.log.LOGErrorCode;
import com.midatec.omni.log.LogCommonInfo;
import com.midatec.omni.log.LogReport;
import com.midatec.omni.logger.Logger;
import com.ss.bytertc.engine.SysStats;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.LocalAudioStreamError;
import com.ss.bytertc.engine.data.LocalAudioStreamState;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioState;
import com.ss.bytertc.engine.data.RemoteAudioStateChangeReason;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.data.VideoFrameInfo;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.ConnectionState;
import com.ss.bytertc.engine.type.LocalVideoStreamError;
import com.ss.bytertc.engine.type.LocalVideoStreamState;
import com.ss.bytertc.engine.type.RemoteVideoState;
import com.ss.bytertc.engine.type.RemoteVideoStateChangeReason;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapts the bytertc engine callbacks to this SDK's listeners. One event may fan out to mListener,
 * mListenerEx, mObserver, the channel registered for its room, and mLogReport. Any of these that
 * is null is skipped.
 */
public class VolcEngine extends BaseRtcEngine {
    /**
     * Local video error codes sent to listeners. CAPTURE_FAILURE and ENCODE_FAILURE equal the
     * literals 4 and 5 used in onLocalVideoStateChanged.
     */
    private final static int LOCAL_VIDEO_STREAM_ERROR_FAILURE = 1;
    private final static int LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION = 2;
    private final static int LOCAL_VIDEO_STREAM_ERROR_DEVICE_BUSY = 3;
    private final static int LOCAL_VIDEO_STREAM_ERROR_CAPTURE_FAILURE = 4;
    private final static int LOCAL_VIDEO_STREAM_ERROR_ENCODE_FAILURE = 5;

    private boolean mCameraDisconnect = false;
    /**
     * Channels keyed by room id. Events for a room found here are also forwarded to its channel.
     */
    private Map<String, VolcChannel> mVolcChannelMap = new HashMap<String, VolcChannel>();

    private String mRoomid = "";
    private long mJoinRoomStartTime = 0;

    private LogReport mLogReport;
    /**
     * Reason text passed to roomDisconnect on every engine disconnect.
     */
    private String mlostReasion = "disconnect by client";
    private long mStartConnectime = 0;
    private int mMreCountNum = 0;

    private long mUserid;
    private RTCEngine.IRtcEngineEventListener mListener;
    protected RTCEngine.IRTCEngineEventListenerEx mListenerEx;

    /**
     * Last subscribe state per room and user key: 1 after STOPPED, 3 after STARTING.
     */
    private Map<String, Integer> mSubscribeVideoStateMap = new HashMap<>();
    /**
     * Set at construction, so the first measured interval runs from then.
     */
    private long mSubscribeVideoStateLastTime = System.currentTimeMillis();

    private Map<String, Integer> mSubscribeAudioStateMap = new HashMap<>();

    private long mSubscribeAudioStateLastTime = System.currentTimeMillis();;

    protected  RTCEngine.RtcEngineEventObserver mObserver;
    /**
     * Keyed by user id. isDelay 1 marks a frozen stream that is waiting for a network recovery.
     */
    protected final ConcurrentHashMap<Long,DelayObject> delayMap = new ConcurrentHashMap<>();

    static class DelayObject{
        public int isDelay = 0; //1 means delay, 0 means not delay
        public boolean isMuted; //if set muted
        public long uid;
        public String roomId;
        public long startTime;
    }
    protected Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Holds one of the CONNECTION_STATE_* values below.
     */
    private int mCurrentConnectionState = CONNECTION_STATE_DISCONNECTED;

    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_RECONNECTING = 4;
    public static final int CONNECTION_STATE_FAILED = 5;
    private final SysInfo mSysStats = new SysInfo();
    final IRTCVideoEventHandler mRTCVideoEventHandler = new IRTCVideoEventHandler() {
        @Override
        public void onSysStats(SysStats stats) {
            if (stats == null){
                return;
            }
            // CPU fractions become whole percents, e.g. 0.237 gives 23, because the cast
            // truncates. memory_usage is multiplied by 1024, e.g. 1.5 gives 1536. The two ratios
            // are divided by 100, e.g. 45 gives 0.45.
            mSysStats.cpuAppUsage = (int) (stats.cpu_app_usage * 100);
            mSysStats.cpuTotalUsage = (int) (stats.cpu_total_usage * 100);
            mSysStats.memoryUsage = (int) (stats.memory_usage * 1024);
            mSysStats.memoryRatio = stats.memory_ratio / 100.0;
            mSysStats.totalMemoryRatio = stats.total_memory_ratio / 100.0;
        }

        @Override
        public void onRemoteVideoSizeChanged(RemoteStreamKey key, VideoFrameInfo info) {
            // Only rooms registered in mVolcChannelMap are told of size changes.
            super.onRemoteVideoSizeChanged(key,info);
            VolcChannel channelInfo = mVolcChannelMap.get(key.getRoomId());
            if (channelInfo != null) {
                channelInfo.onVideoSizeChanged(parseUserId(key.getUserId()),info.getWidth(), info.getHeight(), info.rotation.value(), key.getStreamIndex());
            }
        }

        @Override
        public void onFirstRemoteVideoFrameDecoded(RemoteStreamKey remoteStreamKey, VideoFrameInfo videoFrameInfo) {
            Logger.i("VolcEngine mRTCRoomEventHandler.onFirstRemoteVideoFrameDecoded  roomId:" + remoteStreamKey.getRoomId() + ", uid:" + remoteStreamKey.getUserId() + ", streamIndex:" + remoteStreamKey.getStreamIndex());
            // Listener calls are posted to the main looper. A channel registered for the room
            // takes the event. Otherwise it is logged as the main room's first remote video, timed
            // from mJoinRoomStartTime, but only when the room id equals mRoomid.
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
                    if (Objects.equals(remoteStreamKey.getRoomId(), VolcEngine.this.mRoomid)) {
                        if (mLogReport != null) {
                            long userid = parseUserId(remoteStreamKey.getUserId());
                            mLogReport.addImportantEvents("2","1",null,userid);
                            // The elapsed milliseconds are cast to int.
                            int time = (int)(System.currentTimeMillis() - VolcEngine.this.mJoinRoomStartTime);
                            mLogReport.LogStaticRemoteVideoIn(userid,time);
                        }
                    }
                }
            });

        }

        @Override
        public void onFirstRemoteAudioFrame(RemoteStreamKey remoteStreamKey) {
            Logger.i("VolcEngine mRTCRoomEventHandler.onFirstRemoteAudioFrame  roomId:" +
                    remoteStreamKey.getRoomId() + ", uid:" + remoteStreamKey.getUserId());

            // Same flow as first video, with event code "2" and the audio arrival log.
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

        // -1010 and -1000 both surface as an invalid token, and -1009 as an expired token. -1005
        // goes only to the observer as an engine creation error, and -1002 as a publish failure.
        // Any other code is only logged.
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

        @Override
        public void onConnectionStateChanged(int connectionState, int reason) {
            Logger.i("VolcEngine callback onConnectionStateChanged state: " + connectionState + ", reason:" + reason);
            // Listeners get a fixed reason per state: 2 for disconnected, 0 for connecting and
            // reconnecting, 1 for connected, 4 for failed. The engine's own reason reaches only
            // the channels below.
            if (connectionState == ConnectionState.CONNECTION_STATE_DISCONNECTED.getValue()) {
                mHandler.post(() -> {
                    if (mListener != null) {
                        mListener.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeDisconnected, RtcConnectReason.getReason(2));
                        Logger.i("VolcEngine mListener.connectionChangedToState state: RTCConnectionStateTypeDisconnected, reason:" + RtcConnectReason.getReason(2));
                    }
                    if (mListenerEx != null) {
                        mListenerEx.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeDisconnected, RtcConnectReason.getReason(2));
                        Logger.i("VolcEngine mListenerEx.connectionChangedToState state: RTCConnectionStateTypeDisconnected, reason:" + RtcConnectReason.getReason(2));
                    }
                });
                if (mLogReport != null) {
                    mLogReport.addImportantEvents("1", "4", "interrupted", -1L);
                    mLogReport.roomDisconnect(mRoomid,mUserid, LOGErrorCode.LOG_Disconnected.value,mlostReasion);
                }
                // This stores one of this class's 1 to 5 constants, not the engine value. It is
                // assigned in the same call as the post, so it is already updated when the posted
                // listeners run.
                mCurrentConnectionState = CONNECTION_STATE_DISCONNECTED;
            }
            else if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTING.getValue()) {
                mHandler.post(() -> {
                    if (mListener != null) {
                        mListener.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeConnecting, RtcConnectReason.getReason(0));
                        Logger.i("VolcEngine mListener.connectionChangedToState state: RTCConnectionStateTypeConnecting, reason:" + RtcConnectReason.getReason(0));
                    }
                    if (mListenerEx != null) {
                        mListenerEx.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeConnecting, RtcConnectReason.getReason(0));
                        Logger.i("VolcEngine mListenerEx.connectionChangedToState state: RTCConnectionStateTypeConnecting, reason:" + RtcConnectReason.getReason(0));
                    }
                });
                // This is the start of the interval that roomReconnect reports on the next
                // connect. A reconnect cycle with no CONNECTING state keeps the older start time.
                mStartConnectime = System.currentTimeMillis();
                if (mLogReport != null) {
                    mLogReport.addImportantEvents("1", "2", "connecting", -1L);
                }
                mCurrentConnectionState = CONNECTION_STATE_CONNECTING;
            }
            else if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED.getValue() || connectionState == ConnectionState.CONNECTION_STATE_RECONNECTED.getValue()) {
                mHandler.post(() -> {
                    if (mListener != null) {
                        mListener.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeConnected, RtcConnectReason.getReason(1));
                        Logger.i("VolcEngine mListener.connectionChangedToState state: RTCConnectionStateTypeConnected, reason:" + RtcConnectReason.getReason(1));
                    }
                    if (mListenerEx != null) {
                        mListenerEx.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeConnected, RtcConnectReason.getReason(1));
                        Logger.i("VolcEngine mListenerEx.connectionChangedToState state: RTCConnectionStateTypeConnected, reason:" + RtcConnectReason.getReason(1));
                    }
                });
                if (mLogReport != null) {
                    mLogReport.addImportantEvents("1", "3", "success", -1L);
                    mLogReport.roomReconnect(mRoomid,mUserid, LOGErrorCode.LOG_Success.value, mStartConnectime, System.currentTimeMillis(),mMreCountNum);
                }
                mMreCountNum = 0;
                mCurrentConnectionState = CONNECTION_STATE_CONNECTED;
            }
            else if (connectionState == ConnectionState.CONNECTION_STATE_RECONNECTING.getValue()) {
                // These two branches call the listeners directly, while disconnected, connecting
                // and connected are posted to the main looper. A reconnecting or failed call can
                // therefore reach the listeners before an earlier posted state.
                if (mListener != null) {
                    mListener.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeReconnecting, RtcConnectReason.getReason(0));
                    Logger.i("VolcEngine mListener.connectionChangedToState state: RTCConnectionStateTypeReconnecting, reason:" + RtcConnectReason.getReason(0));
                }
                if (mListenerEx != null) {
                    mListenerEx.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeReconnecting, RtcConnectReason.getReason(0));
                    Logger.i("VolcEngine mListenerEx.connectionChangedToState state: RTCConnectionStateTypeReconnecting, reason:" + RtcConnectReason.getReason(0));
                }
                // Counts reconnect attempts since the last connect. The count goes to
                // roomReconnect on the next CONNECTED or RECONNECTED and is then reset to 0.
                mMreCountNum += 1;
                mCurrentConnectionState = CONNECTION_STATE_RECONNECTING;
            }
            else if (connectionState == ConnectionState.CONNECTION_STATE_FAILED.getValue() || connectionState == ConnectionState.CONNECTION_STATE_LOST.getValue()) {
                if (mListener != null) {
                    mListener.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeFailed, RtcConnectReason.getReason(4));
                    Logger.i("VolcEngine mListener.connectionChangedToState state: RTCConnectionStateTypeFailed, reason:" + RtcConnectReason.getReason(4));
                }
                if (mListenerEx != null) {
                    mListenerEx.connectionChangedToState(RTCConnectionStateType.RTCConnectionStateTypeFailed, RtcConnectReason.getReason(4));
                    Logger.i("VolcEngine mListenerEx.connectionChangedToState state: RTCConnectionStateTypeFailed, reason:" + RtcConnectReason.getReason(4));
                }
                if (mLogReport != null) {
                    mLogReport.addImportantEvents("1", "5", "", -1L);
                }
                mCurrentConnectionState = CONNECTION_STATE_FAILED;
            }

            // Keys are copied first because HashMap iterators fail fast. A channel that adds or
            // removes channels inside its callback would otherwise throw
            // ConcurrentModificationException. Every channel gets the raw engine state and reason,
            // including states this method does not map.
            List<String> keys = new ArrayList<String>();
            keys.addAll(mVolcChannelMap.keySet());
            for (String channelId : keys) {
                VolcChannel channel = mVolcChannelMap.get(channelId);
                if (channel != null) {
                    channel.onConnectionStateChanged(connectionState, reason);
                }
            }
        }

        @Override
        public void onLocalAudioPropertiesReport(LocalAudioPropertiesInfo[] audioPropertiesInfos) {
            if (audioPropertiesInfos == null) {
                return;
            }

            if (audioPropertiesInfos.length == 0) {
                return;
            }
            // The local level is reported under the main stream of mUserid. A null or empty array
            // returns early, and null entries are skipped.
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
                // Both overloads are called, so an Ex listener gets each level twice: once with
                // the room id and once without.
                if (mListenerEx != null) {
                    mListenerEx.reportAudioVolumeOfSpeaker(mRoomid, mUserid, streamId, info.audioPropertiesInfo.linearVolume);
                    mListenerEx.reportAudioVolumeOfSpeaker(mUserid,streamId, info.audioPropertiesInfo.linearVolume);

                    Logger.i("VolcEngine callback mListenerEx.reportAudioVolumeOfSpeaker mUserid: " + mUserid + ", volume: " + info.audioPropertiesInfo.linearVolume + ", streamId:" + streamId);
                }
                if (mLogReport != null) {
                    mLogReport.LogStaticUserAudioVolume(mUserid, info.audioPropertiesInfo.linearVolume);
                }
                // LogCommonInfo takes the user id as a string.
                LogCommonInfo.getInstance().updateVolume(String.valueOf(mUserid), info.audioPropertiesInfo.linearVolume);
            }
        }

        @Override
        public void onRemoteAudioPropertiesReport(RemoteAudioPropertiesInfo[] audioPropertiesInfos, int totalRemoteVolume) {
            // A null or empty array returns early, and null entries are skipped. Each level is
            // reported under the room and user of its own stream key.
            if (audioPropertiesInfos == null) {
                return;
            }

            if (audioPropertiesInfos.length == 0) {
                return;
            }
            String streamId = getStreamId(mUserid , true);

            Logger.i("VolcEngine callback onRemoteAudioPropertiesReport room: " + mRoomid + ", totalRemoteVolume: " + totalRemoteVolume);
            for (RemoteAudioPropertiesInfo info : audioPropertiesInfos) {
                if (info == null) {
                    continue;
                }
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

        @Override
        public void onRemoteVideoStateChanged(RemoteStreamKey streamKey, RemoteVideoState remoteState, RemoteVideoStateChangeReason reason) {
            long uid = parseUserId(streamKey.getUserId());
            Logger.i("VolcEngine callback onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", state: " + remoteState);
            // Engine states map to listener codes: STARTING 1, DECODING 2, FROZEN 3, FAILED 4.
            // STOPPED sends no onRemoteVideoStateChanged, only a subscribe change to 1. Any other
            // state produces only the log line.
            if (remoteState == RemoteVideoState.REMOTE_VIDEO_STATE_DECODING) {
                if (mListener != null) {
                    mListener.onRemoteVideoStateChanged(uid, 2);
                    Logger.i("VolcEngine callback Listener.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", transfer -> state: " + 2);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onRemoteVideoStateChanged(uid, 2,streamId);
                    Logger.i("VolcEngine callback mListenerEx.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + 2 + ", streamId:" + streamId);
                }
                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onRemoteVideoStateChanged(parseUserId(streamKey.getUserId()), 2, streamKey.getStreamIndex());
                }
                //如果是网络不佳的恢复时
                if (reason == RemoteVideoStateChangeReason.REMOTE_VIDEO_STATE_CHANGE_REASON_NETWORK_RECOVERY) {
                    // The iterator comes from a ConcurrentHashMap, so remove() during the walk is
                    // supported. Buffering state 1 goes out once for each delayed entry of the
                    // main room. Every entry of the main room is then removed, whether or not
                    // isDelay is 1. Entries tagged with another room stay.
                    Iterator<Map.Entry<Long,DelayObject>> iterator = VolcEngine.this.delayMap.entrySet().iterator();
                    while (iterator.hasNext()){
                        DelayObject delayObject = iterator.next().getValue();
                        if (delayObject.isDelay == 1) {
                            if (TextUtils.equals(delayObject.roomId,mRoomid)) {
                                long time = System.currentTimeMillis();
                                if(mObserver != null) {
                                    mObserver.onVideoBufferingStateChanged(uid, 1, time);
                                    Logger.i("VolcEngine callback mBuffer.onVideoBufferingStateChanged room: " + mRoomid + ", uid: " + uid + ", transfer -> state: " + 1);
                                }
                                if (mListenerEx != null) {
                                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                                    mListenerEx.onVideoBufferingStateChanged(uid, 1, time, streamId);
                                    Logger.i("VolcEngine callback mListenerEx.onVideoBufferingStateChanged room: " + mRoomid + ", uid: " + uid + ", transfer -> state: " + 1+ ", streamId:" + streamId);
                                }
                                if (channelInfo != null) {
                                    channelInfo.onVideoBufferingStateChanged(uid, 1, time, streamKey.getStreamIndex());
                                }
                            }
                        }
                        if (TextUtils.equals(delayObject.roomId,mRoomid)) {
                            iterator.remove();
                        }
                    }
                }
            }
            else if (remoteState == RemoteVideoState.REMOTE_VIDEO_STATE_FAILED) {
                if (mListener != null) {
                    mListener.onRemoteVideoStateChanged(uid, 4);
                    Logger.i("VolcEngine callback Listener.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + 4);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onRemoteVideoStateChanged(uid, 4,streamId);
                    Logger.i("VolcEngine callback mListenerEx.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + 4 + ", streamId:" + streamId);
                }
                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onRemoteVideoStateChanged(parseUserId(streamKey.getUserId()), 4, streamKey.getStreamIndex());
                }
            }
            else if (remoteState == RemoteVideoState.REMOTE_VIDEO_STATE_STARTING) {
                if (mListener != null) {
                    mListener.onRemoteVideoStateChanged(uid, 1);
                    Logger.i("VolcEngine callback Listener.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + 1);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onRemoteVideoStateChanged(uid, 1, streamId);
                    Logger.i("VolcEngine callback mListenerEx.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + 1 + ", streamId:" + streamId);
                }
                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onRemoteVideoStateChanged(parseUserId(streamKey.getUserId()), 1, streamKey.getStreamIndex());
                }

                // STARTING marks the subscription as 3. The "from" value is the last saved state
                // for this room and user, or 1 if none was saved.
                int state = getSubscribeVideoState(streamKey.getRoomId(), streamKey.getUserId());
                if (mObserver != null) {
                    mObserver.onSubscribeVideoStateChanged((int) uid, state, 3);
                    Logger.i("VolcEngine callback mObserver.onSubscribeVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + 3);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onSubscribeVideoStateChanged((int) uid, state, 3, streamId);
                    Logger.i("VolcEngine callback mListenerEx.onSubscribeVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + 3 + ", streamId:" + streamId);
                }
                if (channelInfo != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    channelInfo.onSubscribeVideoStateChanged((int) parseUserId(streamKey.getUserId()), state, 3, streamId);
                }
                // The arrival time is logged only when the saved state was already 3, that is, on
                // a second STARTING with no STOPPED in between. The interval is measured from
                // mSubscribeVideoStateLastTime, which all users and rooms share. It is therefore
                // the time since the most recent subscribe change of any stream.
                if (state == 3 && mLogReport != null) {
                    mLogReport.LogStaticRemoteVideoIn(uid,(int)(System.currentTimeMillis() - mSubscribeVideoStateLastTime));
                }
                saveSubscribeVideoState(streamKey.getRoomId(), streamKey.getUserId(), 3);
                mSubscribeVideoStateLastTime = System.currentTimeMillis();
            }
            else if (remoteState == RemoteVideoState.REMOTE_VIDEO_STATE_FROZEN) {
                if (mListener != null) {
                    mListener.onRemoteVideoStateChanged(uid, 3);
                    Logger.i("VolcEngine callback Listener.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + 3);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onRemoteVideoStateChanged(uid, 3,streamId);
                    Logger.i("VolcEngine callback mListenerEx.onRemoteVideoStateChanged room: " + mRoomid + ", uid: " + uid + ",transfer ->  state: " + 3+ ", streamId:" + streamId);
                }
                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onRemoteVideoStateChanged(parseUserId(streamKey.getUserId()), 3, streamKey.getStreamIndex());
                }
                // A freeze starts a buffering period. The first freeze for a uid stores it as
                // delayed in the main room. A repeated freeze only moves startTime forward and
                // keeps the stored roomId. The key is the uid alone, so one user in two rooms
                // shares one entry. Buffering state 0 is sent on every freeze.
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
                    mObserver.onVideoBufferingStateChanged(uid, 0, System.currentTimeMillis());
                    Logger.i("VolcEngine callback mBuffer.onVideoBufferingStateChanged room: " + mRoomid + ", uid: " + uid + ", transfer -> state: " + 0);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onVideoBufferingStateChanged(uid, 0, System.currentTimeMillis(), streamId);
                    Logger.i("VolcEngine callback mListenerEx.onVideoBufferingStateChanged room: " + mRoomid + ", uid: " + uid + ", transfer -> state: " + 0+ ", streamId:" + streamId);
                }
                if (channelInfo != null) {
                    channelInfo.onVideoBufferingStateChanged(uid, 0, System.currentTimeMillis(), streamKey.getStreamIndex());
                }
            }
            else if (remoteState == RemoteVideoState.REMOTE_VIDEO_STATE_STOPPED) {
                int state = getSubscribeVideoState(streamKey.getRoomId(), streamKey.getUserId());
                if (mObserver != null) {
                    mObserver.onSubscribeVideoStateChanged((int) uid, state, 1);
                    Logger.i("VolcEngine callback mObserver.onSubscribeVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + 1);
                }
                if (mListenerEx != null) {

                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onSubscribeVideoStateChanged((int) uid, state, 1, streamId);
                    Logger.i("VolcEngine callback mListenerEx.onSubscribeVideoStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + 1 + ", streamId:" + streamId);
                }
                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    channelInfo.onSubscribeVideoStateChanged((int) parseUserId(streamKey.getUserId()), state, 1, streamId);
                }
                saveSubscribeVideoState(streamKey.getRoomId(), streamKey.getUserId(), 1);
                mSubscribeVideoStateLastTime = System.currentTimeMillis();
            }
        }

        // The key joins room id and user id with a dash, e.g. room "r1" and user "42" give
        // "r1-42". Callers pass the user id as the second argument. An unknown key reads as 1, the
        // same value STOPPED saves.
        private int getSubscribeVideoState(String roomId, String streamId) {
            String key = roomId + "-" + streamId;
            Integer state = mSubscribeVideoStateMap.get(key);
            if (state != null) {
                return state;
            }
            return 1;
        }

        private void saveSubscribeVideoState(String roomId, String streamId, int state) {
            String key = roomId + "-" + streamId;
            mSubscribeVideoStateMap.put(key, state);
        }

        @Override
        public void onRemoteAudioStateChanged(RemoteStreamKey streamKey, RemoteAudioState remoteState, RemoteAudioStateChangeReason reason) {
            long uid = parseUserId(streamKey.getUserId());
            Logger.i("VolcEngine callback onRemoteAudioStateChanged room: " + mRoomid + ", uid: " + uid + ", state: " + remoteState);
            if (remoteState == RemoteAudioState.REMOTE_AUDIO_STATE_STARTING) {
                int state = getSubscribeAudioState(streamKey.getRoomId(), streamKey.getUserId());
                if (mObserver != null) {
                    mObserver.onSubscribeAudioStateChanged((int) uid, state, 3);
                    Logger.i("VolcEngine callback mObserver.onSubscribeAudioStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + 3);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onSubscribeAudioStateChanged((int) uid, streamId, state, 3);
                    Logger.i("VolcEngine callback mListenerEx.onSubscribeAudioStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + 3);
                }

                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onSubscribeAudioStateChanged((int) uid, state, 3, getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN));
                }
                saveSubscribeAudioState(streamKey.getRoomId(), streamKey.getUserId(), 3);

                // Logged on every audio STARTING whatever the previous state, unlike the video
                // path.
                if (mLogReport != null) {
                    mLogReport.LogStaticRemoteAudioIn(uid,(int)(System.currentTimeMillis() - mSubscribeAudioStateLastTime));
                }
            } else if (remoteState == RemoteAudioState.REMOTE_AUDIO_STATE_STOPPED) {
                int state = getSubscribeAudioState(streamKey.getRoomId(), streamKey.getUserId());
                if (mObserver != null) {
                    mObserver.onSubscribeAudioStateChanged((int) uid, state, 1);
                    Logger.i("VolcEngine callback mObserver.onSubscribeAudioStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + 1);
                }
                if (mListenerEx != null) {
                    String streamId = getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
                    mListenerEx.onSubscribeAudioStateChanged((int) uid, streamId, state, 1);
                    Logger.i("VolcEngine callback mListenerEx.onSubscribeAudioStateChanged room: " + mRoomid + ", uid: " + uid + ", from state:" + state + ",transfer ->  state: " + 1);
                }

                VolcChannel channelInfo = mVolcChannelMap.get(streamKey.getRoomId());
                if (channelInfo != null) {
                    channelInfo.onSubscribeAudioStateChanged((int) uid, state, 1, getStreamId(uid, streamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN));
                }
                saveSubscribeAudioState(streamKey.getRoomId(), streamKey.getUserId(), 1);
            }
        }

        // Same keying and default as the video map. It is kept separately so audio and video
        // subscription states do not overwrite each other.
        private int getSubscribeAudioState(String roomId, String streamId) {
            String key = roomId + "-" + streamId;
            Integer state = mSubscribeAudioStateMap.get(key);
            if (state != null) {
                return state;
            }
            return 1;
        }

        private void saveSubscribeAudioState(String roomId, String streamId, int state) {
            String key = roomId + "-" + streamId;
            mSubscribeAudioStateMap.put(key, state);
        }


        @Override
        public void onLocalVideoSizeChanged(StreamIndex index, VideoFrameInfo info) {
            // Null info is ignored. The observer gets the size without a stream id. The Ex
            // listener gets the stream id of the main or non-main local stream.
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

        @Override
        public void onLocalVideoStateChanged(StreamIndex index, LocalVideoStreamState localVideoState, LocalVideoStreamError error) {
            Logger.i("VolcEngine onLocalVideoStateChanged localVideoState = " + localVideoState + ", error = " + error);
            // Capture and encode failures become 4 and 5. A disconnected or missing device folds
            // into 1. Every other error passes through as its own value(). The observer and the Ex
            // listener only ever see newError.
            int newError = 0;
            if (error == LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_CAPTURE_FAILURE) {
                newError = 4;
            } else if (error == LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_ENCODE_FAILURE) {
                newError = 5;
            }
            else if (error == LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_DEVICE_DISCONNECTED || error == LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_DEVICE_NOT_FOUND) {
              newError = LOCAL_VIDEO_STREAM_ERROR_FAILURE;
            }
            else {
                newError = error.value();
            }

            // Only a disconnect sets the flag, and this handler never clears it. A missing device
            // does not set it.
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

            // Video device events use category "1" and audio uses "2". State value 0 logs ("2",
            // null), state 1 logs ("1", "ok"), and other states log nothing.
            if (mLogReport != null) {
                switch (localVideoState.value()) {
                    case 0:
                        mLogReport.addDeviceInfo("1","2",null);
                        break;
                    case 1:
                        mLogReport.addDeviceInfo("1","1","ok");
                        break;
                }
                // The case labels resolve to LocalVideoStreamError constants, not to this class's
                // int constants of the same names, because a switch on an enum takes its labels
                // from the enum. The switch reads the raw error, not newError, so a disconnected
                // or missing device, which newError folds into 1, is not logged as "generic" here.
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

        @Override
        public void onLocalAudioStateChanged(LocalAudioStreamState localAudioState, LocalAudioStreamError error) {
            Logger.i("VolcEngine onLocalAudioStateChanged localVideoState = " + localAudioState + ", error = " + error);
            // Audio state and error values pass through as they are, with no remapping like the
            // video path.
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
                // As with video, these labels are LocalAudioStreamError constants, and only
                // failure, no permission and busy are logged.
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


}
