/*
 * Forwards every call straight to the wrapped BaseRTCChannel with its arguments unchanged and
 * passes int results back as is; no other state lives here. The flow starts with an engine's
 * createChannel, runs through this wrapper for the join, mute and render calls, and ends at the
 * listener interfaces handed to the channel. The plain and Ex listeners report the same events;
 * the Ex one adds stream ids, user enable events and remote snapshots.
 */
package com.midatec.omni;

import android.graphics.Bitmap;

import com.midatec.omni.listener.RTCConnectionStateType;
import com.midatec.omni.listener.RtcConnectReason;
import com.midatec.omni.log.LogReport;

/**
 * A caller's handle on an extra channel made by createChannel: it joins and leaves the channel, sets its listeners and
 * log report, and publishes, subscribes and renders, which the channel itself keeps protected. Each listener event
 * carries the channel id; the listener methods do nothing unless overridden.
 */
public class RTCChannel {
    /**
     * Never null-checked, so the channel given to the constructor must not be null, or every call
     * throws NullPointerException.
     */
    private final BaseRTCChannel mChannel;

    public RTCChannel(BaseRTCChannel channel) {
        mChannel = channel;
    }

    /**
     * The uid is a long here, unlike the int uid of the subscribe events.
     */
    public void joinChannel(String token, long uid) {
        mChannel.joinChannel(token, uid);
    }

    public void leaveChannel() {
        mChannel.leaveChannel();
    }

    /**
     * The channel keeps the listener. Nothing here stops both the plain and the Ex listener from
     * being set; which of them receives events is up to the channel.
     */
    public void setEventListener(IRTCChannelEventListener listener) {
        mChannel.setEventListener(listener);
    }

    public void setEventListenerEx(IRTCChannelEventListenerEx listenerEx) {
        mChannel.setEventListenerEx(listenerEx);
    }

    /**
     * Stored in the channel's private field; this wrapper keeps no copy.
     */
    public void setLogReport(LogReport logReport) {
        mChannel.setLogReport(logReport);
    }

    /**
     * Returns the channel's code unchanged.
     */
    public int muteLocalAudio(String streamId, boolean mute) {
        return mChannel.muteLocalAudio(streamId, mute);
    }

    public int muteLocalVideo(String streamId, boolean mute) {
        return mChannel.muteLocalVideo(streamId, mute);
    }

    public void muteRemoteAudio(long uid, String streamId, boolean mute) {
        mChannel.muteRemoteAudio(uid, streamId, mute);
    }

    /**
     * Here the flag comes before the stream id, but in muteRemoteAudio it comes after. Swapping
     * them won't compile, since the types differ.
     */
    public void muteRemoteVideo(long uid, boolean mute, String streamId) {
        mChannel.muteRemoteVideo(uid, mute, streamId);
    }

    public void setRemoteRenderMode(long uid, RTCEngine.RTCVideoRenderMode mode, String streamId) {
        mChannel.setRemoteRenderMode(uid, mode, streamId);
    }

    /**
     * Every method has an empty default, so an implementation overrides only the events it needs.
     * The channel id in each event lets one listener serve several channels.
     */
    public interface IRTCChannelEventListener {
        default void localUserJoinedWithUid(String channelId, long uid) {
        }

        default void onLeaveChannel(String channelId) {
        }

        default void remoteUserJoinWithUid(String channelId, long uid) {
        }

        default void didOfflineOfUid(String channelId, long uid) {
        }

        /**
         * There are two didOfflineOfUid forms, one with a reason code; overriding one leaves the
         * other empty.
         */
        default void didOfflineOfUid(String channelId, long uid, int reason) {
        }

        default void didAudioMuted(String channelId, long uid, boolean muted) {
        }

        default void didVideoMuted(String channelId, long uid, boolean muted) {
        }

        default void didOccurError(String channelId, RTCEngine.RTCEngineErrorCode code) {
        }

        default void connectionChangedToState(String channelId, RTCConnectionStateType state, RtcConnectReason reason) {
        }

        default void onPublishAudioStateChanged(String channelId, int oldState, int newState) {
        }

        default void onPublishVideoStateChanged(String channelId, int oldState, int newState) {
        }

        /**
         * The uid is an int in both subscribe events but a long everywhere else.
         */
        default void onSubscribeAudioStateChanged(String channelId, int uid, int oldState, int newState) {
        }

        default void onSubscribeVideoStateChanged(String channelId, int uid, int oldState, int newState) {
        }

        default void onRemoteVideoStateChanged(String channelId, long uid, int state) {
        }

        /**
         * One buffering form lacks the channel id; override both to catch either one.
         */
        default void onVideoBufferingStateChanged(long uid, int state, long time) {
        }

        default void onVideoBufferingStateChanged(String channelId, long uid, int state, long time) {
        }

        default void onVideoSizeChanged(String channelId, long uid, int width, int height, int rotation) {
        }

        default void remotefirstAudioRecvWithUid(String channelId, long uid) {
        }

        default void remotefirstVideoRecvWithUid(String channelId, long uid) {
        }

        default void onNetworkQuality(String channelId, long uid, int txQuality, int rxQuality) {
        }

        /**
         * The stats objects are RTCEngine's plain field holders, which the engine listeners share.
         */
        default void reportRtcStats(String channelId, RTCEngine.ReportRtcStats stats) {
        }

        default void onRemoteAudioStats(String channelId, RTCEngine.RemoteAudioStats stats) {
        }

        default void onRemoteVideoStats(String channelId, RTCEngine.RemoteVideoStats stats) {
        }
    }

    /**
     * Carries the same events as the plain listener, most with a stream id added after the uid.
     * Overrides must match each signature exactly, since a method with other parameters is only an
     * unrelated overload that is never called.
     */
    public interface IRTCChannelEventListenerEx {
        default void localUserJoinedWithUid(String channelId, long uid) {
        }

        default void onLeaveChannel(String channelId) {
        }

        default void remoteUserJoinWithUid(String channelId, long uid) {
        }

        default void didOfflineOfUid(String channelId, long uid) {
        }

        default void didOfflineOfUid(String channelId, long uid, int reason) {
        }

        /**
         * The stream id sits before the mute flag in both mute events.
         */
        default void didAudioMuted(String channelId, long uid, String streamId, boolean muted) {
        }

        default void didVideoMuted(String channelId, long uid, String streamId, boolean muted) {
        }

        /**
         * The enable events exist only in this Ex interface.
         */
        default void onUserEnableAudio(String channelId, long uid, String streamId, boolean enabled) {
        }

        default void onUserEnableVideo(String channelId, long uid, String streamId, boolean enabled) {
        }

        default void onPublishAudioStateChanged(String channelId, String streamId, int oldState, int newState) {
        }

        default void onPublishVideoStateChanged(String channelId, String streamId, int oldState, int newState) {
        }

        /**
         * The subscribe events keep an int uid, as in the plain listener.
         */
        default void onSubscribeAudioStateChanged(String channelId, int uid, String streamId, int oldState, int newState) {
        }

        default void onSubscribeVideoStateChanged(String channelId, int uid, String streamId, int oldState, int newState) {
        }

        default void onRemoteVideoStateChanged(String channelId, long uid, String streamId, int state) {
        }

        default void onVideoBufferingStateChanged(long uid, int state, long time) {
        }

        default void onVideoBufferingStateChanged(String channelId, long uid, String streamId, int state, long time) {
        }

        default void onVideoSizeChanged(String channelId, long uid, String streamId, int width, int height, int rotation) {
        }

        default void remotefirstAudioRecvWithUid(String channelId, long uid, String streamId) {
        }

        default void remotefirstVideoRecvWithUid(String channelId, long uid, String streamId) {
        }

        default void onNetworkQuality(String channelId, long uid, int txQuality, int rxQuality) {
        }

        default void reportRtcStats(String channelId, RTCEngine.ReportRtcStats stats) {
        }

        default void onRemoteAudioStats(String channelId, RTCEngine.RemoteAudioStats stats) {
        }

        default void onRemoteVideoStats(String channelId, RTCEngine.RemoteVideoStats stats) {
        }

        /**
         * Only this interface delivers remote snapshot Bitmaps.
         */
        default void onTakeRemoteViewSnapshot(String channelId, long uid, String streamId, Bitmap bitmap) {
        }
    }
}
