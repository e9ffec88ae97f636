package com.bribetix.api;

import com.bribetix.library.GlobalHolder;
import com.bribetix.library.UserDeviceConfig;
import com.bribetix.utils.OmniLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The audio and video settings of one channel. Local mutes go to the channel's publish state; the
 * settings for remote users are kept per user until the channel leaves, the default mutes until
 * destroy.
 */
public class RtcChannelAVManager {

    private final String mChannelName;
    private String TAG = "RtcChannelAVManager";
    private final Map<String, Boolean> mRemoteAudioMuted = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mRemoteVideoMuted = new ConcurrentHashMap<>();
    private final Map<Long, int[]> mRemoteRenderModes = new ConcurrentHashMap<>();
    private final Map<Long, Integer> mRemoteVideoStreamTypes = new ConcurrentHashMap<>();
    private final Map<Long, Integer> mPlaybackVolumes = new ConcurrentHashMap<>();
    private boolean mAllRemoteAudioMuted;
    private boolean mAllRemoteVideoMuted;
    private boolean mDefaultMuteAllRemoteAudio;
    private boolean mDefaultMuteAllRemoteVideo;
    private String mAudioUploadMediaId;
    private String mVideoUploadMediaId;
    private int mRole = 2;

    public RtcChannelAVManager(String channelName) {
        mChannelName = channelName;
    }

    public void setTag(String tag) {
        TAG = tag;
    }

    public int muteLocalAudioStream(RtcChannelInfoModel model, String uid, boolean mute) {
        GlobalHolder.getInstance().getAVStreamPublishHandler().updateAudioMuted(model.getChannelName(), mute);
        return 0;
    }

    public int muteLocalVideoStream(RtcChannelInfoModel model, String uid, boolean mute) {
        GlobalHolder.getInstance().getAVStreamPublishHandler().updateVideoMuted(model.getChannelName(), mute);
        return 0;
    }

    public int muteRemoteAudioStream(RtcChannelInfoModel model, long localUid, String uid, boolean mute) {
        mRemoteAudioMuted.put(uid, mute);
        return 0;
    }

    public int muteRemoteVideoStream(RtcChannelInfoModel model, long localUid, String uid, boolean mute) {
        mRemoteVideoMuted.put(uid, mute);
        return 0;
    }

    /** Overrides every earlier per-user audio mute. */
    public int muteAllRemoteAudioStreams(RtcChannelInfoModel model, boolean mute) {
        mRemoteAudioMuted.clear();
        mAllRemoteAudioMuted = mute;
        return 0;
    }

    /** Overrides every earlier per-user video mute. */
    public int muteAllRemoteVideoStreams(RtcChannelInfoModel model, boolean mute) {
        mRemoteVideoMuted.clear();
        mAllRemoteVideoMuted = mute;
        return 0;
    }

    public int setRemoteRenderMode(RtcChannelInfoModel model, long uid, String channelName, int mode, int mirror) {
        mRemoteRenderModes.put(uid, new int[]{mode, mirror});
        return 0;
    }

    public int setRemoteVideoStreamType(RtcChannelInfoModel model, long uid, String channelName, int streamType) {
        mRemoteVideoStreamTypes.put(uid, streamType);
        return 0;
    }

    public int adjustUserPlaybackSignalVolume(long uid, String channelName, int volume) {
        mPlaybackVolumes.put(uid, volume);
        return 0;
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        mDefaultMuteAllRemoteAudio = mute;
        return 0;
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        mDefaultMuteAllRemoteVideo = mute;
        return 0;
    }

    /**
     * A joined channel receives the remote streams that it subscribes to automatically and that
     * are not muted by default.
     */
    public void handleCallBackForJoinedChannelSuccess(RtcChannelInfoModel model, String audioId, String videoId) {
        mAudioUploadMediaId = audioId;
        mVideoUploadMediaId = videoId;
        mRole = model.getRole();
        mAllRemoteAudioMuted = mDefaultMuteAllRemoteAudio || !model.isAutoSubscribeAudio();
        mAllRemoteVideoMuted = mDefaultMuteAllRemoteVideo || !model.isAutoSubscribeVideo();
    }

    public void handleCallBackForUserRoleChanged(int role) {
        mRole = role;
    }

    public void handleCallBackForVideoLocalMediaIdChanged(RtcChannelInfoModel model, String channelName, String mediaId) {
        if (model.getChannelName().equals(channelName)) {
            mVideoUploadMediaId = mediaId;
        }
    }

    /**
     * A remote user's new device starts muted when all remote streams of its kind are muted.
     */
    public void handleCallBackForDeviceUpdate(int deviceType, UserDeviceConfig deviceConfig) {
        if (mAllRemoteVideoMuted) {
            mRemoteVideoMuted.put(String.valueOf(deviceConfig.getUid()), true);
        }
    }

    public void handleCallBackForAudioDeviceUpdate(int deviceType, UserDeviceConfig deviceConfig) {
        if (mAllRemoteAudioMuted) {
            mRemoteAudioMuted.put(String.valueOf(deviceConfig.getUid()), true);
        }
    }

    public void leaveChannel() {
        mRemoteAudioMuted.clear();
        mRemoteVideoMuted.clear();
        mRemoteRenderModes.clear();
        mRemoteVideoStreamTypes.clear();
        mPlaybackVolumes.clear();
        mAllRemoteAudioMuted = false;
        mAllRemoteVideoMuted = false;
        mAudioUploadMediaId = null;
        mVideoUploadMediaId = null;
        OmniLog.i3(TAG + " AV settings of " + mChannelName + " cleared", 5);
    }

    public void destroy() {
        leaveChannel();
        mDefaultMuteAllRemoteAudio = false;
        mDefaultMuteAllRemoteVideo = false;
    }
}
