/*
 * Holds the room of one extra channel and sends binary messages into it; everything else is
 * abstract and left to each engine. Its protected operations are reached from outside the package
 * through RTCChannel, which lives in the same package and so has access.
 */
package com.midatec.omni;

import android.view.TextureView;

import com.midatec.omni.log.LogReport;
import com.ss.bytertc.engine.RTCRoom;

/**
 * An extra channel (room) of an RTC engine, made by the engine's createChannel.
 */
public abstract class BaseRTCChannel {
    private LogReport mLogReport;
    /**
     * Null until code in this package calls setRTCRoom.
     */
    private RTCRoom mRTCRoom;

    public BaseRTCChannel() {
    }

    /**
     * Sends the data to the user uid of the channel's room. Returns -1 without a room, or when uid isn't in it.
     */
    public int sendStreamMessage(long uid, byte[] data) {
        // The uid is written in decimal as the room's user id, so 42 becomes "42"; the room's
        // result is returned as is.
        return mRTCRoom == null ? -1 : mRTCRoom.sendUserBinaryMessage(String.valueOf(uid), data);
    }

    /**
     * Package-private, so only code in com.midatec.omni attaches a room.
     */
    void setRTCRoom(RTCRoom rtcRoom) {
        mRTCRoom = rtcRoom;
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

    /**
     * The argument order differs from muteRemoteVideo: here the stream id comes before the mute
     * flag.
     */
    protected abstract void muteRemoteAudio(long uid, String streamId, boolean mute);

    public abstract void muteAllRemoteVideo(boolean mute);

    public abstract void muteAllRemoteAudio(boolean mute);

    protected abstract void destroy();

    public abstract int setRole(RTCEngine.RTCRole role);

    protected abstract int muteLocalAudio(String streamId, boolean mute);

    protected abstract int muteLocalVideo(String streamId, boolean mute);

    /**
     * Public, unlike most operations here, so callers can bind a TextureView without going through
     * the RTCChannel wrapper.
     */
    public abstract int setupRemoteVideo(long uid, TextureView renderView, String streamId);

    public abstract int setDefaultMuteAllRemoteAudioStreams(boolean mute);

    public abstract int setDefaultMuteAllRemoteVideoStreams(boolean mute);

    public abstract int takeRemoteViewSnapshot(long uid, String streamId);
}
