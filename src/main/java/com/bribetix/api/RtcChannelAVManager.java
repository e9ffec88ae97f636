/*
 * Keeps one channel's local and remote audio and video settings in Java and pushes the resulting
 * decisions to RoomJni. Mute and role changes recompute through sendLocalStream whether local
 * audio and video are sent, and that call does nothing until the join callback has stored the
 * media ids. Device callbacks create remote users lazily through remoteUser, which seeds their
 * mutes from the default and auto-subscribe settings. Each change to a user or to a mute-all
 * re-runs subscribeAudio or subscribeVideo. leaveChannel forgets the users, so per-user settings
 * must be made again once their devices appear after the next join.
 */
package com.bribetix.api;

import com.bribetix.jni.RoomJni;
import com.bribetix.library.GlobalHolder;
import com.bribetix.library.UserDeviceConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The audio and video settings of one channel, applied by the native media side. Local mutes also go
 * to the channel's publish state; once joined, the local audio and video are sent under the join's
 * media ids while the role is broadcaster (1) and they are not muted. Each remote user's devices are
 * subscribed when they appear unless a mute of that user, a mute of all, or the default mute (or the
 * join's auto-subscribe off) for users who appear later says not to. Settings of remote users answer
 * -3 while the channel is not joined and -5 for a user whose devices never appeared.
 */
public class RtcChannelAVManager {

    private final String mChannelName;
    /** The remote users whose devices appeared since the join, by uid. */
    private final Map<String, RemoteUser> mRemoteUsers = new HashMap<>();
    /**
     * True from the join callback until leaveChannel; it gates sendLocalStream and the choice
     * between -3 and -5.
     */
    private boolean mJoined;
    /**
     * Starts as audience (2), so a join that never sets a role would send nothing.
     */
    private int mRole = 2;
    /**
     * Both ids come from the join callback; the video id may later be replaced by the media id
     * callback for this channel.
     */
    private String mAudioMediaId;
    private String mVideoMediaId;
    private boolean mLocalAudioMuted;
    private boolean mLocalVideoMuted;
    /**
     * A mute-all overrides each user's own mute without changing it, so lifting it brings back
     * every user's setting.
     */
    private boolean mAllRemoteAudioMuted;
    private boolean mAllRemoteVideoMuted;
    /**
     * Default mutes only seed users created afterwards; users already known keep their state.
     */
    private boolean mDefaultAudioMuted;
    private boolean mDefaultVideoMuted;
    /**
     * Copied from the model at the join; false makes each user created after that start muted for
     * that medium.
     */
    private boolean mAutoSubscribeAudio = true;
    private boolean mAutoSubscribeVideo = true;

    /** A remote user's devices and what was set for it. */
    private static class RemoteUser {
        final long mUid;
        /**
         * Null while the device is absent, which keeps the user unsubscribed whatever the mutes
         * say.
         */
        String mAudioDeviceId;
        String mVideoDeviceId;
        boolean mAudioMuted;
        boolean mVideoMuted;
        /**
         * Render mode, mirror and stream type are kept so the device callbacks can re-apply them
         * when the video device appears again.
         */
        int mRenderMode;
        int mMirror;
        int mStreamType;
        /**
         * Playback volume that is re-sent on each audio device update; 100 until it is changed.
         */
        int mVolume = 100;

        RemoteUser(long uid, boolean audioMuted, boolean videoMuted) {
            mUid = uid;
            mAudioMuted = audioMuted;
            mVideoMuted = videoMuted;
        }
    }

    public RtcChannelAVManager(String channelName) {
        mChannelName = channelName;
    }

    public void setTag(String tag) {
    }

    public int muteLocalAudioStream(RtcChannelInfoModel model, String uid, boolean mute) {
        // The publish handler learns the mute whether or not the channel has joined, and ignores
        // it if the channel has no publish bean.
        GlobalHolder.getInstance().getAVStreamPublishHandler().updateAudioMuted(mChannelName, mute);
        mLocalAudioMuted = mute;
        sendLocalStream();
        return 0;
    }

    public int muteLocalVideoStream(RtcChannelInfoModel model, String uid, boolean mute) {
        GlobalHolder.getInstance().getAVStreamPublishHandler().updateVideoMuted(mChannelName, mute);
        mLocalVideoMuted = mute;
        sendLocalStream();
        return 0;
    }

    public int muteRemoteAudioStream(RtcChannelInfoModel model, long localUid, String uid, boolean mute) {
        // The map is keyed by the uid as a string; a uid with no entry answers -5 once joined and
        // -3 otherwise.
        RemoteUser user = mRemoteUsers.get(uid);
        if (user == null) {
            return mJoined ? -5 : -3;
        }
        user.mAudioMuted = mute;
        // The subscription is re-evaluated at once, so unmuting a user whose device is present
        // subscribes it again.
        subscribeAudio(user);
        return 0;
    }

    public int muteRemoteVideoStream(RtcChannelInfoModel model, long localUid, String uid, boolean mute) {
        RemoteUser user = mRemoteUsers.get(uid);
        if (user == null) {
            return mJoined ? -5 : -3;
        }
        user.mVideoMuted = mute;
        subscribeVideo(user);
        return 0;
    }

    public int muteAllRemoteAudioStreams(RtcChannelInfoModel model, boolean mute) {
        // Unlike the per-user calls, this one checks the join first, so before joining the flag is
        // not stored at all.
        if (!mJoined) {
            return -3;
        }
        mAllRemoteAudioMuted = mute;
        // Every known user is re-sent, and those without a device go with subscribe false.
        for (RemoteUser user : mRemoteUsers.values()) {
            subscribeAudio(user);
        }
        return 0;
    }

    public int muteAllRemoteVideoStreams(RtcChannelInfoModel model, boolean mute) {
        if (!mJoined) {
            return -3;
        }
        mAllRemoteVideoMuted = mute;
        for (RemoteUser user : mRemoteUsers.values()) {
            subscribeVideo(user);
        }
        return 0;
    }

    public int setRemoteRenderMode(RtcChannelInfoModel model, long uid, String channelName, int mode, int mirror) {
        // The long uid is turned into the string key that the map uses.
        RemoteUser user = mRemoteUsers.get(String.valueOf(uid));
        if (user == null) {
            return mJoined ? -5 : -3;
        }
        user.mRenderMode = mode;
        user.mMirror = mirror;
        // The stored values are applied now and again by the video device callback whenever the
        // device changes.
        RoomJni.getInstance().RoomSetRemoteRenderMode(mChannelName, uid, mode, mirror);
        return 0;
    }

    public int setRemoteVideoStreamType(RtcChannelInfoModel model, long uid, String channelName, int streamType) {
        RemoteUser user = mRemoteUsers.get(String.valueOf(uid));
        if (user == null) {
            return mJoined ? -5 : -3;
        }
        user.mStreamType = streamType;
        // The stream type travels with the video subscribe call, so changing it re-sends the
        // subscription.
        subscribeVideo(user);
        return 0;
    }

    public int adjustUserPlaybackSignalVolume(long uid, String channelName, int volume) {
        RemoteUser user = mRemoteUsers.get(String.valueOf(uid));
        if (user == null) {
            return mJoined ? -5 : -3;
        }
        user.mVolume = volume;
        RoomJni.getInstance().RoomAdjustUserPlaybackVolume(mChannelName, uid, volume);
        return 0;
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        // Only users created later are affected; nothing goes to RoomJni and current users keep
        // their mutes.
        mDefaultAudioMuted = mute;
        return 0;
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        mDefaultVideoMuted = mute;
        return 0;
    }

    public void handleCallBackForJoinedChannelSuccess(RtcChannelInfoModel model, String audioId, String videoId) {
        // Role, media ids and auto-subscribe flags are stored before the send, so local mutes set
        // before the join take effect now.
        mJoined = true;
        mRole = model.getRole();
        mAudioMediaId = audioId;
        mVideoMediaId = videoId;
        mAutoSubscribeAudio = model.isAutoSubscribeAudio();
        mAutoSubscribeVideo = model.isAutoSubscribeVideo();
        sendLocalStream();
    }

    public void handleCallBackForUserRoleChanged(int role) {
        mRole = role;
        // A move to audience (2) sends both streams off; a move back to broadcaster (1) resumes
        // the ones not muted.
        sendLocalStream();
    }

    public void handleCallBackForVideoLocalMediaIdChanged(RtcChannelInfoModel model, String channelName, String mediaId) {
        // Events carrying another channel's name are ignored.
        if (mChannelName.equals(channelName)) {
            mVideoMediaId = mediaId;
            sendLocalStream();
        }
    }

    /** A remote user's video device appeared, or went with isUse false; the user's settings apply to it. */
    public void handleCallBackForDeviceUpdate(int deviceType, UserDeviceConfig deviceConfig) {
        // The first device seen for a uid creates the user, with mutes taken from the defaults.
        RemoteUser user = remoteUser(deviceConfig.getUid());
        // isUse false clears the device id, which makes subscribeVideo send subscribe false.
        user.mVideoDeviceId = deviceConfig.isUse() ? deviceConfig.getDeviceId() : null;
        subscribeVideo(user);
        // A newly created user sends render mode 0 and mirror 0 here.
        RoomJni.getInstance().RoomSetRemoteRenderMode(mChannelName, user.mUid, user.mRenderMode, user.mMirror);
    }

    /** A remote user's audio device appeared, or went with isUse false; the user's volume applies to it. */
    public void handleCallBackForAudioDeviceUpdate(int deviceType, UserDeviceConfig deviceConfig) {
        RemoteUser user = remoteUser(deviceConfig.getUid());
        user.mAudioDeviceId = deviceConfig.isUse() ? deviceConfig.getDeviceId() : null;
        subscribeAudio(user);
        // A newly created user sends the volume 100 here.
        RoomJni.getInstance().RoomAdjustUserPlaybackVolume(mChannelName, user.mUid, user.mVolume);
    }

    /** The native side drops what it was told when the channel exits; the mutes stay for the next join. */
    public void leaveChannel() {
        mJoined = false;
        // Users and their per-user settings are dropped; the role and media ids are kept but stay
        // unused until the next join callback replaces them.
        mRemoteUsers.clear();
    }

    public void destroy() {
    }

    private RemoteUser remoteUser(long uid) {
        // A new user starts muted when the default mute is on or auto-subscribe is off; for
        // example, with autoSubscribeVideo false the video starts muted, while audio follows its
        // own pair.
        return mRemoteUsers.computeIfAbsent(String.valueOf(uid), key -> new RemoteUser(uid,
                mDefaultAudioMuted || !mAutoSubscribeAudio, mDefaultVideoMuted || !mAutoSubscribeVideo));
    }

    private void subscribeAudio(RemoteUser user) {
        // Subscribing needs all three conditions: a present device, no user mute and no mute-all.
        // The call is made either way, so RoomJni is also told to drop a subscription.
        boolean subscribe = user.mAudioDeviceId != null && !user.mAudioMuted && !mAllRemoteAudioMuted;
        RoomJni.getInstance().RoomSubscribeAudio(mChannelName, user.mUid, user.mAudioDeviceId, subscribe);
    }

    private void subscribeVideo(RemoteUser user) {
        boolean subscribe = user.mVideoDeviceId != null && !user.mVideoMuted && !mAllRemoteVideoMuted;
        RoomJni.getInstance().RoomSubscribeVideo(mChannelName, user.mUid, user.mVideoDeviceId, subscribe, user.mStreamType);
    }

    private void sendLocalStream() {
        // Nothing is sent before the join; after it each stream is sent only as broadcaster (1)
        // and unmuted, so an audience member sends false for both.
        if (mJoined) {
            RoomJni.getInstance().RoomSendLocalStream(mChannelName, mAudioMediaId, mRole == 1 && !mLocalAudioMuted,
                    mVideoMediaId, mRole == 1 && !mLocalVideoMuted);
        }
    }
}
