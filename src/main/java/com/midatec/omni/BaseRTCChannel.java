package com.midatec.omni;

import android.view.TextureView;

import com.midatec.omni.log.LogReport;

/**
 * An extra channel (room) of an RTC engine, made by the engine's createChannel.
 */
public abstract class BaseRTCChannel {
    private LogReport mLogReport;

    public BaseRTCChannel() {
    }

    /**
     * No engine here carries stream messages, so the base refuses them.
     */
    public int sendStreamMessage(long uid, byte[] data) {
        return -1;
    }

    protected void setLogReport(LogReport logReport) {
        mLogReport = logReport;
    }

    protected abstract void joinChannel(String token, long uid);

    protected abstract void leaveChannel();

    protected abstract void setEventListener(RTCChannel.IRTCChannelEventListener listener);

    protected abstract void setEventListenerEx(RTCChannel.IRTCChannelEventListenerEx listenerEx);

    protected abstract void setRemoteRenderMode(long uid, RTCEngine.RTCVideoRenderMode mode, String streamId);

    protected abstract String getChannelId();

    protected abstract void muteRemoteVideo(long uid, boolean mute, String streamId);

    protected abstract void muteRemoteAudio(long uid, String streamId, boolean mute);

    public abstract void muteAllRemoteVideo(boolean mute);

    public abstract void muteAllRemoteAudio(boolean mute);

    protected abstract void destroy();

    public abstract int setRole(RTCEngine.RTCRole role);

    protected abstract int muteLocalAudio(String streamId, boolean mute);

    protected abstract int muteLocalVideo(String streamId, boolean mute);

    public abstract int setupRemoteVideo(long uid, TextureView renderView, String streamId);

    public abstract int setDefaultMuteAllRemoteAudioStreams(boolean mute);

    public abstract int setDefaultMuteAllRemoteVideoStreams(boolean mute);

    public abstract int takeRemoteViewSnapshot(long uid, String streamId);
}
