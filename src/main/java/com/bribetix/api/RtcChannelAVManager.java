package com.bribetix.api;

import com.bribetix.library.GlobalHolder;
import com.bribetix.library.UserDeviceConfig;

/**
 * The audio and video settings of one channel. Local mutes go to the channel's publish state. The
 * settings for remote streams and the device and media id updates are for the native media engine,
 * which this program doesn't have: they are answered with 0 and not kept.
 */
public class RtcChannelAVManager {

    private final String mChannelName;

    public RtcChannelAVManager(String channelName) {
        mChannelName = channelName;
    }

    public void setTag(String tag) {
    }

    public int muteLocalAudioStream(RtcChannelInfoModel model, String uid, boolean mute) {
        GlobalHolder.getInstance().getAVStreamPublishHandler().updateAudioMuted(mChannelName, mute);
        return 0;
    }

    public int muteLocalVideoStream(RtcChannelInfoModel model, String uid, boolean mute) {
        GlobalHolder.getInstance().getAVStreamPublishHandler().updateVideoMuted(mChannelName, mute);
        return 0;
    }

    public int muteRemoteAudioStream(RtcChannelInfoModel model, long localUid, String uid, boolean mute) {
        return 0;
    }

    public int muteRemoteVideoStream(RtcChannelInfoModel model, long localUid, String uid, boolean mute) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(RtcChannelInfoModel model, boolean mute) {
        return 0;
    }

    public int muteAllRemoteVideoStreams(RtcChannelInfoModel model, boolean mute) {
        return 0;
    }

    public int setRemoteRenderMode(RtcChannelInfoModel model, long uid, String channelName, int mode, int mirror) {
        return 0;
    }

    public int setRemoteVideoStreamType(RtcChannelInfoModel model, long uid, String channelName, int streamType) {
        return 0;
    }

    public int adjustUserPlaybackSignalVolume(long uid, String channelName, int volume) {
        return 0;
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        return 0;
    }

    public int setDefaultMuteAllRemoteVideoStreams(boolean mute) {
        return 0;
    }

    public void handleCallBackForJoinedChannelSuccess(RtcChannelInfoModel model, String audioId, String videoId) {
    }

    public void handleCallBackForUserRoleChanged(int role) {
    }

    public void handleCallBackForVideoLocalMediaIdChanged(RtcChannelInfoModel model, String channelName, String mediaId) {
    }

    public void handleCallBackForDeviceUpdate(int deviceType, UserDeviceConfig deviceConfig) {
    }

    public void handleCallBackForAudioDeviceUpdate(int deviceType, UserDeviceConfig deviceConfig) {
    }

    public void leaveChannel() {
    }

    public void destroy() {
    }
}
