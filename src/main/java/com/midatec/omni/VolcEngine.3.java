package com.midatec.omni;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import com.midatec.omni.log.LOGErrorCode;
import com.midatec.omni.log.LogCommonInfo;
import com.midatec.omni.log.LogReport;
import com.midatec.omni.log.bean.LogAudioLocalStatistics;
import com.midatec.omni.log.bean.LogAudioRemoteStatistics;
import com.midatec.omni.log.bean.LogMemoryStatistics;
import com.midatec.omni.log.bean.LogVideoLocalStatistics;
import com.midatec.omni.log.bean.LogVideoRemoteStatistics;
import com.midatec.omni.logger.Logger;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCStream;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.data.AVSyncState;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.type.LocalStreamStats;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.NetworkQualityStats;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.RemoteStreamStats;
import com.ss.bytertc.engine.type.StreamRemoveReason;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts ByteRTC room events to this SDK's three callback channels: mObserver, mListener and
 * mListenerEx. mListener receives the calls that take no stream id, and mListenerEx receives the
 * same events with a stream id plus the onUserEnable* calls.
 */
public class VolcEngine extends BaseRtcEngine {

    protected RTCEngine.RtcEngineEventObserver mObserver;
    private String mRoomid = "";

    private long mUserid;
    private long mJoinRoomStartTime = 0; //进房开始时间戳
    private long mJoinRoomDelay = 0; //进房耗时
    private long mJoinRoomEndTime = 0;

    /**
     * Keyed by the numeric user id from parseUserId. The SDK's string uid is converted before any
     * put or remove.
     */
    Map<Long, Integer> mRemoteRenderModeMap = new HashMap<>();

    /**
     * Holds SystemClock.uptimeMillis(), not wall-clock time. Compare it only with other uptime
     * values.
     */
    private long lastEngineChangeNotifyTime = 0;

    /**
     * Open and closed render-stall records keyed by user id. onLeaveRoom removes entries while
     * iterating, which a ConcurrentHashMap iterator allows without a
     * ConcurrentModificationException.
     */
    protected final ConcurrentHashMap<Long, DelayObject> delayMap = new ConcurrentHashMap<>();

    /**
     * Bound to the main looper. Callbacks posted through it run on the UI thread, after the SDK
     * callback that posted them has returned.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private LogReport mLogReport;

    /**
     * One instance is reused for every onRoomStats report, so listeners see its fields overwritten
     * on the next report.
     */
    private RTCEngine.ReportRtcStats mStatsReport = new RTCEngine.ReportRtcStats();

    private final SysInfo mSysStats = new SysInfo();

    /**
     * Keyed by the SDK's string uid, unlike mRemoteRenderModeMap. It holds only non-empty extra
     * info.
     */
    private final Map<String, String> mUserInfoMap = new HashMap<>();

    private RTCEngine.RTCRole mCurrentRole = RTCEngine.RTCRole.RTCRoleAudience;

    private boolean isJoinedRoom = false; //当前是否已经进房成功

    private RTCEngine.IRtcEngineEventListener mListener;
    protected RTCEngine.IRTCEngineEventListenerEx mListenerEx;

    private RTCRoom mRTCRoom;

    /**
     * One render-stall record. startTime is in System.currentTimeMillis() milliseconds, and
     * isDelay == 1 marks a stall that has started but not yet ended.
     */
    static class DelayObject {
        public boolean isMuted;
        public String roomId;
        public long startTime;
        public long uid;
        public int isDelay = 0;
    }

    /**
     * Room event handler passed to the SDK. Except where a branch posts to mHandler, listeners are
     * called on the thread that delivers the event.
     */
    final IRTCRoomEventHandler mRTCRoomEventHandler = new IRTCRoomEventHandler() {

        // Notifies the leave before cleanup. mObserver and mListenerEx are told, and mListener is
        // not.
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
                // The same "now" serves as both the end time and the base of the duration. For
                // example, a stall started at 10_000 and closed at 10_450 reports 450.
                if (delayObject.isDelay == 1 && TextUtils.equals(delayObject.roomId, mRoomid)) {
                    long now = System.currentTimeMillis();
                    renderDelayEnd(delayObject.uid, now, delayObject.roomId, now - delayObject.startTime);
                }
                // Only entries of the current room are dropped, whether open or closed. Entries
                // tagged with another room id stay in the map.
                if (TextUtils.equals(delayObject.roomId, mRoomid)) {
                    iterator.remove();
                }
            }
        }

        @Override
        public void onStreamSubscribed(int stateCode, String userId, SubscribeConfig subscribeConfig) {

        }

        @Override
        public void onStreamPublishSuccess(String userId, boolean isScreen) {

        }

        // Only state 0 with non-empty JSON extra info can mark the room as joined. Empty extra
        // info is ignored, and malformed JSON is logged and changes nothing.
        @Override
        public void onRoomStateChanged(String roomid, String uid, int state, String extraInfo) {
            Logger.i("VolcEngine mRTCRoomEventHandler.onRoomStateChanged  roomId:" + roomid + ",uid:" + uid + " state: " + state + ", extraInfo:" + extraInfo);
            if (state == 0) {
                if (!TextUtils.isEmpty(extraInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(extraInfo);
                        // if success
                        if (jsonObject.optInt("join_type", -1) == 0) {
                            // Set before the listener calls are posted, so code on other threads
                            // sees the joined state before localUserJoindWithUid reaches the UI
                            // thread.
                            isJoinedRoom = true;

                            // Only a broadcaster is made visible on join. An audience member keeps
                            // whatever visibility the room had.
                            if (mCurrentRole == RTCEngine.RTCRole.RTCRoleBroadcaster) {
                                mRTCRoom.setUserVisibility(true);
                            }
                            // Posted to the main looper, so join callbacks reach listeners on the
                            // UI thread. mObserver is not told about the join here.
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
                            // optInt returns 0 when "elapsed" is missing or not numeric. The log
                            // report then records a zero join time rather than failing.
                            int elapsed = jsonObject.optInt("elapsed");
                            // The locally measured delay uses wall-clock milliseconds from
                            // mJoinRoomStartTime. The log report below uses the SDK's own elapsed
                            // value instead.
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
                // Posted to the main looper like the join callbacks, so observers can touch UI
                // state directly.
                mHandler.post(() -> {
                    if (mObserver != null) {
                        Logger.i("VolcEngine callback mObserver.onEngineChangeNotify Success");
                        mObserver.onEngineChangeNotify();
                    }
                    if (mListenerEx != null) {
                        Logger.i("VolcEngine callback mListenerEx.onEngineChangeNotify Success");
                        mListenerEx.onEngineChangeNotify();
                    }
                    // Recorded after both listeners have returned, on the main thread. It marks
                    // when the notification was delivered, not when the SDK raised it.
                    lastEngineChangeNotifyTime = SystemClock.uptimeMillis();
                });
            }
        }

        @Override
        public void onStreamStateChanged(String roomid, String uid, int state, String extraInfo) {

        }

        // Listeners are called directly on the delivering thread, not posted.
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

            // Empty extra info is not stored, so a lookup for that uid finds no entry instead of
            // an empty string.
            if (!TextUtils.isEmpty(userInfo.getExtraInfo())) {
                mUserInfoMap.put(userInfo.getUid(), userInfo.getExtraInfo());
            }
        }

        // Listeners hear of the departure before the per-user state below is removed. mObserver
        // alone also receives the SDK's reason code.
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

            // The two maps use different key types: the render-mode map takes the parsed long, and
            // the info map takes the raw string uid.
            mRemoteRenderModeMap.remove(parseUserId(uid));
            mUserInfoMap.remove(uid);
        }

        // Maps a publish event to "unmuted" and "enabled" callbacks. Types other than audio, video
        // or both produce no callback.
        @Override
        public void onUserPublishStream(String uid, MediaStreamType type) {
            Logger.i("VolcEngine onUserPublishStream  uid:" + uid + ", streamType:" + type);
            // The second argument is true here, so the stream id is always that of the non-screen
            // stream. Screen publishes arrive in onUserPublishScreen, which does nothing.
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

                // mListener has no onUserEnableAudio or onUserEnableVideo callback. Only
                // mListenerEx receives the enable state, after its mute callback.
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

        // Mirror of onUserPublishStream with muted = true and enable = false, using the same
        // non-screen stream id.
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

            // Only a publish failure is raised as an error. Every other remove reason produces
            // just the mute and enable callbacks above.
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
        public void onRoomMessageReceived(String s, String s1) {
        }

        @Override
        public void onUserMessageReceived(String s, String s1) {
        }

        @Override
        public void onRoomBinaryMessageReceived(String s, ByteBuffer byteBuffer) {
        }

        @Override
        public void onUserBinaryMessageReceived(String s, ByteBuffer byteBuffer) {
        }

        @Override
        public void onRoomMessageSendResult(long l, int i) {
        }

        @Override
        public void onUserMessageSendResult(long l, int i) {
        }

        // Fans one SDK report out into audio and video stats for mObserver and mListenerEx, and
        // into log records when a log report is attached.
        @Override
        public void onLocalStreamStats(LocalStreamStats localStreamStats) {
            Logger.i("VolcEngine onLocalStreamStats  localStreamStats:" + localStreamStats);

            // The stream id follows the report's isScreen flag, so screen and camera stats for the
            // same user are told apart only by mListenerEx.
            String streamId = getStreamId(mUserid, !localStreamStats.isScreen);
            if (mObserver != null) {
                RTCEngine.RTCAudioStats audioStats = new RTCEngine.RTCAudioStats();
                // RTCAudioStats.uid is an int, so the long user id is narrowed to its low 32 bits.
                audioStats.uid = (int) mUserid;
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
                // Target bitrate and frame rate are filled from the sent values. No separate
                // target figure is read from the SDK.
                videoStats.targetBitrate = (int) localStreamStats.videoStats.sentKBitrate;
                videoStats.targetFrameRate = localStreamStats.videoStats.sentFrameRate;
                videoStats.encodedBitrate = localStreamStats.videoStats.encodedBitrate;
                videoStats.encodedFrameWidth = localStreamStats.videoStats.encodedFrameWidth;
                videoStats.encodedFrameHeight = localStreamStats.videoStats.encodedFrameHeight;
                // The loss rate is scaled by 100 and truncated. For example, 0.057 becomes 5 and
                // 0.009 becomes 0.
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

            if (mLogReport != null) {
                LogVideoLocalStatistics videoStats = new LogVideoLocalStatistics();
                videoStats.sentBitrate = (int) localStreamStats.videoStats.sentKBitrate;
                videoStats.videoTargetBps = (int) localStreamStats.videoStats.sentKBitrate;
                videoStats.sentFrameRate = localStreamStats.videoStats.sentFrameRate;
                videoStats.videoTargetFps = localStreamStats.videoStats.sentFrameRate;
                // The log record's encoded rate comes from encoderOutputFrameRate. The listener
                // stats use encodedBitrate instead.
                videoStats.videoEncoded =  localStreamStats.videoStats.encoderOutputFrameRate;
                videoStats.mVideoLossRate = (int) (localStreamStats.videoStats.videoLossRate * 100);
                videoStats.vRtt = localStreamStats.videoStats.rtt;
                videoStats.encodedFrameWidth = localStreamStats.videoStats.encodedFrameWidth;
                videoStats.encodedFrameHeight = localStreamStats.videoStats.encodedFrameHeight;
                videoStats.uid = mUserid;

                // Written through the LogCommonInfo singleton and keyed by the decimal string of
                // mUserid. It runs only when mLogReport is set, even though mLogReport itself is
                // not used here.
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

        // Remote stats follow the same fan-out as local stats, keyed by the remote uid. They also
        // feed the stall figures below into the render-delay tracking.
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
                // The stream id is computed only inside the mListenerEx branches. mObserver's
                // stats carry no stream id.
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
                videoStats.delay = (int) remoteStreamStats.videoStats.e2eDelay;
                videoStats.packetLossRate = (int) (remoteStreamStats.videoStats.videoLossRate * 100);
                videoStats.vRtt = remoteStreamStats.videoStats.rtt;
                mLogReport.LogStaticRemoteVideoStats(videoStats);
                mLogReport.LogStaticRemoteVideoTransportStats(videoStats);
            }

            if (mLogReport != null) {
                LogAudioRemoteStatistics audioStats = new LogAudioRemoteStatistics();
                audioStats.uid = parseUserId(remoteStreamStats.uid);
                // In the log record, jitterBufferDelay carries the end-to-end delay, truncated to
                // int. The jitter buffer delay goes into aJitter instead.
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

            // Audio stall excess equals stall duration minus 200 ms per stall. For example, 900 ms
            // over 3 stalls gives 900 - 600 = 300.
            if (remoteStreamStats.audioStats != null) {
                // A result of 0 is skipped. A negative result, such as 500 ms over 3 stalls giving
                // -100, is still recorded, and its start time then lies after now.
                long delay = remoteStreamStats.audioStats.stallDuration - remoteStreamStats.audioStats.stallCount * 200L;
                if (delay != 0) {
                    // The start is back-dated by the excess and closed right away, so each report
                    // records one complete interval of that length rather than leaving a stall
                    // open.
                    audioRenderDelayStart(System.currentTimeMillis() - delay,
                            mUserid,
                            mRoomid);
                    audioRenderDelayEnd(System.currentTimeMillis(),
                            mUserid,
                            mRoomid,
                            delay);
                }
            }


            // Video uses 500 ms per stall. For example, 2000 ms over 2 stalls gives 2000 - 1000 =
            // 1000, recorded as a closed interval ending now.
            if (remoteStreamStats.videoStats != null) {
                long delay  = remoteStreamStats.videoStats.stallDuration - remoteStreamStats.videoStats.stallCount * 500L;
                if (delay != 0) {
                    renderDelayStart(System.currentTimeMillis() - delay,
                            mUserid,
                            mRoomid);
                    renderDelayEnd(System.currentTimeMillis(),
                            mUserid,
                            mRoomid,
                            delay);
                }
            }
        }

        @Override
        public void onRoomError(int i) {
            Logger.i("VolcEngine onRoomError error: " + i);
        }

        @Override
        public void onTokenWillExpire() {
        }

        // The log path takes CPU and memory figures from mSysStats. The listener path takes CPU
        // from the room stats.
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

            // Both listener branches fill the same shared mStatsReport with identical values, so
            // mListenerEx receives the object mListener has just been given.
            if (mListener != null) {
                // Audio and video byte counters both receive the room-wide totals, narrowed to
                // int. The counts are not split by media type.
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

        // The local user is reported first, then each remote user in array order, each to
        // mObserver and mListenerEx.
        @Override
        public void onNetworkQuality(NetworkQualityStats localQuality, NetworkQualityStats[] remoteQualityStats) {
            // The log lines below are written even when neither listener is set.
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
            // A null or empty remote array produces no remote callbacks.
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
        public void onUserPublishScreen(String s, MediaStreamType mediaStreamType) {
        }

        @Override
        public void onUserUnpublishScreen(String s, MediaStreamType mediaStreamType, StreamRemoveReason streamRemoveReason) {
        }

        @Override
        public void onRoomWarning(int i) {
        }

        @Override
        public void onAudioStreamBanned(String s, boolean b) {
        }

        @Override
        public void onVideoStreamBanned(String s, boolean b) {
        }

    };

}
