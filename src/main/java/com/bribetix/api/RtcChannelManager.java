/*
 * Runs one named channel for its whole life: it joins and leaves the channel, changes its role,
 * tears it down in destroy, and passes native, token and global server events on to the channel's
 * event manager. The constructor registers this manager with the native room callbacks, the shared
 * publish handler and the global message holder, and destroy undoes each of these. joinChannel
 * sends an asynchronous request; its answer comes back through onJoinChannelEvent, which either
 * moves the state from 1 to 2 and sets up users, devices and queued RTMP URLs, or resets the model
 * and releases global resources. Most shared state, meaning the info model, media ids, session id,
 * URL queue and event reporter, is read and written under mLock. Most global callbacks check the
 * channel name first, so a manager only reacts to its own channel.
 */
package com.bribetix.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bribetix.bean.AVStreamPublishBean;
import com.bribetix.bean.CommonEventBean;
import com.bribetix.bean.InterCorrectionBean;
import com.bribetix.bean.RtcChannelConfigBean;
import com.bribetix.constants.RtcGlobalServerMessage;
import com.bribetix.expansion.bean.AudioVolumeInfo;
import com.bribetix.expansion.bean.LocalAudioStats;
import com.bribetix.expansion.bean.LocalVideoStats;
import com.bribetix.expansion.bean.RemoteAudioStats;
import com.bribetix.expansion.bean.RemoteVideoStats;
import com.bribetix.expansion.bean.RtcStats;
import com.bribetix.handler.AVStreamPublishHandler;
import com.bribetix.handler.RtcTokenHandler;
import com.bribetix.inter.IRtcGlobalAVHolder;
import com.bribetix.inter.OnRtcChannelHandlerEventCallBack;
import com.bribetix.inter.OnRtcGlobalServerMessageCallBack;
import com.bribetix.jni.RoomJni;
import com.bribetix.jni.callback.BaseRtcChannelSignalCallBack;
import com.bribetix.jni.response.ChannelJoinResponse;
import com.bribetix.library.GlobalChannelConfig;
import com.bribetix.library.GlobalConfig;
import com.bribetix.library.GlobalHolder;
import com.bribetix.library.JNIResponse;
import com.bribetix.library.RtcRequestServerManager;
import com.bribetix.library.User;
import com.bribetix.library.UserDeviceConfig;
import com.bribetix.log.RtcEventReportLogger;
import com.bribetix.log.RtcHeartbeatReporter;
import com.bribetix.log.RtcInterCallReportLogger;
import com.bribetix.utils.OmniLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道内信令消息处理类，以及Native接口提供者。
 */
public class RtcChannelManager implements RtcRequestServerManager.OnRequestEventCallBack,
        RtcTokenHandler.OnRtcTokenEventCallBack, OnRtcGlobalServerMessageCallBack {

    /**
     * Holds the channel name so that log lines from several channel managers can be told apart.
     * The constructor hands it to the AV, event and request managers through setTag.
     */
    private final String TAG;
    /**
     * Single source of channel state: state, connect state, uid, token, role, relay flag and
     * timestamps. Most reads and writes go through mLock.
     */
    private final RtcChannelInfoModel mRtcChannelInfoModel;
    private final RtcChannelAVManager mRtcChannelAVManager;
    private final RtcChannelEventManager mRtcChannelEventManager;
    private final RtcRequestServerManager mRtcRequestServerManager;
    private final RtcTokenHandler mRtcTokenHandler;
    // 为频道内连接做的各种事件的监听。
    private final LocalRtcChannelNativeCallBack mLocalRtcChannelNativeCallBack;
    /**
     * Shared handler from GlobalHolder. The constructor adds one AVStreamPublishBean keyed by this
     * channel name and destroy removes it. isPublishStats and updateRole look it up by that name.
     */
    private final AVStreamPublishHandler mAVStreamPublishHandler;
    /**
     * Not final because destroy sets it to null. setRoleInternal and configureLogReport check it
     * for null before use.
     */
    private RtcInterCallReportLogger mRtcInterCallReportLogger;
    /**
     * RTMP URLs queued by addPublishStreamUrl while the channel is not joined. A successful join
     * forwards them to the publish stream manager, and a leave clears them. Duplicates are kept.
     */
    private final List<String> mRtmpUrlList = new ArrayList<>();
    /**
     * Starts true. joinChannel sets it false when no connect id is known yet, and
     * onGlobalConnectIdReport then configures reporting once and sets it back to true.
     */
    private boolean mIsReportEnterBeginEvent = true;
    //频道级锁
    private final Object mLock = new Object();
    /**
     * Created by configureLogReport only when a connect id is known. leaveChannelInternal sets it
     * to null, so every use checks for null.
     */
    private RtcEventReportLogger mEventReporter;
    /**
     * Set by the start-send callbacks and cleared to "" by the stop-send callbacks and by leave. A
     * non-empty value at leave time makes leave send a stop report for that stream.
     */
    private String mAudioUploadMediaId;
    private String mVideoUploadMediaId;
    private String mChannelSessionId;
    /**
     * Captured in joinChannel after the global resources are initialised. Leave and failed joins
     * release those resources only while it is non-null and then null it, so the release happens
     * at most once per join.
     */
    private GlobalChannelConfig mGlobalChannelConfig;

    /**
     * Builds the per-channel helpers and registers this manager in three global places: the
     * RoomJni callback list, the publish handler and the global server message list. Each stays
     * registered until destroy removes it.
     */
    public RtcChannelManager(String channelName) {
        TAG = "RtcChannelManager<" + channelName + ">";

        // 记录频道内用户的属性及状态。
        mRtcChannelInfoModel = new RtcChannelInfoModel(channelName);
        mRtcChannelAVManager = new RtcChannelAVManager(channelName);
        mRtcChannelAVManager.setTag(TAG);
        mRtcChannelEventManager = new RtcChannelEventManager();
        mRtcChannelEventManager.setTag(TAG);
        mRtcRequestServerManager = new RtcRequestServerManager(channelName);
        mRtcRequestServerManager.setTag(TAG);
        mRtcTokenHandler = new RtcTokenHandler(channelName);
        mRtcTokenHandler.setOnRtcTokenEventCallBack(RtcChannelManager.this);

        // 为频道内连接做的各种事件的监听。
        mLocalRtcChannelNativeCallBack = new LocalRtcChannelNativeCallBack(RtcChannelManager.this);
        // The native callback holds only a weak reference to this manager, so this registration in
        // the RoomJni singleton does not by itself keep the manager alive.
        RoomJni.getInstance().addCallback(mLocalRtcChannelNativeCallBack);

        GlobalHolder holder = GlobalHolder.getInstance();
        mAVStreamPublishHandler = holder.getAVStreamPublishHandler();
        AVStreamPublishBean bean = new AVStreamPublishBean(channelName);
        mAVStreamPublishHandler.addAVStreamPublishBean(bean);

        mRtcInterCallReportLogger = holder.initChannelInterInvokeReporter(channelName);

        // After this, the manager receives global server messages for every channel. The handlers
        // drop those for other channels with checkChannelName or the sendCallBack helper.
        holder.addRtcGlobalServerMessageCallback(this);
    }

    /**
     * Every event this manager emits goes through mRtcChannelEventManager to this callback.
     */
    public void setOnRtcChannelHandlerEventCallBack(OnRtcChannelHandlerEventCallBack callBack) {
        mRtcChannelEventManager.setCallBack(callBack);
    }

    public long getChannelUid() {
        return mRtcChannelInfoModel.getUid();
    }

    public String getChannelSessionId() {
        return mChannelSessionId;
    }

    /**
     * Not locked. It must be set before joinChannel, because both the join body and
     * onJoinChannelEvent read the relay flag to choose their path.
     */
    public void setMediaRelay(boolean isRelay) {
        mRtcChannelInfoModel.setMediaRelay(isRelay);
    }

    public void setSrcChannelName(String srcChannelName) {
        synchronized (mLock) {
            mRtcChannelInfoModel.setSrcChannelName(srcChannelName);
        }
    }

    /**
     * Leaves first, while the native callback, the reporters and mRtcInterCallReportLogger are
     * still in place. leaveChannelInternal uses that logger, so it has to run before the logger
     * field is nulled. It then releases the helpers and unregisters from every global list. Always
     * returns 0.
     */
    public int destroy() {
        leaveChannelInternal();

        mRtcChannelAVManager.destroy();
        mRtcRequestServerManager.destroy();
        mRtcInterCallReportLogger = null;

        String channelName = mRtcChannelInfoModel.getChannelName();
        mAVStreamPublishHandler.removeAVStreamPublishBean(channelName);

        RoomJni roomJni = RoomJni.getInstance();
        roomJni.removeCallback(mLocalRtcChannelNativeCallBack);

        GlobalHolder holder = GlobalHolder.getInstance();
        holder.removeRtcGlobalServerMessageCallback(this);
        holder.removeChannelInterInvokeReporter(channelName);
        return 0;
    }

    /**
     * Returns 0 when the role is unchanged or accepted, and -5 when it is refused. The checks
     * before the lock refuse role 2 while this channel is publishing, and any role the holder's
     * setRoleForBroadcaster rejects with a non-zero result. The stored role is then applied by
     * state. While joining (state 1) a reset flag is set, and handleCallBackForJoinChannel applies
     * the role after the join succeeds. When joined (state 2) it is applied at once. In any other
     * state it is only stored, and the next joinChannel sends it as joinRole. For example,
     * setRole(1) during state 1 leads to setRoleInternal(name, 1) after the join succeeds.
     */
    public int setRole(int role) {
        int oldRole = mRtcChannelInfoModel.getRole();
        if (role == oldRole) {
            return 0;
        }

        String channelName = mRtcChannelInfoModel.getChannelName();
        if (mAVStreamPublishHandler.isPublishStats(channelName) && role == 2) {
            logE("Failed to set audience role. pushing stream now!    logTag: ROOM_WATCH|CHANNEL_PUSH");
            return -5;
        }

        int changeRoleResult = GlobalHolder.getInstance().setRoleForBroadcaster(channelName, role);
        if (changeRoleResult != 0) {
            logE("Failed to set broadcaster role, only one can be set broadcaster at the same time!    logTag: ROOM_WATCH|CHANNEL_PUSH");
            return -5;
        }

        // The publish handler learns the new role before the model does. Both calls happen outside
        // mLock.
        mAVStreamPublishHandler.updateRole(channelName, role);

        synchronized (mLock) {
            mRtcChannelInfoModel.setRole(role);
            int state = mRtcChannelInfoModel.getState();
            if (state == 1) {
                logI("Reset role after join channel. need to reset! role: " + role + "    logTag: ROLE_WATCH");
                mRtcChannelInfoModel.setRestRole(true);
            } else if (state == 2) {
                setRoleInternal(channelName, role);
            }
        }

        return 0;
    }

    /**
     * Returns -5 for an empty appId or a uid of 0 or less, and 0 in every other case, including a
     * duplicate or already joined channel. A null token or RTMP URL becomes "". The actual join is
     * asynchronous, and its result arrives later in onJoinChannelEvent.
     */
    public int joinChannel(RtcChannelConfigBean channelConfigBean) {
        String appId = channelConfigBean.mAppId;
        long uid = channelConfigBean.mChannelUid;
        if (TextUtils.isEmpty(appId) || uid <= 0) {
            logE("join channel failed! args error! appId: " + appId + ", uid: " + uid + "    logTag: ROOM_WATCH");
            return -5;
        }
        String token = channelConfigBean.mChannelToken;
        if (token == null) {
            token = "";
        }
        String rtmpUrl = channelConfigBean.mRtmpUrl;
        if (rtmpUrl == null) {
            rtmpUrl = "";
        }

        RtcChannelInfoModel channelInfoModel = mRtcChannelInfoModel;
        String channelName = channelInfoModel.getChannelName();
        boolean needLeaveChannel = false;
        // This first lock block only decides whether a pending join must be dropped. A join to the
        // same uid with the same token is treated as a duplicate, and 0 is returned.
        synchronized (mLock) {
            if (channelInfoModel.getState() == 1) {
                if (uid != channelInfoModel.getUid() || !token.equals(channelInfoModel.getToken())) {
                    needLeaveChannel = true;
                    logI("Need to leave the channel in joining state, uid: " + uid
                            + ", token: " + maskToken(token) + "    logTag: ROOM_WATCH");
                } else {
                    logE("Already joining room!    logTag: ROOM_WATCH");
                    return 0;
                }
            }
        }

        if (needLeaveChannel) {
            logI("Leave joining channel uid: " + uid
                    + ", token: " + maskToken(token) + "    logTag: ROOM_WATCH");
            // Cancelled outside the lock, before the new request with a different uid or token is
            // prepared.
            mRtcRequestServerManager.cancelRequest(RtcRequestServerManager.REQUEST_JOIN_CHANNEL);
        }

        String srcChannelName;
        int joinRole;
        boolean isRelay;
        GlobalChannelConfig channelConfig = null;
        synchronized (mLock) {
            // In state 2 it returns 0 without comparing the uid or token with those of the current
            // session.
            if (channelInfoModel.getState() == 2) {
                logW("Already joined channel!    logTag: ROOM_WATCH");
                return 0;
            }

            joinRole = channelInfoModel.getRole();
            channelInfoModel.setAppId(appId);
            // State 1 is set before the request is sent, so a repeated joinChannel and the
            // response handler both see a join in progress.
            channelInfoModel.setState(1);
            channelInfoModel.setConnectState(2);
            // Start time for the elapsed values in the join callbacks and in calcElapsedTime.
            channelInfoModel.setJoinChannelTimestamp(System.currentTimeMillis());
            channelInfoModel.setToken(token);
            channelInfoModel.setUid(uid);
            channelInfoModel.setAutoSubscribeAudio(channelConfigBean.mAutoSubscribeAudio);
            channelInfoModel.setAutoSubscribeVideo(channelConfigBean.mAutoSubscribeVideo);
            // An empty token is logged as a fixed constant string. A non-empty token goes through
            // maskToken, so the real token never reaches the log.
            String logToken = TextUtils.isEmpty(token) ? "VGhpcyBpcyBhbiBpbnZhbGlkIHRva2Vu77yB" : maskToken(token);
            logI("Joining the channel, token: " + logToken + ", uid: " + uid + "    logTag: ROOM_WATCH");

            isRelay = channelInfoModel.isMediaRelay();
            srcChannelName = channelInfoModel.getSrcChannelName();
            if (isRelay) {
                // 如果是转发频道，那么将转发流的角色设置成主播
                joinRole = 1;
            }
            // These static fields are overwritten by every joinChannel, so they always hold the
            // most recently joined channel and uid.
            GlobalConfig.mLocalOwnerChannelName = channelName;
            GlobalConfig.mLocalOwnerUid = uid;

            channelConfig = GlobalHolder.getInstance().getGlobalChannelConfig();
            mGlobalChannelConfig = channelConfig;

            String connectId = channelConfig.getConnectId();
            // Without a connect id, reporting is deferred and mIsReportEnterBeginEvent is cleared.
            // onGlobalConnectIdReport will then call configureLogReport once, while the state is
            // still 1.
            if (TextUtils.isEmpty(connectId)) {
                mIsReportEnterBeginEvent = false;
            } else {
                configureLogReport(connectId);
            }
        }

        // Called outside the lock. It pairs with unInitGlobalResAfterAllChannelLeave, which runs
        // through mGlobalChannelConfig on leave or on a failed join.
        channelConfig.initGlobalResBeforeJoinFirstChannel();

        // The request body is positional: appId, uid, channelName, role, RTMP URL, an empty
        // string, relay flag, source channel name. Changing the order changes what the request
        // manager receives.
        Object[] body = {
                appId, uid, channelName,
                joinRole, rtmpUrl,
                "",
                isRelay,
                srcChannelName
        };
        mRtcRequestServerManager.requestServer(RtcRequestServerManager.REQUEST_JOIN_CHANNEL, body, RtcChannelManager.this);
        // Broadcasts the same connect state 2 that was just stored in the model, synchronously, to
        // the global listeners.
        GlobalHolder.getInstance().sendSyncGlobalServerMessage(RtcGlobalServerMessage.NETWORK_CONNECT_STATE_CHANGED,
                channelName, 2, 0);
        return 0;
    }

    public void leaveChannel() {
        leaveChannelInternal();
    }

    /**
     * Returns -3 unless the channel is joined. Otherwise the token handler gets the new token, and
     * the server's answer returns through onGlobalChannelRefreshToken.
     */
    public int renewToken(String token) {
        synchronized (mLock) {
            if (mRtcChannelInfoModel.getState() != 2) {
                return -3;
            }
        }
        mRtcTokenHandler.refreshToken(token);
        return 0;
    }

    public int getConnectionState() {
        return mRtcChannelInfoModel.getConnectState();
    }

    /**
     * The mute and render calls below all run under mLock and pass the info model, so the AV
     * manager reads a stable channel state and uid. The two default-mute setters and
     * adjustUserPlaybackSignalVolume do not pass the model.
     */
    public int muteLocalAudioStream(String uid, boolean mute) {
        synchronized (mLock) {
            return mRtcChannelAVManager.muteLocalAudioStream(mRtcChannelInfoModel, uid, mute);
        }
    }

    public int muteLocalVideoStream(String uid, boolean mute) {
        synchronized (mLock) {
            return mRtcChannelAVManager.muteLocalVideoStream(mRtcChannelInfoModel, uid, mute);
        }
    }

    public int muteRemoteAudioStream(long localUid, String uid, boolean mute) {
        synchronized (mLock) {
            return mRtcChannelAVManager.muteRemoteAudioStream(mRtcChannelInfoModel, localUid, uid, mute);
        }
    }

    public int muteRemoteVideoStream(long localUid, String uid, boolean mute) {
        synchronized (mLock) {
            return mRtcChannelAVManager.muteRemoteVideoStream(mRtcChannelInfoModel, localUid, uid, mute);
        }
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        synchronized (mLock) {
            return mRtcChannelAVManager.muteAllRemoteAudioStreams(mRtcChannelInfoModel, mute);
        }
    }

    public int muteAllRemoteVideoStreams(boolean mute) {
        synchronized (mLock) {
            return mRtcChannelAVManager.muteAllRemoteVideoStreams(mRtcChannelInfoModel, mute);
        }
    }

    public int setRemoteRenderMode(long uid, String channelName, int mode, int mirror) {
        synchronized (mLock) {
            return mRtcChannelAVManager.setRemoteRenderMode(mRtcChannelInfoModel, uid, channelName, mode, mirror);
        }
    }

    public int setRemoteVideoStreamType(long uid, String channelName, int streamType) {
        synchronized (mLock) {
            return mRtcChannelAVManager.setRemoteVideoStreamType(mRtcChannelInfoModel, uid, channelName, streamType);
        }
    }

    public int adjustUserPlaybackSignalVolume(long uid, String channelName, int volume) {
        synchronized (mLock) {
            return mRtcChannelAVManager.adjustUserPlaybackSignalVolume(uid, channelName, volume);
        }
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        synchronized (mLock) {
            return mRtcChannelAVManager.setDefaultMuteAllRemoteAudioStreams(mute);
        }
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        synchronized (mLock) {
            return mRtcChannelAVManager.setDefaultMuteAllRemoteVideoStreams(mute);
        }
    }

    /**
     * Before the join completes, the URL is only queued and 0 is returned. Once joined, it goes
     * straight to the channel's publish stream manager, or -3 is returned if the holder has none
     * for this channel.
     */
    public int addPublishStreamUrl(String url, boolean isPassThrough) {
        String channelName = mRtcChannelInfoModel.getChannelName();
        synchronized (mLock) {
            if (mRtcChannelInfoModel.getState() != 2) {
                mRtmpUrlList.add(url);
                return 0;
            }
        }

        RtcPublishStreamManager publishStreamManager = GlobalHolder.getInstance().getRtcPublishStreamManager(channelName);
        if (publishStreamManager == null) {
            return -3;
        }

        publishStreamManager.addPublishStreamUrl(url);
        return 0;
    }

    public int removePublishStreamUrl(String url) {
        String channelName = mRtcChannelInfoModel.getChannelName();
        synchronized (mLock) {
            if (mRtcChannelInfoModel.getState() != 2) {
                // ArrayList.remove(Object) removes only the first matching entry, so a URL queued
                // twice stays queued once.
                mRtmpUrlList.remove(url);
                return 0;
            }
        }

        RtcPublishStreamManager publishStreamManager = GlobalHolder.getInstance().getRtcPublishStreamManager(channelName);
        if (publishStreamManager == null) {
            return -3;
        }

        publishStreamManager.removePublishStreamUrl(url);
        return 0;
    }

    /**
     * Pushes a role change to the event reporter, the inter-call logger (event 7), the channel
     * heartbeat reporter and the native room, in that order. setRole calls it under mLock, and the
     * join handler calls it outside the lock.
     */
    private void setRoleInternal(String channelName, int role) {
        if (mEventReporter != null) {
            mEventReporter.setRole(role);
            mEventReporter.reportChangeRole(role);
        }
        if (mRtcInterCallReportLogger != null) {
            mRtcInterCallReportLogger.handleReportEvent(7, role);
        }
        GlobalHolder holder = GlobalHolder.getInstance();
        RtcHeartbeatReporter heartbeatReporter = holder.getRtcHeartbeatReporter(channelName);
        if (heartbeatReporter != null) {
            heartbeatReporter.setRoleType(role);
        }

        RoomJni roomJni = RoomJni.getInstance();
        roomJni.RoomChangeMyRole(channelName, role);
    }

    /**
     * Two phases. Under mLock it copies the values the reports need, clears the media ids, session
     * id, URL queue and reporter, resets the AV manager, model and global push status. Outside the
     * lock it does the native exit, the resource release and the reporting. When state is 3 it
     * returns at once.
     */
    private void leaveChannelInternal() {
        RtcChannelInfoModel channelInfoModel = mRtcChannelInfoModel;
        String channelName = channelInfoModel.getChannelName();
        int state;
        long uid;
        String audioId;
        String videoId;
        RtcEventReportLogger eventReporter;
        synchronized (mLock) {
            state = channelInfoModel.getState();
            if (state == 3) {
                return;
            }
            uid = channelInfoModel.getUid();

            // Copied before clearing, so the stop-send and exit reports can still name the streams
            // after the lock is released.
            eventReporter = mEventReporter;
            audioId = mAudioUploadMediaId;
            videoId = mVideoUploadMediaId;

            mChannelSessionId = "";
            mAudioUploadMediaId = "";
            mVideoUploadMediaId = "";
            mRtmpUrlList.clear();
            mEventReporter = null;
            mRtcChannelAVManager.leaveChannel();
            channelInfoModel.reset();

            // Hands role 2 back to the holder and the publish handler, and marks both of this
            // channel's streams as muted.
            resetGlobalAVPushStatus();
        }

        logI("Leave the channel, channelName: " + channelName + ", uid: " + uid + ", state: " + state
                + "    logTag: ROOM_WATCH");
        GlobalHolder holder = GlobalHolder.getInstance();
        // A pending join (state 1) only has its request cancelled. A joined channel (state 2)
        // exits the native room. Any other state does neither.
        if (state == 1) {
            mRtcRequestServerManager.cancelRequest(RtcRequestServerManager.REQUEST_JOIN_CHANNEL);
        } else if (state == 2) {
            RoomJni roomJni = RoomJni.getInstance();
            roomJni.RoomExit(channelName);
        }

        InterCorrectionManager interCorrectionManager = holder.getInterCorrectionManager();
        if (interCorrectionManager != null) {
            interCorrectionManager.clearResource(channelName);
        }
        // Releases only what joinChannel initialised, and nulling the field makes a second leave
        // skip the release.
        if (mGlobalChannelConfig != null) {
            mGlobalChannelConfig.unInitGlobalResAfterAllChannelLeave();
            mGlobalChannelConfig = null;
        }

        mRtcInterCallReportLogger.handleReportEvent(3);
        holder.removeChannelEventReporter(channelName);
        mRtcTokenHandler.clearResource();
        // The channel data and the exit reports exist only for a completed join. A stop report is
        // sent only for a non-empty media id, and video stops are reported with reason 0.
        if (state == 2) {
            holder.clearChannelData(channelName);

            if (eventReporter != null) {
                if (!TextUtils.isEmpty(audioId)) {
                    eventReporter.reportStopSendAudio(audioId);
                }
                if (!TextUtils.isEmpty(videoId)) {
                    eventReporter.reportStopSendVideo(videoId, 0);
                }
                eventReporter.ReportExit(channelName);
            }
        }
        logI("Succeed in clearing channel resource.    logTag: ROOM_WATCH");

        RtcStats rtcStats = null;
        // The final stats come from the global AV holder, or are a fresh RtcStats carrying only
        // the channel name. If there is no AV interface, null is passed on.
        IRtcGlobalAVHolder avInterface = holder.getGlobalAVInterface();
        if (avInterface != null) {
            rtcStats = avInterface.getRtcStats(channelName);
            if (rtcStats == null) {
                rtcStats = new RtcStats();
                rtcStats.setChannelName(channelName);
            }

            avInterface.resetChannelAVStatistical(channelName);
        }
        // Sent last, after all cleanup, so the listener sees the channel already reset.
        mRtcChannelEventManager.leaveChannel(rtcStats);
    }

    /**
     * Called only from leaveChannelInternal, inside its mLock block.
     */
    private void resetGlobalAVPushStatus() {
        RtcChannelInfoModel channelInfoModel = mRtcChannelInfoModel;
        String channelName = channelInfoModel.getChannelName();

        GlobalHolder.getInstance().setRoleForBroadcaster(channelName, 2);
        mAVStreamPublishHandler.updateRole(channelName, 2);

        mAVStreamPublishHandler.updateAudioMuted(channelName, true);
        mAVStreamPublishHandler.updateVideoMuted(channelName, true);
    }

    // Keeps the token itself out of the logs.
    private static String maskToken(String token) {
        // Null or empty gives "", and anything else gives the fixed "***", so not even the token
        // length is logged.
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        return "***";
    }

    private void logI(String message) {
        OmniLog.i(message, 5);
    }

    private void logW(String message) {
        OmniLog.w(message, 5);
    }

    private void logE(String message) {
        OmniLog.e(message, 5);
    }

    @Override
    public void onJoinChannelEvent(JNIResponse response) {
        // The response is always cast to ChannelJoinResponse to read its channel name. Responses
        // with an empty or different name are logged and dropped.
        ChannelJoinResponse channelJoinResponse = (ChannelJoinResponse) response;
        String channelName = channelJoinResponse.getChannelName();
        String localChannelName = mRtcChannelInfoModel.getChannelName();
        if (TextUtils.isEmpty(channelName) || !channelName.equals(localChannelName)) {
            logE("Receive response for join channel successfully, but the channel name doesn't match!"
                    + " local: " + localChannelName + ", receive: " + channelName + "    logTag: ROOM_WATCH");
            return;
        }

        // The relay flag is read without the lock. Relay joins take the reduced path, which does
        // no user or device setup.
        if (mRtcChannelInfoModel.isMediaRelay()) {
            handleCallBackForJoinRelayChannel(response);
        } else {
            handleCallBackForJoinChannel(channelJoinResponse);
        }
    }

    @Override
    public void onTokenAuthError(String channelName) {
        // An auth failure leaves without sending the expiry events that onTokenExpired sends
        // first.
        leaveChannelInternal();
    }

    @Override
    public void onTokenWillExpired(String token) {
        synchronized (mLock) {
            mRtcChannelEventManager.sendCallBack(10, token);
        }
    }

    @Override
    public void onTokenExpired(String token) {
        // Sets connect state 5 and sends events 2 (code 109), 9 (5, 9) and 11 under the lock. All
        // of these reach the listener before the leave callback that leaveChannelInternal sends.
        synchronized (mLock) {
            mRtcChannelInfoModel.setConnectState(5);
            mRtcChannelEventManager.sendCallBack(2, 109);
            mRtcChannelEventManager.sendCallBack(9, 5, 9);
            mRtcChannelEventManager.sendCallBack(11);
        }

        leaveChannelInternal();
    }

    @Override
    public void onGlobalChannelOnError(int errorCode) {
        // Not filtered by channel name, so every registered manager passes this error to its own
        // listener.
        synchronized (mLock) {
            mRtcChannelEventManager.sendCallBack(2, errorCode);
        }
    }

    @Override
    public void onGlobalChannelRefreshToken(String channelName, String token, int authResult, int calculatedToken, int channelId) {
        // No channel name check here. The token handler receives every refresh result and judges
        // it with the given channel id.
        mRtcTokenHandler.receiveTokenAuthResult(token, authResult, calculatedToken, channelId);
    }

    @Override
    public void onGlobalUserRoleChanged(String channelName, long uid, int role) {
        // The AV manager is updated under the lock. Event 6 is sent outside the lock, with the
        // model's last role followed by the new role. The uid argument is not used.
        synchronized (mLock) {
            if (checkChannelName(channelName)) {
                return;
            }

            mRtcChannelAVManager.handleCallBackForUserRoleChanged(role);
        }

        mRtcChannelEventManager.sendCallBack(6,
                mRtcChannelInfoModel.getLastRole(), role);
    }

    @Override
    public void onGlobalConnectionStateChanged(String channelName, int state, int errorType) {
        synchronized (mLock) {
            // An empty channel name is treated as applying to every channel. Changes are stored
            // only while joined, so join-time connect states are not overwritten.
            if (!TextUtils.isEmpty(channelName) && checkChannelName(channelName)) {
                return;
            }

            if (mRtcChannelInfoModel.getState() != 2) {
                return;
            }
            mRtcChannelInfoModel.setConnectState(state);
        }

        mRtcChannelEventManager.sendCallBack(9, state, errorType);
    }

    @Override
    public void onGlobalConnectServerResult(String channelName, int reason, String host) {
        synchronized (mLock) {
            if (checkChannelName(channelName)) {
                return;
            }

            mRtcChannelEventManager.sendCallBack(19, reason, host);
        }
    }

    @Override
    public void onGlobalUserJoined(String channelName, long uid, int isVideoEnabled) {
        synchronized (mLock) {
            if (checkChannelName(channelName)) {
                return;
            }

            // The elapsed value is measured from the start of joinChannel. isVideoEnabled is not
            // passed on.
            mRtcChannelEventManager.sendCallBack(4, uid, calcElapsedTime());
        }
    }

    @Override
    public void onGlobalUserOffline(String channelName, long uid, int reason) {
        // Offsets the reason by 200 before sending it, so a native reason of 1 reaches the
        // listener as 201.
        sendCallBack(5, channelName, uid, reason + 200);
    }

    @Override
    public void onGlobalRtcStats(RtcStats stats) {
        // The channel is taken from the stats object itself to decide whether it belongs to this
        // channel.
        sendCallBack(7, stats.getChannelName(), stats);
    }

    @Override
    public void onGlobalConnectIdReport(String connectId) {
        synchronized (mLock) {
            // Acts only while joining, and only if joinChannel deferred reporting. For example, a
            // join made with no connect id clears the flag, the first report here configures the
            // reporter and sets the flag, and later reports return early.
            if (mRtcChannelInfoModel.getState() != 1) {
                return;
            }

            if (mIsReportEnterBeginEvent) {
                return;
            }
            mIsReportEnterBeginEvent = true;
            configureLogReport(connectId);
        }
    }

    @Override
    public void onGlobalFirstRemoteAudioFrame(String channelName, long uid, String deviceId, int elapsed) {
        // The native elapsed argument is replaced by the time since joinChannel started. The same
        // is done for audio decoding and remote audio and video state changes.
        sendCallBack(201, channelName, uid, deviceId, calcElapsedTime());
    }

    @Override
    public void onGlobalFirstRemoteAudioDecoded(String channelName, long uid, String deviceId, int elapsed) {
        sendCallBack(240, channelName, uid, deviceId, calcElapsedTime());
    }

    @Override
    public void onGlobalRemoteAudioStateChanged(String channelName, long uid, String deviceId, int state, int reason, int elapsed) {
        // Sends event 206 with a mute flag that is true only for reason 5, then event 202 with the
        // full state and reason.
        boolean isMuted = (reason == 5);
        sendCallBack(206, channelName, uid, deviceId, isMuted);
        sendCallBack(202, channelName, uid, deviceId, state, reason, calcElapsedTime());
    }

    @Override
    public void onGlobalAudioBufferingStateChanged(String channelName, long uid, String deviceId, int state, long elapsed) {
        // Unlike the frame callbacks, this passes the given elapsed value through unchanged.
        sendCallBack(203, channelName, uid, deviceId, state, elapsed);
    }

    @Override
    public void onGlobalVideoUploadMediaIdChanged(String channelName, String mediaId) {
        // Passes the model and the channel name to the AV manager without taking mLock and without
        // checking the channel name here.
        mRtcChannelAVManager.handleCallBackForVideoLocalMediaIdChanged(mRtcChannelInfoModel, channelName, mediaId);
    }

    @Override
    public void onGlobalFirstRemoteVideoFrame(String channelName, long uid, String deviceId, int width, int height, int elapsed) {
        // The width, height and native elapsed value are passed through. The elapsed value is not
        // recomputed.
        sendCallBack(302, channelName, uid, deviceId, width, height, elapsed);
    }

    @Override
    public void onGlobalRemoteVideoStateChanged(String channelName, long uid, String deviceId, int state, int reason, int elapsed) {
        sendCallBack(301, channelName, uid, deviceId, state, reason, calcElapsedTime());
    }

    @Override
    public void onGlobalVideoSubscribeStateChanged(String channelName, long uid, String mediaId, int oldState, int newState, int elapseSinceLastState) {
        sendCallBack(307, channelName, uid, mediaId, oldState, newState, elapseSinceLastState);
    }

    @Override
    public void onGlobalVideoPublishStateChanged(String channelName, String source, int oldState, int newState, int elapseSinceLastState) {
        sendCallBack(306, channelName, source, oldState, newState, elapseSinceLastState);
    }

    @Override
    public void onGlobalVideoBufferingStateChanged(String channelName, long uid, String mediaId, boolean isNormal, int reason, long duration) {
        // The boolean becomes 0 for normal and 1 otherwise. The reason argument is dropped.
        sendCallBack(303, channelName, uid, mediaId, isNormal ? 0 : 1, duration);
    }

    @Override
    public void onGlobalRemoteAudioStats(String channelName, long uid, RemoteAudioStats stats) {
        sendCallBack(200, channelName, stats);
    }

    @Override
    public void onGlobalRemoteVideoStats(String channelName, long uid, RemoteVideoStats stats) {
        sendCallBack(300, channelName, stats);
    }

    @Override
    public void onGlobalChannelMediaRelayStateChanged(String channelName, int error, int state) {
        sendCallBack(15, channelName, error, state);
    }

    @Override
    public void onGlobalChannelMediaRelayEvent(String channelName, int event) {
        sendCallBack(16, channelName, event);
    }

    @Override
    public void onGlobalRemoteStreamSubscribeAdvice(String channelName, long uid, String mediaId, int mediaType, int streamErrorType) {
        // Forwarded as event 17 with uid, media id, media type and error type, after the channel
        // name filter.
        sendCallBack(17, channelName, uid, mediaId, mediaType, streamErrorType);
    }

    @Override
    public void onGlobalRemoteTakeSnapshot(String channelName, long uid, String filePath, Bitmap bitmap) {
        sendCallBack(305, channelName, uid, filePath, bitmap);
    }

    @Override
    public void onGlobalLocalVideoStats(LocalVideoStats stats) {

    }

    @Override
    public void onGlobalLocalAudioStats(LocalAudioStats stats) {

    }

    /**
     * The session id is null until the first report and "" after leaving. Reports for other
     * channels are ignored.
     */
    @Override
    public void onGlobalChannelSessionId(String channelName, String sessionId) {
        synchronized (mLock) {
            // Only a session id for this channel is stored.
            if (checkChannelName(channelName)) {
                return;
            }

            logI("Receive the channel session id: " + sessionId + "    logTag: ROOM_WATCH|SESSION_WATCH");
            mChannelSessionId = sessionId;
        }
    }

    @Override
    public void onGlobalRecvAudioMsg(String channelName, long uid, int type, byte[] body) {
        // The body array is passed to the listener as received.
        sendCallBack(12, channelName, uid, type, body);
    }

    @Override
    public void OnGlobalStartSendVideo(String channelName, String mediaId, boolean isMainStream, boolean isPushVideoStream) {
        synchronized (mLock) {
            if (mRtcChannelInfoModel.getState() != 2) {
                return;
            }

            String thisChannelName = mRtcChannelInfoModel.getChannelName();
            if (!(thisChannelName.equals(channelName))) {
                return;
            }
            mVideoUploadMediaId = mediaId;

            if (mEventReporter != null) {
                mEventReporter.reportStartSendVideo(mVideoUploadMediaId, isMainStream, isPushVideoStream);
            }
        }
    }

    @Override
    public void OnGlobalStopSendVideo(String channelName, String videoMediaId, int reason) {
        synchronized (mLock) {
            if (mRtcChannelInfoModel.getState() != 2) {
                return;
            }

            String thisChannelName = mRtcChannelInfoModel.getChannelName();
            if (!(thisChannelName.equals(channelName))) {
                return;
            }

            // Cleared so that leave does not report the same stop a second time.
            mVideoUploadMediaId = "";

            if (mEventReporter != null) {
                mEventReporter.reportStopSendVideo(videoMediaId, reason);
            }
        }
    }

    @Override
    public void OnGlobalStartSendAudio(String channelName, String mediaId) {
        synchronized (mLock) {
            String thisChannelName = mRtcChannelInfoModel.getChannelName();
            if (!(thisChannelName.equals(channelName))) {
                return;
            }

            if (mRtcChannelInfoModel.getState() != 2) {
                return;
            }
            mAudioUploadMediaId = mediaId;

            if (mEventReporter != null) {
                mEventReporter.reportStartSendAudio(mAudioUploadMediaId);
            }
        }
    }

    @Override
    public void OnGlobalStopSendAudio(String channelName, String audioMediaId) {
        synchronized (mLock) {
            String thisChannelName = mRtcChannelInfoModel.getChannelName();
            if (!(thisChannelName.equals(channelName))) {
                return;
            }

            if (mRtcChannelInfoModel.getState() != 2) {
                return;
            }

            // Cleared so that leave does not send a second audio stop report.
            mAudioUploadMediaId = "";

            if (mEventReporter != null) {
                mEventReporter.reportStopSendAudio(audioMediaId);
            }
        }
    }

    @Override
    public void onGlobalNetworkQualityEvent(String channelName, long uid, int txQuality, int rxQuality) {
        sendCallBack(18, channelName, uid, txQuality, rxQuality);
    }

    @Override
    public void onGlobalUserDeviceUpdate(int deviceType, UserDeviceConfig deviceConfig) {
        synchronized (mLock) {
            // The filter uses the channel name carried inside the device config.
            if (checkChannelName(deviceConfig.getChannelName())) {
                return;
            }
            mRtcChannelAVManager.handleCallBackForDeviceUpdate(deviceType, deviceConfig);
        }
    }

    @Override
    public void onGlobalUserEnableVideo(String channelName, long uid, String deviceId, int deviceType, boolean enableVideo) {
        sendCallBack(308, channelName, uid, deviceId, deviceType, enableVideo);
    }

    @Override
    public void onGlobalReportPolicy(String policy) {

    }

    @Override
    public void onGlobalAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {

    }

    @Override
    public void onGlobalFirstVideoSent(String channelName, int elapsed) {

    }

    @Override
    public void onGlobalFirstRemoteVideoDecoded(String channelName, long uid, String deviceId, int width, int height, int elapsed) {

    }

    @Override
    public void onGlobalRejoin(String channelName, int reason) {
        // Skipped while the model's uid is 0. Otherwise event 14 carries the stored uid, not one
        // from the message.
        synchronized (mLock) {
            if (checkChannelName(channelName)) {
                return;
            }
            long uid = mRtcChannelInfoModel.getUid();
            if (uid == 0) {
                return;
            }

            mRtcChannelEventManager.sendCallBack(14, uid, reason);
        }
    }

    @Override
    public void onGlobalAudioDeviceListUpdated(UserDeviceConfig addConfig) {
        // The AV manager is given type 2 with the new config. Event 207 then passes the config's
        // device type as the state and isUse as the join flag. The nested sendCallBack takes mLock
        // again, which works because Java monitors are reentrant.
        synchronized (mLock) {
            String channelName = addConfig.getChannelName();
            if (checkChannelName(channelName)) {
                return;
            }

            mRtcChannelAVManager.handleCallBackForAudioDeviceUpdate(2, addConfig);

            long uid = addConfig.getUid();
            String deviceId = addConfig.getDeviceId();
            int deviceState = addConfig.getDeviceType();
            boolean isJoin = addConfig.isUse();
            sendCallBack(207, channelName, uid, deviceId, deviceState, isJoin);
        }

    }

    /**
     * Static and weakly referencing the manager, so the RoomJni singleton's callback list does not
     * keep the manager alive. Each override drops the event once the manager has been collected.
     */
    private static class LocalRtcChannelNativeCallBack extends BaseRtcChannelSignalCallBack {

        private final WeakReference<RtcChannelManager> mOutReference;

        public LocalRtcChannelNativeCallBack(RtcChannelManager rtcChannelManager) {
            mOutReference = new WeakReference<>(rtcChannelManager);
        }

        @Override
        public void OnRoomDisconnected(String channelName) {
            RtcChannelManager channelManager = mOutReference.get();
            if (channelManager != null) {
                channelManager.handleServerSignalDisconnected(channelName);
            }
        }

        @Override
        public void OnRoomKicked(String channelName, long uid,
                                 long operateUid, int reason, String behavior, int channelId) {
            RtcChannelManager channelManager = mOutReference.get();
            if (channelManager != null) {
                channelManager.handleServerSignalKicked(channelName, uid, reason, channelId);
            }
        }

        @Override
        public void OnAudioPublishStateChanged(String channelName, String mediaId, int oldState, int newState, int elapseSinceLastState) {
            RtcChannelManager rtcChannelManager = mOutReference.get();
            if (rtcChannelManager != null) {
                // Audio publish and subscribe state changes arrive through this native callback,
                // not as global messages, and go through the same channel name filter.
                rtcChannelManager.sendCallBack(204, channelName, mediaId, oldState, newState, elapseSinceLastState);
            }
        }

        @Override
        public void OnAudioSubscribeStateChanged(String channelName, long uid, String mediaId, int oldState, int newState, int elapseSinceLastState) {
            RtcChannelManager rtcChannelManager = mOutReference.get();
            if (rtcChannelManager != null) {
                rtcChannelManager.sendCallBack(205, channelName, uid, mediaId, oldState, newState, elapseSinceLastState);
            }
        }

        @Override
        public void OnReportPolicy(String policy) {
            super.OnReportPolicy(policy);
        }
    }

    /**
     * Relay joins only change the state and report the result. No user, device or publish setup
     * happens here, and a failure releases the global resources taken in joinChannel and reports
     * connection state 4 with the mapped error.
     */
    private void handleCallBackForJoinRelayChannel(JNIResponse response) {
        RtcChannelInfoModel channelInfoModel = mRtcChannelInfoModel;

        synchronized (mLock) {
            // A response is ignored unless a join is pending. A response that arrives after a
            // leave or a cancel is therefore dropped.
            if (channelInfoModel.getState() != 1) {
                return;
            }

            if (response.getResult() != JNIResponse.Result.SUCCESS) {
                channelInfoModel.reset();
            } else {
                channelInfoModel.setState(2);
            }
        }

        long time = System.currentTimeMillis();
        RtcChannelEventManager channelHandlerManager = mRtcChannelEventManager;
        JNIResponse.Result result = response.getResult();

        if (result != JNIResponse.Result.SUCCESS) {
            logI("Handling join channel, join failed! error: " + result + "    logTag: ROOM_WATCH");
            if (mGlobalChannelConfig != null) {
                mGlobalChannelConfig.unInitGlobalResAfterAllChannelLeave();
                mGlobalChannelConfig = null;
            }

            int error = convertResponseCode(result);
            // An authentication failure (code 8) is also reported as error 110 before the
            // connect-state event.
            if (error == 8) {
                channelHandlerManager.sendCallBack(2, 110);
            }

            // Relay failures report connect state 4, while normal join failures report connect
            // state 5.
            channelHandlerManager.sendCallBack(
                    9,
                    4,
                    error);
        } else {
            channelInfoModel.setJoinedChannelTimestamp(time);
            long uid = channelInfoModel.getUid();
            // Milliseconds since joinChannel. For example, a join started at 1,000,000 that
            // succeeds at 1,000,500 gives 500.
            int elapsed = (int) (time - channelInfoModel.getJoinChannelTimestamp());
            channelHandlerManager.sendCallBack(1, uid, elapsed);
        }
    }

    /**
     * Reads the upload media ids before locking, then moves the state under mLock. A failure
     * resets the model and releases global resources. A success registers the channel with the
     * holder, sets up the local user and its audio and video devices, reapplies a role set while
     * joining, forwards queued RTMP URLs, resets decoder status and finally sends the connected
     * and joined events.
     */
    private void handleCallBackForJoinChannel(ChannelJoinResponse channelJoinResponse) {
        RtcChannelInfoModel channelInfoModel = mRtcChannelInfoModel;
        String channelName = channelInfoModel.getChannelName();

        GlobalHolder holder = GlobalHolder.getInstance();
        JNIResponse.Result result = channelJoinResponse.getResult();
        long time = System.currentTimeMillis();

        String audioId = holder.getGlobalAudioConfig().getUploadMediaId();
        String videoId = holder.getGlobalVideoConfig().getVideoUploadMediaId();
        long uid = 0;
        int role = 0;
        int elapsed = 0;
        boolean needResetRole = false;
        RtcChannelEventManager channelHandlerManager = mRtcChannelEventManager;
        synchronized (mLock) {
            if (channelInfoModel.getState() != 1) {
                // uid and role are still 0 in this log, because they are only assigned in the
                // success branch below.
                logW("The channel state is error, channelName: " + channelName
                        + ", uid: " + uid + ", role: " + role + ", audioUploadMediaId: " + audioId
                        + ", videoUploadMediaId: " + videoId + "    logTag: ROOM_WATCH");
                return;
            }

            if (result != JNIResponse.Result.SUCCESS) {
                channelInfoModel.reset();
            } else {
                channelInfoModel.setState(2);
                channelInfoModel.setJoinedChannelTimestamp(time);
                channelInfoModel.setConnectState(3);
                // The reset flag is read and cleared in the same lock block, so a role set during
                // the join is applied once, further below.
                needResetRole = channelInfoModel.isRestRole();
                channelInfoModel.setRestRole(false);

                elapsed = (int) (time - channelInfoModel.getJoinChannelTimestamp());
                uid = channelInfoModel.getUid();
                role = channelInfoModel.getRole();

                // The AV manager is called after state 2 is set, so it sees a joined channel.
                mRtcChannelAVManager.handleCallBackForJoinedChannelSuccess(
                        channelInfoModel, audioId, videoId);
                checkInterCorrection(channelName);
            }
        }

        if (result != JNIResponse.Result.SUCCESS) {
            if (mGlobalChannelConfig != null) {
                mGlobalChannelConfig.unInitGlobalResAfterAllChannelLeave();
                mGlobalChannelConfig = null;
            }

            int error = convertResponseCode(result);
            if (error == 8) {
                channelHandlerManager.sendCallBack(2, 110);
            }
            channelHandlerManager.sendCallBack(
                    9,
                    5,
                    error);
            return;
        }

        String connectId = mGlobalChannelConfig.getConnectId();
        logI("Receive response for join channel successfully, channelName: " + channelName
                + ", uid: " + uid + ", role: " + role + ", connectId: " + connectId + "    logTag: ROOM_WATCH");

        // The channel is registered with the holder before the per-channel user, audio device and
        // video device managers are fetched from it.
        holder.initRtcChannel(channelName, uid, role, connectId);
        holder.handleRtcInterEventReport(channelName, 2);
        RtcUserManager userManager = holder.getUserManager(channelName);
        userManager.putOrUpdateUser(new User(channelName, uid, role));
        userManager.setOwnerId(uid);
        // The local user gets exactly one default audio device, keyed by the global audio upload
        // media id.
        UserDeviceConfig deviceConfig = new UserDeviceConfig(channelName, uid, audioId);
        deviceConfig.setDefaultDevice(true);
        List<UserDeviceConfig> configs = new ArrayList<>();
        configs.add(deviceConfig);
        holder.getAudioDeviceManager(channelName).updateUserDevice(uid, configs);

        // The local video device is enabled only when both the global and the local video flags
        // are true.
        boolean videoConfigEnabled = GlobalConfig.mVideoEnabled && GlobalConfig.mVideoLocalEnabled;
        UserDeviceConfig videoDeviceConfig = new UserDeviceConfig(channelName, uid, videoId, videoConfigEnabled, true);
        List<UserDeviceConfig> videoConfigs = new ArrayList<>();
        videoConfigs.add(videoDeviceConfig);
        holder.getDeviceManager(channelName).updateUserDevice(uid, videoConfigs);

        if (needResetRole) {
            logI("Reset role: " + role + "    logTag: ROOM_WATCH|ROLE_WATCH");
            // Applied outside mLock, after the user and device setup.
            setRoleInternal(channelName, role);
            channelInfoModel.setRestRole(false);
        }

        synchronized (mLock) {
            // URLs go out in the order they were queued. If no publish manager exists, they are
            // dropped, because the queue is cleared anyway.
            for (String url : mRtmpUrlList) {
                String currentChannelName = mRtcChannelInfoModel.getChannelName();
                RtcPublishStreamManager publishStreamManager = GlobalHolder.getInstance().getRtcPublishStreamManager(currentChannelName);
                if (publishStreamManager != null) {
                    publishStreamManager.addPublishStreamUrl(url);
                }
            }
            mRtmpUrlList.clear();
        }

        CommonEventBean eventBean = new CommonEventBean();
        eventBean.mObjects = new Object[]{channelName, uid, true};
        ExternalVideoModule.getInstance().resetVideoDecoderStatus(eventBean);

        // The connect-state event 9 (3, 1) is sent before the joined event 1 with uid and elapsed
        // time.
        channelHandlerManager.sendCallBack(9,
                3, 1);
        channelHandlerManager.sendCallBack(1, uid, elapsed);
    }

    /**
     * Maps join failures to listener codes: invalid parameter gives 6, authentication gives 8,
     * banned by server gives 3, and any other result gives 4.
     */
    private int convertResponseCode(JNIResponse.Result result) {
        if (result == JNIResponse.Result.ERR_CONF_INVALIDPARAM) {
            return 6;
        } else if (result == JNIResponse.Result.ERR_CONF_AUTHENTICATION) {
            return 8;
        } else if (result == JNIResponse.Result.ERR_CONNECTION_CHANGED_BANNED_BY_SERVER) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Returns true when the name does not match, meaning the caller should ignore the event. A
     * null argument also returns true.
     */
    private boolean checkChannelName(String channelName) {
        String thisChannelName = mRtcChannelInfoModel.getChannelName();
        return !thisChannelName.equals(channelName);
    }

    private void handleServerSignalKicked(String channelName, long uid, int reason, int channelId) {
        // The reason is offset by 100 before any use. A native reason of 11 becomes 111, which
        // also sets connect state 5 and sends event 9 (5, 3). Event 13 is sent for every kick on
        // this channel.
        reason += 100;

        synchronized (mLock) {
            if (checkChannelName(channelName)) {
                return;
            }

            mRtcChannelEventManager.sendCallBack(13, uid, reason, channelId);
            if (reason == 111) {
                mRtcChannelInfoModel.setConnectState(5);
                mRtcChannelEventManager.sendCallBack(9,
                        5, 3);
            }
        }
    }

    /**
     * Called under mLock from joinChannel and onGlobalConnectIdReport. The values are logged
     * before the check. With an empty channel name, a uid of 0 or an empty connect id, nothing is
     * created. Otherwise it creates the event reporter, reports enter-begin with "", and sends
     * inter-call event 1.
     */
    private void configureLogReport(String connectId) {
        RtcChannelInfoModel channelInfoModel = mRtcChannelInfoModel;
        String appId = channelInfoModel.getAppId();
        String channelName = channelInfoModel.getChannelName();
        long uid = channelInfoModel.getUid();
        int role = channelInfoModel.getRole();
        logI("Configure log reporter, "
                + " channelName: " + channelName
                + ", uid: " + uid
                + ", role: " + role
                + ", connectId: " + connectId
                + "    logTag: ROOM_WATCH");

        if (TextUtils.isEmpty(channelName) || uid == 0 || TextUtils.isEmpty(connectId)) {
            return;
        }

        GlobalHolder holder = GlobalHolder.getInstance();
        mEventReporter = holder.initChannelEventReporter(
                appId, channelName, uid, role, connectId);
        mEventReporter.reportEnterBegin("");

        if (mRtcInterCallReportLogger != null) {
            mRtcInterCallReportLogger.handleReportEvent(1,
                    appId, channelName, uid, role, connectId);
        }
    }

    private void checkInterCorrection(String channelName) {
        GlobalHolder holder = GlobalHolder.getInstance();
        InterCorrectionManager correctionManager = holder.getInterCorrectionManager();
        if (correctionManager == null) {
            return;
        }

        // Builds a key bean from the channel name with the values 1 and 500, to look up and remove
        // one cached entry. A hit's mInfo is cast to a long remote uid and becomes the native AV
        // sync source.
        InterCorrectionBean compareBean = new InterCorrectionBean(channelName, 1, 500);
        InterCorrectionBean removeInterCacheBean = correctionManager.removeInterCacheBean(compareBean);
        if (removeInterCacheBean != null) {
            long remoteUid = (long) removeInterCacheBean.mInfo;
            RoomJni roomJni = RoomJni.getInstance();
            roomJni.UpdateAVSyncSource(channelName, remoteUid);
        }
    }

    /**
     * Returns 0 until joinChannel has set a start time. Otherwise it returns milliseconds since
     * then, cast to int. For example, a start at 1,000,000 and now at 1,002,500 gives 2500.
     */
    private int calcElapsedTime() {
        long joinChannelTimestamp = mRtcChannelInfoModel.getJoinChannelTimestamp();
        if (joinChannelTimestamp == 0) {
            return 0;
        }

        return (int) (System.currentTimeMillis() - joinChannelTimestamp);
    }

    /**
     * Shared filter for the global event handlers. It drops events for other channels and sends
     * the rest under mLock.
     */
    private void sendCallBack(int event, String channelName, Object... data) {
        synchronized (mLock) {
            if (checkChannelName(channelName)) {
                return;
            }

            mRtcChannelEventManager.sendCallBack(event, data);
        }
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        // Delegates straight to EnterConfApi with this channel's name, without checking the join
        // state.
        return EnterConfApi.getInstance().createDataStream(mRtcChannelInfoModel.getChannelName(), reliable, ordered);
    }

    public int sendStreamMessage(int streamId, byte[] data) {
        return EnterConfApi.getInstance().sendStreamMessage(mRtcChannelInfoModel.getChannelName(), streamId, data);
    }

    private void handleServerSignalDisconnected(String channelName) {
        synchronized (mLock) {
            if (checkChannelName(channelName)) {
                return;
            }

            // Event 8 carries no arguments. Only the channel name is checked.
            mRtcChannelEventManager.sendCallBack(8);
        }
    }

}
