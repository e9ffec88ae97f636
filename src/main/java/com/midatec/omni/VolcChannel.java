/*
 * Adapts one room of the RTC SDK to this library's channel API. Calls from above (join, leave,
 * mute, role, render mode, snapshot) become RTCRoom and RTCVideo calls. Room events come back
 * through mRTCRoomEventHandler and the public forwarding methods at the bottom, and become
 * callbacks on two optional listeners plus LogReport entries. setRTCRoom must run before
 * joinChannel; setEngine supplies the engine pieces used for canvases, snapshots, org id and
 * system stats. Stream ids link the two listener styles: getStreamId finds or builds an id per uid
 * and main/screen index, storeStreamId caches it, and isMainStream reads the cached type back.
 */
package com.midatec.omni;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.TextureView;

import com.midatec.omni.listener.RTCConnectionStateType;
import com.midatec.omni.listener.RtcConnectReason;
import com.midatec.omni.log.LOGErrorCode;
import com.midatec.omni.log.LOGMediaType;
import com.midatec.omni.log.LogCommonInfo;
import com.midatec.omni.log.LogReport;
import com.midatec.omni.log.bean.LogAudioRemoteStatistics;
import com.midatec.omni.log.bean.LogMemoryStatistics;
import com.midatec.omni.log.bean.LogVideoRemoteStatistics;
import com.midatec.omni.logger.Logger;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCRoomConfig;
import com.ss.bytertc.engine.RTCStream;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.VideoCanvas;
import com.ss.bytertc.engine.data.AVSyncState;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.type.ChannelProfile;
import com.ss.bytertc.engine.type.ConnectionState;
import com.ss.bytertc.engine.type.LocalStreamStats;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.NetworkQualityStats;
import com.ss.bytertc.engine.type.PauseResumeControlMediaType;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.RemoteStreamStats;
import com.ss.bytertc.engine.type.StreamRemoveReason;
import com.ss.bytertc.engine.video.ISnapshotResultCallback;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述--------------------------------
 * <p>
 * 销毁引擎静音接口封装类, 房间操作的回调处理类
 */
public class VolcChannel extends BaseRTCChannel {
    // volc sdk engine
    private RTCRoom mRTCRoom = null;
    /**
     * Room id of this channel; used in every RemoteStreamKey and as the first part of the
     * stream-id cache keys and built stream ids.
     */
    private String mChannelId = null;
    /**
     * Set by setRTCRoom and sent in the join extra info under the key "liveId".
     */
    private String mPlanId = null;
    /**
     * Engine object used for remote canvases, render-mode updates and snapshots; stays null until
     * setEngine runs.
     */
    private RTCVideo mRTCVideo = null;
    /**
     * Supplies the org id for built stream ids, system stats for onRoomStats, and the
     * activity-state callback registration.
     */
    private VolcEngine mVolcEngine = null;

    // report info
    private LogReport mLogReport;
    /**
     * One instance is reused for every onRoomStats tick and refilled before each listener call, so
     * a listener that keeps the reference sees it overwritten on the next tick.
     */
    private RTCEngine.ReportRtcStats mStatsReport = new RTCEngine.ReportRtcStats();

    /**
     * Stored by setRole even before the join completes, so onRoomStateChanged can make a
     * broadcaster visible once the join is confirmed.
     */
    private RTCEngine.RTCRole mCurrentRole = RTCEngine.RTCRole.RTCRoleAudience;
    /**
     * Local uid, set in joinChannel; local stream ids and local publish log entries are keyed by
     * it.
     */
    private long mUserId;
    /**
     * False from joinChannel until onRoomStateChanged reports join_type 0, and again after
     * leaveChannel; setRole changes visibility only while it is true.
     */
    private boolean isJoinedRoom = false;

    /**
     * Uses the same coding as setRemoteRenderMode, where 1 is hidden and 2 is fit.
     */
    int mLocalRenderMode = 1;
    /**
     * Render mode per remote uid, written by setRemoteRenderMode and read by setupRemoteVideo;
     * keyed by uid alone, so a user's main and screen streams share one mode.
     */
    Map<Long, Integer> mRemoteRenderModeMap = new HashMap<>();
    /**
     * Default-mute flags are read only inside joinChannel, so changing them after a join takes
     * effect at the next join.
     */
    private boolean mDefaultMuteAllVideoStream = false;
    private boolean mDefaultMuteAllAudioStream = false;

    /**
     * Forwards each app-state value reported by the engine to LogReport; registered in joinChannel
     * and removed in leaveChannel.
     */
    private BaseRtcEngine.IActivityStateCallback mActivityStateCallback = new BaseRtcEngine.IActivityStateCallback() {
        @Override
        public void onState(int state) {
            // The log report may not be set yet, so a state change before setLogReport is dropped.
            if (mLogReport != null) {
                mLogReport.appStateChanged(state);
            }
        }
    };

    /**
     * The plain listener gets uid-based callbacks and the Ex listener gets the same events with
     * stream ids; either may be null and every call site checks for that.
     */
    private RTCChannel.IRTCChannelEventListener mListener = null;
    private RTCChannel.IRTCChannelEventListenerEx mListenerEx = null;

    /**
     * Snapshot results arrive here after takeRemoteViewSnapshot; local snapshot results are
     * ignored.
     */
    private ISnapshotResultCallback mSnapshotResultCallback = new ISnapshotResultCallback() {
        @Override
        public void onTakeLocalSnapshotResult(long taskId, StreamIndex streamIndex, Bitmap bitmap, int errorCode) {
            // only for remote snapshot case.
        }

        @Override
        public void onTakeRemoteSnapshotResult(long taskId, RemoteStreamKey remoteStreamKey, Bitmap bitmap, int errorCode) {
            // A non-numeric SDK user id becomes -1 through parseUserId.
            long uid = parseUserId(remoteStreamKey.getUserId());
            // The SDK stream index is turned back into a stream id; getStreamId builds and caches
            // one if this uid/index pair has none yet.
            String streamId = getStreamId(uid, remoteStreamKey.getStreamIndex() == StreamIndex.STREAM_INDEX_MAIN);
            // Only the Ex listener receives snapshot results; with no Ex listener the bitmap is
            // dropped.
            if (mListenerEx != null) {
                mListenerEx.onTakeRemoteViewSnapshot(mChannelId, uid, streamId, bitmap);
                Logger.i("VolcChannel mListenerEx.onTakeRemoteViewSnapshot uid = " + remoteStreamKey.getUserId() + ", streamId = " + streamId + ", bitmap = " + bitmap);
            }
        }
    };

    /**
     * Fixed text passed to LogReport.roomDisconnect when the connection state turns to
     * disconnected.
     */
    private String mlostReasion = "disconnect by client";
    /**
     * Updated by onConnectionStateChanged to the engine constant of the last state seen.
     */
    private int mCurrentConnectionState = VolcEngine.CONNECTION_STATE_DISCONNECTED;
    /**
     * Last published state reported for local audio and video; each change is sent to listeners as
     * the old value before the field is overwritten.
     */
    private int mPublishAudioState = VolcEngine.PUBLISH_STATE_UNPUBLISH;
    private int mPublishVideoState = VolcEngine.PUBLISH_STATE_UNPUBLISH;

    /**
     * Maps a remote uid string to the time of its latest onUserPublishStream; the first-frame
     * handlers subtract it to get first-frame delay.
     */
    private Map<String, Long> mRemoteUserJoinTimeMap = new HashMap<>();
    /**
     * Start time of the last leaveChannel, used to compute the elapsed time sent to LogReport.
     */
    private long mLeaveChannelStartTime;

    /**
     * Binds this channel to an SDK room and records its ids; must be called before joinChannel,
     * which otherwise only logs a failure.
     */
    protected void setRTCRoom(RTCRoom rtcRoom, String channelId, String planId) {
        mRTCRoom = rtcRoom;
        mChannelId = channelId;
        mPlanId = planId;
        super.setRTCRoom(rtcRoom);
        // Without this handler no room events (join result, users, streams, stats) reach this
        // object.
        rtcRoom.setRTCRoomEventHandler(mRTCRoomEventHandler);
        Logger.i("VolcChannel setRTCRoom room = " + rtcRoom);
    }

    /**
     * Stores the engine pieces; both may be null, in which case org id falls back to "default" and
     * canvas calls are skipped.
     */
    protected void setEngine(RTCVideo rtcVideo, VolcEngine volcEngine) {
        mRTCVideo = rtcVideo;
        mVolcEngine = volcEngine;
    }

    /**
     * Joins the room invisible, then announces the local audio and video publish states from the
     * default-mute flags. Steps: store uid, build the local main stream id, pack it with mPlanId
     * into JSON extra info, join, report audio state, publish or unpublish video and report it,
     * then register the app-state callback. Join success is not known here; it arrives later in
     * onRoomStateChanged.
     */
    @Override
    protected void joinChannel(String token, long uid) {
        if (mRTCRoom != null) {
            mUserId = uid;
            // With no cached id, a local uid 42 in room "room7" and no engine gives
            // "default_room7_42_1", four parts, so it is cached as the main stream.
            String streamId = getStreamId(uid, true);
            String extraInfo = "";
            // If building the JSON throws, the user joins with no extra info instead of failing
            // the join.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mainStream", streamId);
                jsonObject.put("liveId", mPlanId);
                extraInfo = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The joined flag is cleared so setRole calls made before the join result only store
            // the role.
            isJoinedRoom = false;
            // The user starts hidden; onRoomStateChanged or setRole makes it visible when the role
            // is broadcaster.
            mRTCRoom.setUserVisibility(false);
            UserInfo userInfo = new UserInfo(String.valueOf(uid), extraInfo);
            // The last two flags are the negations of the remote audio and video default-mute
            // settings, so enabling a default mute turns the matching flag off.
            RTCRoomConfig roomConfig = new RTCRoomConfig(
                    ChannelProfile.CHANNEL_PROFILE_INTERACTIVE_PODCAST,
                    true, !mDefaultMuteAllAudioStream, !mDefaultMuteAllVideoStream);
            // The result code is only logged; the rest of the method runs whatever it returns.
            int result = mRTCRoom.joinRoom(token, userInfo, roomConfig);
            Logger.i("VolcChannel joinChannel token = " + token + ", uid:" + uid + " -> RTCRoom.joinRoom width result:"+result+", extraInfo:"+extraInfo);
            // For audio only the state is reported; no publish or unpublish call is made here,
            // unlike the video branch below.
            if (mDefaultMuteAllAudioStream) {
                Logger.i("VolcChannel call mListener.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1");
                if (mListener != null) {
                    mListener.onPublishAudioStateChanged(mChannelId, mPublishAudioState, VolcEngine.PUBLISH_STATE_UNPUBLISH);
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishAudioStateChanged(mChannelId, streamId, mPublishAudioState, VolcEngine.PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcChannel call mListenerEx.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1, streamId:" + streamId);
                }
                // The field is updated after the callbacks so listeners receive the previous value
                // as oldState.
                mPublishAudioState = VolcEngine.PUBLISH_STATE_UNPUBLISH;
            } else {
                Logger.i("VolcChannel call mObserver.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:3");
                if (mListener != null) {
                    mListener.onPublishAudioStateChanged(mChannelId, mPublishAudioState, VolcEngine.PUBLISH_STATE_PUBLISHED);
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishAudioStateChanged(mChannelId, streamId, mPublishAudioState, VolcEngine.PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcChannel call mListenerEx.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1, streamId:" + streamId);
                }
                mPublishAudioState = VolcEngine.PUBLISH_STATE_PUBLISHED;
            }

            // Video is actually published or unpublished, and listeners get the state change with
            // the stream id built above.
            if (!mDefaultMuteAllVideoStream) {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                if (mListener != null) {
                    mListener.onPublishVideoStateChanged(mChannelId, mPublishVideoState, VolcEngine.PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcChannel call mListener.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishVideoStateChanged(mChannelId, streamId, mPublishVideoState, VolcEngine.PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcChannel call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3");
                }
                mPublishVideoState = VolcEngine.PUBLISH_STATE_PUBLISHED;
            } else {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                if (mListener != null) {
                    mListener.onPublishVideoStateChanged(mChannelId, mPublishVideoState, VolcEngine.PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcChannel call mListener.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishVideoStateChanged(mChannelId, streamId, mPublishVideoState, VolcEngine.PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcChannel call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1");
                }
                mPublishVideoState = VolcEngine.PUBLISH_STATE_UNPUBLISH;
            }
            // The app-state callback stays registered until leaveChannel removes it.
            if(mVolcEngine != null){
                mVolcEngine.addActivityStateCallback(mActivityStateCallback);
            }
        } else {
            Logger.i("VolcChannel joinChannel token = " + token + ", uid:" + uid + " failed, mRTCRoom is null");
        }
    }

    /**
     * Leaves the room, logs the leave with elapsed milliseconds, and unregisters the app-state
     * callback. Listeners hear of the leave later, through onLeaveRoom.
     */
    @Override
    protected void leaveChannel() {
        mLeaveChannelStartTime = System.currentTimeMillis();
        // Cleared first so setRole stops touching visibility even if mRTCRoom is null.
        isJoinedRoom = false;
        if (mRTCRoom != null) {
            mRTCRoom.leaveRoom();
        }
        if (mLogReport != null) {
            // The leave is always logged with the success code, and the uid comes from the log
            // report itself rather than mUserId.
            mLogReport.leaveRoom(this.mChannelId,mLogReport.getmUserid(),LOGErrorCode.LOG_Success.value,"LeaveRoom bye bye",System.currentTimeMillis()-mLeaveChannelStartTime);
        }
        if(mVolcEngine != null){
            mVolcEngine.removeActivityStateCallback(mActivityStateCallback);
        }
        Logger.i("VolcChannel leaveChannel " + " -> RTCRoom.leaveRoom()");
    }

    /**
     * Replaces any earlier listener; passing null stops plain callbacks.
     */
    @Override
    protected void setEventListener(RTCChannel.IRTCChannelEventListener listener) {
        mListener = listener;
        Logger.i("VolcChannel setEventListener listener = " + listener);
    }

    /**
     * Replaces any earlier Ex listener; passing null stops stream-id callbacks.
     */
    @Override
    protected void setEventListenerEx(RTCChannel.IRTCChannelEventListenerEx listenerEx) {
        mListenerEx = listenerEx;
        Logger.i("VolcChannel setEventListenerEx listenerEx = " + listenerEx);
    }

    /**
     * Maps the public mode to the SDK code, applies it to the live remote canvas and stores it for
     * later canvases. Any mode other than hidden or fit falls back to 1.
     */
    @Override
    protected void setRemoteRenderMode(long uid, RTCEngine.RTCVideoRenderMode mode, String streamId) {
        // 1: hidden, 2: fit
        int targetMode = 1;
        if (mode == RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeHidden) {
            targetMode = 1;
        } else if (mode == RTCEngine.RTCVideoRenderMode.RTCVideoRenderModeFit) {
            targetMode = 2;
        }
        // Stream ids with five underscore parts select the screen index; everything else selects
        // the main index.
        StreamIndex index = isMainStream(streamId)?StreamIndex.STREAM_INDEX_MAIN:StreamIndex.STREAM_INDEX_SCREEN;
        if (mRTCVideo != null) {
            RemoteStreamKey remoteStreamKey = new RemoteStreamKey(mChannelId, String.valueOf(uid), index);
            mRTCVideo.updateRemoteStreamVideoCanvas(remoteStreamKey, targetMode, 0);
        }
        // Stored even when no engine is set, so a later setupRemoteVideo still picks up the mode.
        mRemoteRenderModeMap.put(uid, targetMode);
        Logger.i("VolcChannel setRemoteRenderMode " + " mode:" + mode.getValue() + ", uid:" + uid + " -> RTCVideo.updateRemoteStreamVideoCanvas targetMode:" + targetMode);
    }

    @Override
    protected String getChannelId() {
        Logger.i("VolcChannel getChannelId mChannelId = " + mChannelId);
        return mChannelId;
    }

    @Override
    public int sendStreamMessage(long uid, byte[] data) {
        // Delegates to BaseRTCChannel unchanged.
        return super.sendStreamMessage(uid, data);
    }

    @Override
    protected void setLogReport(LogReport logReport) {
        // The base class gets the report too; this class keeps its own reference for the null
        // checks in every callback.
        super.setLogReport(logReport);
        this.mLogReport = logReport;
        Logger.i("VolcChannel setLogReport logReport = " + logReport);
    }

    /**
     * Subscribes or unsubscribes one remote user's video: main stream ids use the stream calls and
     * screen ids the screen calls. Mute and unmute are logged under different event codes with the
     * user's uid.
     */
    @Override
    protected void muteRemoteVideo(long uid, boolean mute, String streamId) {
        // Caching the id first lets isMainStream read its stored type instead of re-splitting it.
        storeStreamId(mChannelId, uid, streamId);
        if (mRTCRoom != null) {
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
        // Logging happens even when mRTCRoom is null and nothing was subscribed or unsubscribed.
        if (mLogReport != null) {
            if (mute) {
                mLogReport.addImportantEvents("3", "9", null, uid);
            } else {
                mLogReport.addImportantEvents("3", "11", null, uid);
            }
        }
        Logger.i("VolcChannel muteRemoteVideo mute = " + mute + ", uid:" + uid + ", streamId:" + streamId + " -> ");
    }

    /**
     * Audio counterpart of muteRemoteVideo; on mute it also logs the end of playback for that user
     * before the event code.
     */
    @Override
    protected void muteRemoteAudio(long uid, String streamId, boolean mute) {
        storeStreamId(mChannelId, uid, streamId);
        if (mRTCRoom != null) {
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
                mLogReport.addImportantEvents("3", "12", null, uid);
            }
        }
        Logger.i("VolcChannel muteRemoteAudio mute = " + mute + ", uid:" + uid );
    }

    /**
     * Pauses or resumes video of every subscribed stream without changing subscriptions, so each
     * user's subscription is kept for the resume.
     */
    @Override
    public void muteAllRemoteVideo(boolean mute) {
        if (mRTCRoom != null) {
            if (mute) {
                mRTCRoom.pauseAllSubscribedStream(PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_VIDEO);
            } else {
                mRTCRoom.resumeAllSubscribedStream(PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_VIDEO);
            }
        }
        // Room-wide events are logged with uid -1.
        if (mLogReport != null) {
            if (mute) {
                mLogReport.addImportantEvents("3", "1", null, -1);
            } else {
                mLogReport.addImportantEvents("3", "3", null, -1);
            }
        }
        Logger.i("VolcChannel muteAllRemoteVideo mute = " + mute + (mute?" -> RTCRoom.pauseAllSubscribedStream" : " -> RTCRoom.resumeAllSubscribedStream"));
    }

    /**
     * Audio counterpart of muteAllRemoteVideo, with its own pair of event codes.
     */
    @Override
    public void muteAllRemoteAudio(boolean mute) {
        if (mRTCRoom != null) {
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
        Logger.i("VolcChannel muteAllRemoteAudio mute = " + mute + (mute?" ->mRTCRoom.pauseAllSubscribedStream" : " ->mRTCRoom.resumeAllSubscribedStream"));
    }

    /**
     * Destroys the SDK room and drops the reference, after which the null checks turn room calls
     * into no-ops. It does not call leaveRoom or unregister the app-state callback; leaveChannel
     * does those.
     */
    @Override
    protected void destroy() {
        if (mRTCRoom != null) {
            mRTCRoom.destroy();
            mRTCRoom = null;
            Logger.i("VolcChannel destroy " + " -> RTCRoom.destroy");
        }
    }

    /**
     * Returns -1 for a null role. Otherwise the role is stored, 0 is returned if the join is not
     * confirmed yet, -10 if joined but the room is gone, and 0 after visibility and the published
     * flags are set. Broadcaster makes the user visible and marks audio and video published in the
     * log report; audience does the opposite.
     */
    @Override
    public int setRole(RTCEngine.RTCRole role) {
        if (role == null) {
            Logger.i("VolcChannel setRole role is null ");
            return -1;
        } else {
            mCurrentRole = role;
        }
        // Before the join result the role is only stored; onRoomStateChanged applies broadcaster
        // visibility, and an audience member stays hidden from the join.
        if (!isJoinedRoom) {
            Logger.i("VolcChannel 'setRole' no joined room ");
            return 0;
        }
        int result = -10;
        if (mRTCRoom != null) {
            result = 0;
            if (role == RTCEngine.RTCRole.RTCRoleBroadcaster) {
                if (mLogReport != null) {
                    mLogReport.setVideoPublished(true);
                    mLogReport.setAudioPublished(true);
                }
                mRTCRoom.setUserVisibility(true);
            } else if (role == RTCEngine.RTCRole.RTCRoleAudience) {
                if (mLogReport != null) {
                    mLogReport.setVideoPublished(false);
                    mLogReport.setAudioPublished(false);
                }
                mRTCRoom.setUserVisibility(false);
            }
        }
        Logger.i("VolcChannel setRole role = " + role + " -> RTCRoom.setUserVisibility");
        return result;
    }

    /**
     * Publishes or unpublishes local audio, logs it, and reports the state change to both
     * listeners with the old state. The Ex listener always gets the local main stream id, whatever
     * streamId was passed. Returns 0 even when mRTCRoom is null, in which case nothing but the
     * stream-id caching and log line happens.
     */
    @Override
    protected int muteLocalAudio(String streamId, boolean mute) {
        storeStreamId(mChannelId, mUserId, streamId);
        // Resolved after caching, so a passed four-part id becomes the main id returned here.
        String mainStreamId = getStreamId(mUserId, true);
        if (mRTCRoom != null) {
            if (mute) {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                if (mLogReport != null) {
                    mLogReport.LogStopPublish(mUserId, LOGMediaType.LOG_MEDIA_AUDIO.value);
                }
                Logger.i("VolcChannel call mListener.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1");
                if (mListener != null) {
                    mListener.onPublishAudioStateChanged(mChannelId, mPublishAudioState, VolcEngine.PUBLISH_STATE_UNPUBLISH);
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishAudioStateChanged(mChannelId, mainStreamId, mPublishAudioState, VolcEngine.PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcChannel call mListenerEx.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1, streamId:" + mainStreamId);
                }
                // Updated after the callbacks so the next change reports this value as the old
                // state.
                mPublishAudioState = VolcEngine.PUBLISH_STATE_UNPUBLISH;
            } else {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
                if (mLogReport != null) {
                    mLogReport.LogStartPublish(LOGMediaType.LOG_MEDIA_AUDIO.value);
                }
                Logger.i("VolcChannel call mListener.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:3");
                if (mListener != null) {
                    mListener.onPublishAudioStateChanged(mChannelId, mPublishAudioState, VolcEngine.PUBLISH_STATE_PUBLISHED);
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishAudioStateChanged(mChannelId, mainStreamId, mPublishAudioState, VolcEngine.PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcChannel call mListenerEx.onPublishAudioStateChanged  oldState:" + mPublishAudioState + ", newState:1, streamId:" + mainStreamId);
                }
                mPublishAudioState = VolcEngine.PUBLISH_STATE_PUBLISHED;
            }
            // Mute and unmute are logged under different event codes, after the publish call.
            if (mLogReport != null) {
                if (mute) {
                    mLogReport.addImportantEvents("3", "6", null, -1);
                } else {
                    mLogReport.addImportantEvents("3", "8", null, -1);
                }
            }
        }
        Logger.i("VolcChannel muteLocalAudio enable:" + mute + (mute?" -> RTCRoom.unpublishStream":" -> RTCRoom.publishStream") + ", streamId:" + streamId);
        return 0;
    }

    /**
     * Video counterpart of muteLocalAudio with two differences: the event code is logged before
     * the publish call, and the Ex listener gets the passed streamId rather than the main stream
     * id. Returns 0 in every case.
     */
    @Override
    protected int muteLocalVideo(String streamId, boolean mute) {
        storeStreamId(mChannelId, mUserId, streamId);
        if (mRTCRoom != null) {
            if (mLogReport != null) {
                if (mute) {
                    mLogReport.addImportantEvents("3", "5", null, -1);
                } else {
                    mLogReport.addImportantEvents("3", "7", null, -1);
                }
            }
            if (mute) {
                mRTCRoom.unpublishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                if (mLogReport != null) {
                    mLogReport.LogStopPublish(mUserId, LOGMediaType.LOG_MEDIA_VIDEO.value);
                }
                if (mListener != null) {
                    mListener.onPublishVideoStateChanged(mChannelId, mPublishVideoState, VolcEngine.PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcChannel call mListener.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishVideoStateChanged(mChannelId, streamId, mPublishVideoState, VolcEngine.PUBLISH_STATE_UNPUBLISH);
                    Logger.i("VolcChannel call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:1");
                }
                mPublishVideoState = VolcEngine.PUBLISH_STATE_UNPUBLISH;
            } else {
                mRTCRoom.publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
                if (mLogReport != null) {
                    mLogReport.LogStartPublish(LOGMediaType.LOG_MEDIA_VIDEO.value);
                }
                if (mListener != null) {
                    mListener.onPublishVideoStateChanged(mChannelId, mPublishVideoState, VolcEngine.PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcChannel call mListener.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3");
                }
                if (mListenerEx != null) {
                    mListenerEx.onPublishVideoStateChanged(mChannelId, streamId, mPublishVideoState, VolcEngine.PUBLISH_STATE_PUBLISHED);
                    Logger.i("VolcChannel call mListenerEx.onPublishVideoStateChanged  oldState:" + mPublishVideoState + ", newState:3");
                }
                mPublishVideoState = VolcEngine.PUBLISH_STATE_PUBLISHED;
            }
        }
        Logger.i("VolcChannel muteLocalVideo enable:" + mute + (mute?" -> RTCRoom.unpublishStream":" -> RTCRoom.publishStream") + ", streamId:" + streamId);
        return 0;
    }

    /**
     * Attaches a view to a remote user's main or screen stream, using the render mode stored by
     * setRemoteRenderMode or 1 when none was set. Returns 0 when the canvas was set and -1 when no
     * engine is available.
     */
    @Override
    public int setupRemoteVideo(long uid, TextureView renderView, String streamId) {
        if (mRTCVideo != null) {
            VideoCanvas videoCanvas = new VideoCanvas();
            if (mRemoteRenderModeMap.containsKey(uid)) {
                videoCanvas.renderMode = mRemoteRenderModeMap.get(uid);
            } else {
                videoCanvas.renderMode = 1;
            }
            videoCanvas.renderView = renderView;
            boolean isMainStream = isMainStream(streamId);
            RemoteStreamKey remoteStreamKey = new RemoteStreamKey(mChannelId, String.valueOf(uid), isMainStream?StreamIndex.STREAM_INDEX_MAIN:StreamIndex.STREAM_INDEX_SCREEN);
            mRTCVideo.setRemoteVideoCanvas(remoteStreamKey, videoCanvas);
            Logger.i("VolcChannel setupRemoteVideo uid = " + uid + " -> RTCVideo.setRemoteVideoCanvas, streamID:"+streamId+", isMainStream:"+isMainStream+", channelId:" + mChannelId);
            return 0;
        }
        return -1;
    }

    /**
     * Only stored; joinChannel reads it at the next join.
     */
    @Override
    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        mDefaultMuteAllAudioStream = mute;
        return 0;
    }

    @Override
    public int setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        mDefaultMuteAllVideoStream = mute;
        return 0;
    }

    /**
     * Starts an asynchronous remote snapshot whose bitmap arrives through mSnapshotResultCallback.
     * The SDK's long task id is returned cast to int, so values outside int range wrap.
     */
    @Override
    public int takeRemoteViewSnapshot(long uid, String streamId) {
        boolean isMainStream = isMainStream(streamId);
        RemoteStreamKey remoteStreamKey = new RemoteStreamKey(mChannelId, String.valueOf(uid), isMainStream? StreamIndex.STREAM_INDEX_MAIN:StreamIndex.STREAM_INDEX_SCREEN);
        long result =  mRTCVideo.takeRemoteSnapshot(remoteStreamKey, mSnapshotResultCallback);
        Logger.i("VolcChannel takeRemoteViewSnapshot " + " result:" + result + ", roomId:" + mChannelId + ", uid:" + uid + ", streamId:" + streamId);
        return (int)result;
    }

    /**
     * Last non-empty stream id passed to storeStreamId.
     */
    private String mStreamId;
    /**
     * Key "room_uid_0" or "room_uid_1" (main or screen) to stream id; the synchronized wrappers
     * make each single get or put atomic.
     */
    private Map<String, String> mUid2StreamIdMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Reverse map from stream id to uid string.
     */
    private Map<String, String> mStreamId2UidMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Stream id to type, 0 for main and 1 for screen, read by isMainStream.
     */
    private Map<String, Integer> mStreamId2TypeMap = Collections.synchronizedMap(new HashMap<String, Integer>());

    // A stream id of 4 "_"-separated parts is a main stream (type 0), of 5 parts a screen stream (type 1).
    private void storeStreamId(String roomId, long uid, String streamId) {
        // Null and empty ids are ignored, so a call without a stream id never overwrites a cached
        // entry.
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        mStreamId = streamId;
        // For room "room7" and uid 42 the key prefix is "room7_42".
        String roomIdWithUid = roomId + "_" + uid;
        if (streamId!=null && !TextUtils.isEmpty(streamId)) {
            // "default_room7_42_1" has four parts and is cached under "room7_42_0" as type 0;
            // "default_room7_42_42_1" has five and goes under "room7_42_1" as type 1; any other
            // count, such as one part for "abc", is treated as main. An underscore inside the room
            // or account id adds parts and changes the result.
            String[] tokens = streamId.split("_");
            if (tokens.length == 4) {
                String key = roomIdWithUid + "_0";
                mUid2StreamIdMap.put(key, streamId);
                mStreamId2TypeMap.put(streamId, 0);
                Logger.i("VolcChannel storeStreamId  2 streamId:" + streamId + ", key:" + key);
            } else if (tokens.length == 5) {
                String key = roomIdWithUid + "_1";
                mUid2StreamIdMap.put(key, streamId);
                mStreamId2TypeMap.put(streamId, 1);
                Logger.i("VolcChannel storeStreamId  2 streamId:" + streamId + ", key:" + key);
            } else {
                String key = roomIdWithUid + "_0";
                mUid2StreamIdMap.put(key, streamId);
                mStreamId2TypeMap.put(streamId, 0);
                Logger.i("VolcChannel storeStreamId  2 streamId:" + streamId + ", key:" + key);
            }
        } else {
            String key = roomIdWithUid + "_0";
            mStreamId = String.valueOf(uid);
            mUid2StreamIdMap.put(key, streamId);
            mStreamId2TypeMap.put(streamId, 0);
            Logger.i("VolcChannel storeStreamId  1 streamId:" + streamId + ", key:" + key);
        }
        // The reverse entry is written for every stored id, main or screen.
        mStreamId2UidMap.put(streamId, String.valueOf(uid));
    }

    /**
     * Returns the cached type when known; otherwise applies the same four-or-five-part rule as
     * storeStreamId without caching it. Null or empty ids count as main.
     */
    private boolean isMainStream(String streamId){
        Integer streamType = mStreamId2TypeMap.get(streamId);
        if (streamType == null) {
            Logger.i("VolcEngine isMainStream, cannot find from mStreamId2TypeMap:"+streamId);
            streamType = 0;
            if (streamId!=null && !TextUtils.isEmpty(streamId)) {
                String[] tokens = streamId.split("_");
                if (tokens.length == 4) {
                    streamType = 0;
                } else if (tokens.length == 5) {
                    streamType = 1;
                } else {
                    streamType = 0;
                }
            } else {
                streamType = 0;
            }
            Logger.i("VolcEngine isMainStream:" + streamId + ", type:"+ streamType );
        }
        return (streamType == 0);
    }

    /**
     * Remote user's extra info JSON by uid string, filled in onUserJoined; read only by
     * parseAccountId and parseLiveId.
     */
    private final Map<String, String> mUserInfoMap = new HashMap<>();
    /**
     * Returns the accountId field of the user's extra info, falling back to the uid as text when
     * there is no info, no such field, or the JSON cannot be parsed.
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
     * Same lookup as parseAccountId for the liveId field, with the same uid fallback.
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
     * Falls back to "default" when no engine is set.
     */
    private String parseOrgId() {
        if (mVolcEngine == null) {
            return "default";
        }
        return mVolcEngine.parseOrgId();
    }

    /**
     * Looks up the cached id for this room, uid and index; if none, builds one and caches it. Main
     * ids have four parts (org, room, account, "1"); screen ids have five (org, room, account,
     * live id, "1"). With no user info, uid 42 in "room7" gives "default_room7_42_1" or
     * "default_room7_42_42_1". Once cached, an id is reused even if the user's extra info arrives
     * later.
     */
    private String getStreamId(long uid, boolean isMainStream){
        String roomIdWithUid = mChannelId + "_" + uid + "_" + (isMainStream?"0":"1");
        String streamId = mUid2StreamIdMap.get(roomIdWithUid);
        if (TextUtils.isEmpty(streamId)) {
            if (isMainStream) {
                streamId = parseOrgId() + "_" + mChannelId + "_" + parseAccountId(uid) + "_" + "1";
            } else {
                streamId = parseOrgId() + "_" + mChannelId + "_" + parseAccountId(uid) + "_" + parseLiveId(uid) + "_" + "1";
            }
            // Caching the built id also records its type, so isMainStream later classifies it
            // without splitting.
            storeStreamId(mChannelId, uid, streamId);
        }
        Logger.i("VolcChannel getStreamId " + " uid:" + uid + ", mainStream:" + isMainStream + ", map:" + mUid2StreamIdMap + ", streamId:" + streamId);
        return streamId;
    }

    /**
     * Returns -1 for any id that is not a decimal long, including null, which Long.parseLong
     * rejects with NumberFormatException.
     */
    private static long parseUserId(String userId) {
        try {
            return Long.parseLong(userId);
        } catch (NumberFormatException e) {
            Logger.e("VolcChannel parse user id:" + userId + " failed");
            return -1;
        }
    }

    /**
     * Tells both listeners that a remote user's first video frame arrived (the Ex listener with
     * its stream id), then logs the event and the first-frame delay. The delay is measured from
     * the user's latest publish time: a stamp of 10000 and a current time of 10350 log 350 ms. No
     * delay is logged when the user has no stamp.
     */
    protected void remotefirstVideoRecvWithUid(String roomId, long uid, StreamIndex streamIndex) {
        if (mListener != null) {
            mListener.remotefirstVideoRecvWithUid(roomId, uid);
            Logger.i("VolcChannel remotefirstVideoRecvWithUid -> mListener.remotefirstVideoRecvWithUid() channelId = " + roomId + ",uid:" + uid);
        }
        if (mListenerEx != null) {
            String streamId = getStreamId(uid, streamIndex == StreamIndex.STREAM_INDEX_MAIN);
            mListenerEx.remotefirstVideoRecvWithUid(roomId, uid, streamId);
            Logger.i("VolcChannel remotefirstVideoRecvWithUid -> mListenerEx.remotefirstVideoRecvWithUid() channelId = " + roomId + ",uid:" + uid + ", streamId:" + streamId);
        }
        if (mLogReport != null) {
            mLogReport.addImportantEvents("2", "1", null, uid);
            Long joinTime = mRemoteUserJoinTimeMap.get(String.valueOf(uid));
            if (joinTime != null) {
                int firstFrame = (int)(System.currentTimeMillis() - joinTime);
                mLogReport.LogStaticRemoteVideoIn(uid, firstFrame);
            }
        }
    }

    /**
     * Audio counterpart of remotefirstVideoRecvWithUid; the listeners are given mChannelId rather
     * than the roomId argument.
     */
    protected void remotefirstAudioRecvWithUid(String roomId, long uid, StreamIndex streamIndex) {
        if (mListener != null) {
            mListener.remotefirstAudioRecvWithUid(mChannelId, uid);
        }
        if (mListenerEx != null) {
            String streamId = getStreamId(uid, streamIndex == StreamIndex.STREAM_INDEX_MAIN);
            mListenerEx.remotefirstAudioRecvWithUid(mChannelId, uid, streamId);
            Logger.i("VolcChannel remotefirstAudioRecvWithUid -> mListenerEx.remotefirstAudioRecvWithUid() channelId = " + roomId + ",uid:" + uid + ", streamId:" + streamId);
        }
        if (mLogReport != null) {
            mLogReport.addImportantEvents("2", "2", null, uid);
            Long joinTime = mRemoteUserJoinTimeMap.get(String.valueOf(uid));
            if (joinTime != null) {
                int firstFrame = (int)(System.currentTimeMillis() - joinTime);
                mLogReport.LogStaticRemoteAudioIn(uid, firstFrame);
            }
        }
    }

    /**
     * Room event sink registered in setRTCRoom. It handles join results, leave, stats, users
     * joining and leaving, network quality, stream publishing, and remote stream stats; the other
     * SDK callbacks are left empty.
     */
    final IRTCRoomEventHandler mRTCRoomEventHandler = new IRTCRoomEventHandler() {
        public void onRoomStateChanged(String roomId, String uid, int joinState, String extraInfo) {
            Logger.i("VolcChannel mRTCRoomEventHandler.onRoomStateChanged " + " roomId:" + roomId + ",uid:" + uid + " state: " + joinState + ", extraInfo:" + extraInfo);
            // Only state 0 with extra info whose join_type is 0 counts as a successful join; other
            // states and join types are logged and ignored.
            if (joinState == 0 && !TextUtils.isEmpty(extraInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    int joinType = jsonObject.optInt("join_type", -1);
                    if (joinType == 0) {
                        isJoinedRoom = true;
                        // Applies a broadcaster role that setRole could only store before the join
                        // was confirmed.
                        if (mCurrentRole == RTCEngine.RTCRole.RTCRoleBroadcaster) {
                            mRTCRoom.setUserVisibility(true);
                        }
                        if (mListener != null) {
                            mListener.localUserJoinedWithUid(mChannelId, parseUserId(uid));
                            Logger.i("VolcChannel callback mListener.localUserJoinedWithUid " + " roomId:" + mChannelId + ",uid:" + uid);
                        }
                        if (mListenerEx != null) {
                            mListenerEx.localUserJoinedWithUid(mChannelId, parseUserId(uid));
                            Logger.i("VolcChannel callback mListenerEx.localUserJoinedWithUid " + " roomId:" + mChannelId + ",uid:" + uid);
                        }
                        // Join time in the SDK extra info; optInt gives 0 when the field is
                        // absent.
                        int elapsed = jsonObject.optInt("elapsed");
                        if (mLogReport != null) {
                            mLogReport.joinRoom(elapsed,parseUserId(uid),LOGErrorCode.LOG_Success.value,"joined room successfully",0);
                        }
                    }
                } catch (JSONException exception) {
                    // Malformed extra info is logged and the join is not marked, so isJoinedRoom
                    // stays false.
                    Logger.e("VolcChannel mRTCRoomEventHandler.onRoomStateChanged " + " got execption", exception);
                }
            }
        }

        public void onStreamStateChanged(String roomId, String uid, int state, String extraInfo) {
        }

        public void onRoomError(int errCode) {
            Logger.i("VolcChannel onRoomError error: " + errCode);
        }

        // Forwards the leave result to both listeners without reading the stats.
        public void onLeaveRoom(RTCRoomStats stats) {
            Logger.i("VolcChannel callback onLeaveRoom");

            if (mListener != null) {
                mListener.onLeaveChannel(mChannelId);
                Logger.i("VolcChannel callback onLeaveRoom -> mListener.onLeaveChannel");
            }
            if (mListenerEx != null) {
                mListenerEx.onLeaveChannel(mChannelId);
                Logger.i("VolcChannel callback onLeaveRoom -> mListenerEx.onLeaveChannel");
            }
        }

        // Sends audio bitrate to the log report, plus gateway rtt, app CPU and memory when the
        // engine returns system stats, then copies room stats into mStatsReport for each listener.
        // Room byte totals go into both the audio and the video byte fields and are cast from long
        // to int, so totals beyond int range wrap.
        public void onRoomStats(RTCRoomStats rtcRoomStats) {
            Logger.i("VolcChannel callback onRoomStats rtcRoomStats: " + rtcRoomStats);
            if(mLogReport != null){
                mLogReport.LogLocalAudioSentBps(rtcRoomStats.txAudioKBitRate);
                VolcEngine.SysInfo sysInfo  = null;
                if(mVolcEngine != null){
                    sysInfo = mVolcEngine.getSysStats();
                }
                if(sysInfo != null){
                    mLogReport.setGateWayRttAndAppCpu(rtcRoomStats.rtt,sysInfo.cpuAppUsage);
                    LogMemoryStatistics snapshot = new LogMemoryStatistics();
                    snapshot.memoryAppUsageInKbytes =sysInfo.memoryUsage;
                    snapshot.memoryAppUsageRatio = sysInfo.memoryRatio;
                    snapshot.memoryTotalUsageRatio = sysInfo.totalMemoryRatio;
                    mLogReport.LogStatisticsMemoryStats(snapshot);
                }
            }

            if (mListener != null) {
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
                mListener.reportRtcStats(mChannelId, mStatsReport);
                Logger.i("VolcChannel callback onRoomStats -> mListener.reportRtcStats() " + rtcRoomStats);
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
                mListenerEx.reportRtcStats(mChannelId, mStatsReport);
                Logger.i("VolcChannel callback onRoomStats -> mListenerEx.reportRtcStats() " + rtcRoomStats);
            }
        }

        public void onTokenWillExpire() {
        }

        // Notifies both listeners of the remote user, then caches non-empty extra info for the
        // account and live id used in built stream ids; a repeat join with the same uid replaces
        // the cached info.
        public void onUserJoined(UserInfo userInfo, int current_elapsed) {
            Logger.i("VolcChannel callback onUserJoined room: " + mChannelId + ", uid: " + userInfo.getUid());

            if (mListener != null) {
                mListener.remoteUserJoinWithUid(mChannelId, parseUserId(userInfo.getUid()));
                Logger.i("VolcChannel callback call  mListener.remoteUserJoinWitnUid : uid: " + userInfo.getUid() +
                        ", mChannelId:" + mChannelId);
            }
            if (mListenerEx != null) {
                mListenerEx.remoteUserJoinWithUid(mChannelId, parseUserId(userInfo.getUid()));
                Logger.i("VolcChannel callback call  mListenerEx.remoteUserJoinWithUid : uid: " + parseUserId(userInfo.getUid()) +
                        ", mChannelId:" + mChannelId);
            }

            if (!TextUtils.isEmpty(userInfo.getExtraInfo())) {
                mUserInfoMap.put(userInfo.getUid(), userInfo.getExtraInfo());
            }
        }

        // Calls both didOfflineOfUid overloads on each listener, then drops the user from the log
        // report and the shared volume list. Cached stream ids, user info and publish stamps for
        // the user stay in their maps.
        public void onUserLeave(String uid, int reason) {
            Logger.i("VolcChannel onUserLeave " + " uid:" + uid + ",reason:" + reason);
            long uidLong = parseUserId(uid);
            if (mListener != null) {
                mListener.didOfflineOfUid(mChannelId,uidLong);
                mListener.didOfflineOfUid(mChannelId, uidLong, reason);
                Logger.i("VolcChannel callback call  mListener.didOfflineOfUid : uid: " + uidLong +
                        ", mChannelId:" + mChannelId);
            }
            if (mListenerEx != null) {
                mListenerEx.didOfflineOfUid(mChannelId,uidLong);
                mListenerEx.didOfflineOfUid(mChannelId, uidLong, reason);
                Logger.i("VolcChannel callback call  mListenerEx.didOfflineOfUid : uid: " + uidLong +
                        ", mChannelId:" + mChannelId);
            }
            if (mLogReport != null) {
                mLogReport.deleteUser(uidLong);
            }
            LogCommonInfo.getInstance().removeVolume(String.valueOf(uidLong));
        }

        // Reports the local quality entry first, then each remote entry; for remote entries the Ex
        // listener is called before the plain one.
        public void onNetworkQuality(NetworkQualityStats localQuality, NetworkQualityStats[] remoteQualities) {
            if (localQuality != null) {
                if(mListener != null){
                    mListener.onNetworkQuality(mChannelId, parseUserId(localQuality.uid), localQuality.txQuality, localQuality.rxQuality);
                }
                if(mListenerEx != null){
                    mListenerEx.onNetworkQuality(mChannelId, parseUserId(localQuality.uid), localQuality.txQuality, localQuality.rxQuality);
                }
                Logger.i("VolcChannel onNetworkQuality call mListener.onNetworkQuality  localQuality：" + localQuality);
                Logger.i("VolcChannel onNetworkQuality call mListenerEx.onNetworkQuality  localQuality：" + localQuality);
            }
            if (remoteQualities != null && remoteQualities.length > 0) {
                for (NetworkQualityStats qualityStats : remoteQualities) {
                    if(mListenerEx != null){
                        mListenerEx.onNetworkQuality(mChannelId, parseUserId(qualityStats.uid), qualityStats.txQuality, qualityStats.rxQuality);
                        Logger.i("VolcChannel onNetworkQuality remote items call mListener.onNetworkQuality  qualityStats：" + qualityStats);
                    }
                    if(mListener != null){
                        mListener.onNetworkQuality(mChannelId, parseUserId(qualityStats.uid), qualityStats.txQuality, qualityStats.rxQuality);
                        Logger.i("VolcChannel onNetworkQuality remote items call mListenerEx.onNetworkQuality  qualityStats：" + qualityStats);
                    }
                }
            }
        }

        public void onStreamAdd(RTCStream stream) {
        }

        public void onStreamRemove(RTCStream stream, StreamRemoveReason reason) {
        }

        public void onUserMessageReceived(String uid, String message) {
        }

        public void onUserMessageSendResult(long msgId, int error) {
        }

        // Reports a remote user's audio, video or both as unmuted and enabled, always with the
        // user's main stream id. Other stream types send no callbacks but still refresh the
        // publish stamp.
        public void onUserPublishStream(String uid, MediaStreamType streamType) {
            Logger.i("VolcChannel onUserPublishStream" + "  uid:" + uid + ", streamType:" + streamType);
            String streamId = getStreamId(parseUserId(uid), true);
            if (streamType == MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO) {
                if(mListener != null){
                    mListener.didAudioMuted(mChannelId, parseUserId(uid), false);
                    Logger.i("VolcChannel call mListener.didAudioMuted  uid:" + uid + ", muted: false");
                }
                if(mListenerEx != null){
                    mListenerEx.didAudioMuted(mChannelId, parseUserId(uid), streamId, false);
                    Logger.i("VolcChannel call mListenerEx.didAudioMuted  uid:" + uid + ", muted: false");
                }
                if (mListenerEx != null) {
                    mListenerEx.onUserEnableAudio(mChannelId, parseUserId(uid), streamId, true);
                    Logger.i("VolcChannel call mListenerEx.onUserEnableAudio  uid:" + uid + ", enable: true, streamId:" + streamId);
                }
            } else if (streamType == MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO) {
                if(mListener != null){
                    mListener.didVideoMuted(mChannelId, parseUserId(uid), false);
                    Logger.i("VolcChannel call mListener.didVideoMuted  uid:" + uid + ", muted: false");
                }
                if(mListenerEx != null){
                    mListenerEx.didVideoMuted(mChannelId, parseUserId(uid), streamId, false);
                    Logger.i("VolcChannel call mListenerEx.didVideoMuted  uid:" + uid + ", muted: false, streamId:" + streamId);
                }
                if (mListenerEx != null) {
                    mListenerEx.onUserEnableVideo(mChannelId, parseUserId(uid), streamId, true);
                    Logger.i("VolcChannel call mListenerEx.onUserEnableVideo  uid:" + uid + ", enable: true, streamId:" + streamId);
                }
            } else if (streamType == MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH) {
                if(mListener != null){
                    mListener.didAudioMuted(mChannelId, parseUserId(uid), false);
                    Logger.i("VolcChannel call mListener.didAudioMuted  uid:" + uid + ", muted: false");
                }
                if(mListenerEx != null){
                    mListenerEx.didAudioMuted(mChannelId, parseUserId(uid), streamId, false);
                    Logger.i("VolcChannel call mListenerEx.didAudioMuted  uid:" + uid + ", muted: false");
                }
                if(mListener != null){
                    mListener.didVideoMuted(mChannelId, parseUserId(uid), false);
                    Logger.i("VolcChannel call mListener.didVideoMuted  uid:" + uid + ", muted: false");
                }
                if(mListenerEx != null){
                    mListenerEx.didVideoMuted(mChannelId, parseUserId(uid), streamId, false);
                    Logger.i("VolcChannel call mListenerEx.didVideoMuted  uid:" + uid + ", muted: false, streamId:" + streamId);
                }
                if (mListenerEx != null) {
                    mListenerEx.onUserEnableAudio(mChannelId, parseUserId(uid), streamId, true);
                    Logger.i("VolcChannel call mListenerEx.onUserEnableAudio  uid:" + uid + ", enable: true, streamId:" + streamId);
                }
                if (mListenerEx != null) {
                    mListenerEx.onUserEnableVideo(mChannelId, parseUserId(uid), streamId, true);
                    Logger.i("VolcChannel call mListenerEx.onUserEnableVideo  uid:" + uid + ", enable: true, streamId:" + streamId);
                }
            }
            // The stamp is overwritten on each publish, so first-frame delay is measured from the
            // user's latest publish.
            mRemoteUserJoinTimeMap.put(uid, System.currentTimeMillis());
        }

        // Mirror of onUserPublishStream that reports muted and disabled, then turns a
        // publish-failed removal reason into an error on the plain listener only.
        public void onUserUnpublishStream(String uid, MediaStreamType streamType, StreamRemoveReason reason) {
            Logger.i("VolcChannel onUserUnpublishStream" + "  uid:" + uid + ", streamType:" + streamType);
            String streamId = getStreamId(parseUserId(uid), true);
            if (streamType == MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO) {
                if(mListener != null){
                    mListener.didAudioMuted(mChannelId, parseUserId(uid), true);
                    Logger.i("VolcChannel call mListener.didAudioMuted  uid:" + uid + ", muted: true");
                }
                if (mListenerEx != null) {
                    mListenerEx.didAudioMuted(mChannelId, parseUserId(uid), streamId, true);
                    Logger.i("VolcChannel call mListenerEx.didAudioMuted  uid:" + uid + ", muted: true");
                }
                if (mListenerEx != null) {
                    mListenerEx.onUserEnableAudio(mChannelId, parseUserId(uid), streamId, false);
                    Logger.i("VolcChannel call mListenerEx.onUserEnableAudio  uid:" + uid + ", enable: false, streamId:" + streamId);
                }
            } else if (streamType == MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO) {
                if(mListener != null){
                    mListener.didVideoMuted(mChannelId, parseUserId(uid), true);
                    Logger.i("VolcChannel call mListener.didVideoMuted  uid:" + uid + ", muted: true");
                }
                if (mListenerEx != null) {
                    mListenerEx.didVideoMuted(mChannelId, parseUserId(uid), streamId, true);
                    Logger.i("VolcChannel call mListenerEx.didVideoMuted  uid:" + uid + ", muted: true, streamId:" + streamId);
                }
                if (mListenerEx != null) {
                    mListenerEx.onUserEnableVideo(mChannelId, parseUserId(uid), streamId, false);
                    Logger.i("VolcChannel call mListenerEx.onUserEnableVideo  uid:" + uid + ", enable: false, streamId:" + streamId);
                }
            } else if (streamType == MediaStreamType.RTC_MEDIA_STREAM_TYPE_BOTH) {
                if(mListener != null){
                    mListener.didAudioMuted(mChannelId, parseUserId(uid), true);
                    Logger.i("VolcChannel call mListener.didAudioMuted  uid:" + uid + ", muted: true");
                }
                if(mListener != null){
                    mListener.didVideoMuted(mChannelId, parseUserId(uid), true);
                    Logger.i("VolcChannel call mListener.didVideoMuted  uid:" + uid + ", muted: true");
                }
                if (mListenerEx != null) {
                    mListenerEx.didVideoMuted(mChannelId, parseUserId(uid), streamId, true);
                    Logger.i("VolcChannel call mListenerEx.didVideoMuted  uid:" + uid + ", muted: true, streamId:" + streamId);
                }
                if (mListenerEx != null) {
                    mListenerEx.onUserEnableVideo(mChannelId, parseUserId(uid), streamId, false);
                    Logger.i("VolcChannel call mListenerEx.onUserEnableVideo  uid:" + uid + ", enable: false, streamId:" + streamId);
                }
                if(mListenerEx != null){
                    mListenerEx.didAudioMuted(mChannelId, parseUserId(uid), streamId, true);
                    Logger.i("VolcChannel call mListenerEx.didAudioMuted  uid:" + uid + ", muted: true");
                }
                if (mListenerEx != null) {
                    mListenerEx.onUserEnableAudio(mChannelId, parseUserId(uid), streamId, false);
                    Logger.i("VolcChannel call mListenerEx.onUserEnableAudio  uid:" + uid + ", enable: false, streamId:" + streamId);
                }
            }

            // Every other removal reason sends no error callback.
            switch (reason) {
                case STREAM_REMOVE_REASON_PUBLISH_FAILED:
                    if (mListener != null) {
                        mListener.didOccurError(mChannelId,RTCEngine.RTCEngineErrorCode.RTC_ERR_PUBLISH_FAILED);
                        Logger.i("VolcChannel call mListener.didOccurError  error:"+RTCEngine.RTCEngineErrorCode.RTC_ERR_PUBLISH_FAILED);
                    }
                    break;
                default:
                    break;
            }
        }

        public void onUserBinaryMessageReceived(String uid, ByteBuffer message) {
        }

        public void onUserPublishScreen(String uid, MediaStreamType streamType) {
        }

        public void onUserUnpublishScreen(String uid, MediaStreamType streamType, StreamRemoveReason reason) {
        }

        @Override
        public void onAVSyncStateChange(AVSyncState state) {
        }

        @Override
        public void onAudioStreamBanned(String uid, boolean banned) {
        }

        @Override
        public void onLocalStreamStats(LocalStreamStats stats) {
        }

        // Fans one remote stream report out four ways: video stats to each listener (the Ex one
        // also gets stream id and rtt), video and audio stats to the log report, and audio stats
        // to each listener. The stream id is chosen as screen or main from isScreen.
        @Override
        public void onRemoteStreamStats(RemoteStreamStats remoteStreamStats) {
            Logger.i("VolcChannel onRemoteStreamStats " + " remoteStreamStats:" + remoteStreamStats);
            if(mListener != null){
                RTCEngine.RemoteVideoStats remoteVideoStats = new RTCEngine.RemoteVideoStats();
                remoteVideoStats.uid = parseUserId(remoteStreamStats.uid);
                remoteVideoStats.decoderOutputFrameRate = remoteStreamStats.videoStats.decoderOutputFrameRate;
                remoteVideoStats.height = remoteStreamStats.videoStats.height;
                remoteVideoStats.width  = remoteStreamStats.videoStats.width;
                remoteVideoStats.rendererOutputFrameRate = remoteStreamStats.videoStats.rendererOutputFrameRate;
                // Video loss rate is scaled to a whole percent and truncated: 0.057 becomes 5.
                remoteVideoStats.packetLossRate   = (int)(remoteStreamStats.videoStats.videoLossRate * 100);
                remoteVideoStats.receivedBitrate  = (int)(remoteStreamStats.videoStats.receivedKBitrate);
                mListener.onRemoteVideoStats(mChannelId, remoteVideoStats);
                Logger.i("VolcChannel onRemoteStreamStats call mListener.onRemoteVideoStats:"+remoteVideoStats);
            }
            if (mListenerEx != null) {
                String streamId = getStreamId(parseUserId(remoteStreamStats.uid), !remoteStreamStats.isScreen);
                RTCEngine.RemoteVideoStats remoteVideoStats = new RTCEngine.RemoteVideoStats();
                remoteVideoStats.uid = parseUserId(remoteStreamStats.uid);
                remoteVideoStats.streamId = streamId;
                remoteVideoStats.decoderOutputFrameRate = remoteStreamStats.videoStats.decoderOutputFrameRate;
                remoteVideoStats.height = remoteStreamStats.videoStats.height;
                remoteVideoStats.width  = remoteStreamStats.videoStats.width;
                remoteVideoStats.rendererOutputFrameRate = remoteStreamStats.videoStats.rendererOutputFrameRate;
                remoteVideoStats.packetLossRate   = (int)(remoteStreamStats.videoStats.videoLossRate * 100);
                remoteVideoStats.receivedBitrate  = (int)(remoteStreamStats.videoStats.receivedKBitrate);
                remoteVideoStats.rtt = remoteStreamStats.videoStats.rtt;
                mListenerEx.onRemoteVideoStats(mChannelId, remoteVideoStats);
                Logger.i("VolcChannel onRemoteStreamStats call mListenerEx.onRemoteVideoStats:"+remoteVideoStats);
            }
            if(mLogReport != null){
                LogVideoRemoteStatistics vinfo = new LogVideoRemoteStatistics();
                vinfo.uid = parseUserId(remoteStreamStats.uid);
                vinfo.decoderOutputFrameRate = remoteStreamStats.videoStats.decoderOutputFrameRate;
                vinfo.height = remoteStreamStats.videoStats.height;
                vinfo.width  = remoteStreamStats.videoStats.width;
                vinfo.rendererOutputFrameRate = remoteStreamStats.videoStats.rendererOutputFrameRate;
                vinfo.receivedBitrate = (int)remoteStreamStats.videoStats.receivedKBitrate;
                // End-to-end delay is cast to int for the log entry.
                vinfo.delay = (int)remoteStreamStats.videoStats.e2eDelay;
                vinfo.packetLossRate = (int) (remoteStreamStats.videoStats.videoLossRate*100);
                vinfo.vRtt = remoteStreamStats.videoStats.rtt;
                mLogReport.LogStaticRemoteVideoStats(vinfo);
                mLogReport.LogStaticRemoteVideoTransportStats(vinfo);
            }

            if(mLogReport != null){
                LogAudioRemoteStatistics ainfo = new LogAudioRemoteStatistics();
                ainfo.uid = parseUserId(remoteStreamStats.uid);
                ainfo.jitterBufferDelay = remoteStreamStats.audioStats.jitterBufferDelay;
                // Audio loss rate is cast to int without scaling, both here and in the listener
                // stats below.
                ainfo.audioLossRate = (int)remoteStreamStats.audioStats.audioLossRate;
                ainfo.receivedBitrate = (int)remoteStreamStats.audioStats.receivedKBitrate;
                ainfo.aJitter = remoteStreamStats.audioStats.jitterBufferDelay;
                ainfo.aDecodeDur = remoteStreamStats.audioStats.decDuration;
                ainfo.aRtt = remoteStreamStats.audioStats.rtt;

                mLogReport.LogStaticRemoteAudioStats(ainfo);
            }
            if (mListenerEx != null) {
                RTCEngine.RemoteAudioStats remoteAudioStats = new RTCEngine.RemoteAudioStats();
                remoteAudioStats.uid = parseUserId(remoteStreamStats.uid);
                remoteAudioStats.audioLossRate = (int)remoteStreamStats.audioStats.audioLossRate;
                remoteAudioStats.numChannels = remoteStreamStats.audioStats.numChannels;
                remoteAudioStats.receivedSampleRate = remoteStreamStats.audioStats.receivedSampleRate;
                remoteAudioStats.receivedBitrate = (int)remoteStreamStats.audioStats.receivedKBitrate;
                remoteAudioStats.rtt = remoteStreamStats.audioStats.rtt;
                mListenerEx.onRemoteAudioStats(mChannelId, remoteAudioStats);
                Logger.i("VolcChannel onRemoteStreamStats call mListenerEx.onRemoteAudioStats:"+remoteAudioStats);
            }

            if(mListener != null){
                RTCEngine.RemoteAudioStats remoteAudioStats = new RTCEngine.RemoteAudioStats();
                remoteAudioStats.uid = parseUserId(remoteStreamStats.uid);
                remoteAudioStats.audioLossRate = (int)remoteStreamStats.audioStats.audioLossRate;
                remoteAudioStats.numChannels = remoteStreamStats.audioStats.numChannels;
                remoteAudioStats.receivedSampleRate = remoteStreamStats.audioStats.receivedSampleRate;
                remoteAudioStats.receivedBitrate = (int)remoteStreamStats.audioStats.receivedKBitrate;
                remoteAudioStats.rtt = remoteStreamStats.audioStats.rtt;
                mListener.onRemoteAudioStats(mChannelId, remoteAudioStats);
                Logger.i("VolcChannel onRemoteStreamStats call mListener.onRemoteAudioStats:"+remoteAudioStats);
            }
        }

        @Override
        public void onRoomMessageReceived(final String uid, final String msg) {
        }

        @Override
        public void onRoomMessageSendResult(long msgId, int error) {
        }

        @Override
        public void onRoomWarning(final int warn) {
        }

        @Override
        public void onRoomBinaryMessageReceived(String uid, ByteBuffer message) {
        }

        @Override
        public void onStreamPublishSuccess(String uid, boolean isScreen) {

        }

        @Override
        public void onVideoStreamBanned(String uid, boolean banned) {

        }

        @Override
        public void onStreamSubscribed(final int stateCode, String userId, SubscribeConfig subscribeConfig) {
        }
    };

    /**
     * Maps the SDK connection state onto five listener states and records the matching engine
     * constant. Connected and reconnected both map to connected, failed and lost both map to
     * failed, and reconnecting uses the connecting reason. Only the plain listener is notified,
     * and any other state value changes nothing.
     */
    public void onConnectionStateChanged(int connectionState, int reason){
        Logger.i("VolcChannel callback onConnectionStateChanged state: " + connectionState + ", reason:" + reason);
        if (connectionState == ConnectionState.CONNECTION_STATE_DISCONNECTED.getValue()) {
            if (mListener != null) {
                mListener.connectionChangedToState(mChannelId, RTCConnectionStateType.RTCConnectionStateTypeDisconnected, RtcConnectReason.getReason(VolcEngine.CONNECT_STATE_DISCONNECTED));
            }
            Logger.i("VolcChannel mListener.connectionChangedToState state: RTCConnectionStateTypeDisconnected, reason:" + RtcConnectReason.getReason(VolcEngine.CONNECT_STATE_DISCONNECTED));
            // Disconnection is logged both as an event and as a room-disconnect entry carrying
            // mlostReasion.
            if (mLogReport != null) {
                mLogReport.addImportantEvents("1", "4", "interrupted", -1);
                mLogReport.roomDisconnect(mChannelId,mUserId,LOGErrorCode.LOG_Disconnected.value,mlostReasion);
            }
            mCurrentConnectionState = VolcEngine.CONNECTION_STATE_DISCONNECTED;
        } else if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTING.getValue()) {
            if (mListener != null) {
                mListener.connectionChangedToState(mChannelId, RTCConnectionStateType.RTCConnectionStateTypeConnecting, RtcConnectReason.getReason(VolcEngine.CONNECT_STATE_CONNECTING));
            }
            Logger.i("VolcChannel mListener.connectionChangedToState state: RTCConnectionStateTypeConnecting, reason:" + RtcConnectReason.getReason(VolcEngine.CONNECT_STATE_CONNECTING));
            if (mLogReport != null) {
                mLogReport.addImportantEvents("1", "2", "connecting", -1);
            }
            mCurrentConnectionState = VolcEngine.CONNECTION_STATE_CONNECTING;
        } else if (connectionState == ConnectionState.CONNECTION_STATE_CONNECTED.getValue() || connectionState == ConnectionState.CONNECTION_STATE_RECONNECTED.getValue()) {
            if (mListener != null) {
                mListener.connectionChangedToState(mChannelId, RTCConnectionStateType.RTCConnectionStateTypeConnected, RtcConnectReason.getReason(VolcEngine.CONNECT_STATE_CONNECTED));
            }
            Logger.i("VolcChannel mListener.connectionChangedToState state: RTCConnectionStateTypeConnected, reason:" + RtcConnectReason.getReason(VolcEngine.CONNECT_STATE_CONNECTED));
            if (mLogReport != null) {
                mLogReport.addImportantEvents("1", "3", "success", -1);
            }
            mCurrentConnectionState = VolcEngine.CONNECTION_STATE_CONNECTED;
        } else if (connectionState == ConnectionState.CONNECTION_STATE_RECONNECTING.getValue()) {
            if (mListener != null) {
                mListener.connectionChangedToState(mChannelId, RTCConnectionStateType.RTCConnectionStateTypeReconnecting, RtcConnectReason.getReason(VolcEngine.CONNECT_STATE_CONNECTING));
            }
            Logger.i("VolcChannel mListener.connectionChangedToState state: RTCConnectionStateTypeReconnecting, reason:" + RtcConnectReason.getReason(VolcEngine.CONNECT_STATE_CONNECTING));
            mCurrentConnectionState = VolcEngine.CONNECTION_STATE_RECONNECTING;
        } else if (connectionState == ConnectionState.CONNECTION_STATE_FAILED.getValue() || connectionState == ConnectionState.CONNECTION_STATE_LOST.getValue()) {
            if (mListener != null) {
                mListener.connectionChangedToState(mChannelId, RTCConnectionStateType.RTCConnectionStateTypeFailed, RtcConnectReason.getReason(VolcEngine.CONNECT_STATE_FAILED));
            }
            Logger.i("VolcChannel mListener.connectionChangedToState state: RTCConnectionStateTypeFailed, reason:" + RtcConnectReason.getReason(VolcEngine.CONNECT_STATE_FAILED));
            if (mLogReport != null) {
                mLogReport.addImportantEvents("1", "5", "", -1);
            }
            mCurrentConnectionState = VolcEngine.CONNECTION_STATE_FAILED;
        }
    }

    /**
     * Calls both buffering overloads on each listener; the stream id for the Ex listener is
     * derived from the SDK stream index.
     */
    public void onVideoBufferingStateChanged(long uid, int state, long reason, StreamIndex streamIndex) {
        if (mListener != null) {
            mListener.onVideoBufferingStateChanged(uid, state, reason);
            mListener.onVideoBufferingStateChanged(mChannelId, uid, state, reason);
            Logger.i("VolcChannel callback mListener.onVideoBufferingStateChanged room: " + mChannelId + ", uid: " + uid + ", transfer -> state: " + state);
        }
        if (mListenerEx != null) {
            String streamId = getStreamId(uid, streamIndex == StreamIndex.STREAM_INDEX_MAIN);
            mListenerEx.onVideoBufferingStateChanged(uid, state, reason);
            mListenerEx.onVideoBufferingStateChanged(mChannelId, uid, streamId, state, reason);
            Logger.i("VolcChannel callback mListenerEx.onVideoBufferingStateChanged room: " + mChannelId + ", uid: " + uid + ", transfer -> state: " + state+", streamId:" + streamId);
        }
    }

    /**
     * Forwards a remote video state change; only the Ex call needs the stream id, derived from the
     * stream index.
     */
    protected void onRemoteVideoStateChanged(long uid, int state, StreamIndex streamIndex) {
        if (mListener != null) {
            mListener.onRemoteVideoStateChanged(mChannelId, uid, state);
            Logger.i("VolcChannel callback mListener.onRemoteVideoStateChanged room: " + mChannelId + ", uid: " + uid + ", transfer -> state: " + state);
        }
        if (mListenerEx != null) {
            String streamId = getStreamId(uid, streamIndex == StreamIndex.STREAM_INDEX_MAIN);
            mListenerEx.onRemoteVideoStateChanged(mChannelId, uid, streamId, state);
            Logger.i("VolcChannel callback mListenerEx.onRemoteVideoStateChanged room: " + mChannelId + ", uid: " + uid + ", transfer -> state: " + state);
        }
    }

    /**
     * Forwards a subscribe-video state change; the stream id comes from the caller rather than
     * from getStreamId.
     */
    public void onSubscribeVideoStateChanged(int userId, int old_state, int new_state, String streamId ) {
        if (mListener != null) {
            mListener.onSubscribeVideoStateChanged(mChannelId, userId, old_state, new_state);
            Logger.i("VolcChannel callback mListener.onSubscribeVideoStateChanged room: " + mChannelId + ", uid: " + userId  + ", oldState: " + old_state + ", newState:" + new_state);
        }
        if (mListenerEx != null) {
            mListenerEx.onSubscribeVideoStateChanged(mChannelId, userId, streamId, old_state, new_state);
            Logger.i("VolcChannel callback mListenerEx.onSubscribeVideoStateChanged room: " + mChannelId + ", uid: " + userId  + ", oldState: " + old_state + ", newState:" + new_state);
        }
    }

    /**
     * Audio counterpart of onSubscribeVideoStateChanged, again with a caller-supplied stream id.
     */
    public void onSubscribeAudioStateChanged(int userId, int old_state, int new_state, String streamId) {
        if (mListener != null) {
            mListener.onSubscribeAudioStateChanged(mChannelId, userId, old_state, new_state);
            Logger.i("VolcChannel callback mListener.onSubscribeAudioStateChanged room: " + mChannelId + ", uid: " + userId + ", oldState: " + old_state + ", newState:" + new_state);
        }
        if (mListenerEx != null) {
            mListenerEx.onSubscribeAudioStateChanged(mChannelId, userId, streamId, old_state, new_state);
            Logger.i("VolcChannel callback mListenerEx.onSubscribeAudioStateChanged room: " + mChannelId + ", uid: " + userId + ", oldState: " + old_state + ", newState:" + new_state + ", streamId:" + streamId);
        }
    }

    /**
     * Forwards a remote video size or rotation change to both listeners; only the Ex call derives
     * a stream id.
     */
    public void onVideoSizeChanged(long uid, int width, int height, int rotation, StreamIndex streamIndex) {
        Logger.i("VolcChannel onVideoSizeChanged " + "mChannelId = " + mChannelId + ", uid = " + uid + ", size = " + width + " * " + height+", mListener = "+mListener+", mListenerEx = "+mListenerEx);
        if(mListener!=null){
            mListener.onVideoSizeChanged(mChannelId, uid, width, height, rotation);
            Logger.i("VolcChannel mListener.onVideoSizeChanged"+" mChannelId = " + mChannelId + ", uid = " + uid + ", size = " + width + " * " + height);
        }
        if(mListenerEx!=null){
            String streamId = getStreamId(uid, streamIndex == StreamIndex.STREAM_INDEX_MAIN);
            mListenerEx.onVideoSizeChanged(mChannelId, uid, streamId, width, height, rotation);
            Logger.i("VolcChannel mListenerEx.onVideoSizeChanged"+" mChannelId = " + mChannelId + ", uid = " + uid + ", size = " + width + " * " + height+", streamId:"+streamId);
        }
    }
}
