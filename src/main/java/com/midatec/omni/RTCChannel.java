package com.midatec.omni;

import android.graphics.Bitmap;

import com.midatec.omni.listener.RTCConnectionStateType;
import com.midatec.omni.listener.RtcConnectReason;

/**
 * The listeners of an extra channel made by createChannel. Each event carries the channel id; the methods do nothing
 * unless overridden.
 */
public class RTCChannel {

    public interface IRTCChannelEventListener {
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

        default void onSubscribeAudioStateChanged(String channelId, int uid, int oldState, int newState) {
        }

        default void onSubscribeVideoStateChanged(String channelId, int uid, int oldState, int newState) {
        }

        default void onRemoteVideoStateChanged(String channelId, long uid, int state) {
        }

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

        default void reportRtcStats(String channelId, RTCEngine.ReportRtcStats stats) {
        }

        default void onRemoteAudioStats(String channelId, RTCEngine.RemoteAudioStats stats) {
        }

        default void onRemoteVideoStats(String channelId, RTCEngine.RemoteVideoStats stats) {
        }
    }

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

        default void didAudioMuted(String channelId, long uid, String streamId, boolean muted) {
        }

        default void didVideoMuted(String channelId, long uid, String streamId, boolean muted) {
        }

        default void onUserEnableAudio(String channelId, long uid, String streamId, boolean enabled) {
        }

        default void onUserEnableVideo(String channelId, long uid, String streamId, boolean enabled) {
        }

        default void onPublishAudioStateChanged(String channelId, String streamId, int oldState, int newState) {
        }

        default void onPublishVideoStateChanged(String channelId, String streamId, int oldState, int newState) {
        }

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

        default void onTakeRemoteViewSnapshot(String channelId, long uid, String streamId, Bitmap bitmap) {
        }
    }
}
