// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: a room's event handler, with only
// the callbacks this project overrides, each empty until overridden.
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.RTCStream;
import com.ss.bytertc.engine.SubscribeConfig;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.data.AVSyncState;
import com.ss.bytertc.engine.type.LocalStreamStats;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.NetworkQualityStats;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.RemoteStreamStats;
import com.ss.bytertc.engine.type.StreamRemoveReason;
import java.nio.ByteBuffer;

public abstract class IRTCRoomEventHandler {
    public void onLeaveRoom(RTCRoomStats stats) {
    }

    public void onStreamSubscribed(int stateCode, String userId, SubscribeConfig config) {
    }

    public void onStreamPublishSuccess(String userId, boolean isScreen) {
    }

    public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {
    }

    public void onStreamStateChanged(String roomId, String uid, int state, String extraInfo) {
    }

    public void onUserJoined(UserInfo userInfo, int elapsed) {
    }

    public void onUserLeave(String uid, int reason) {
    }

    public void onUserPublishStream(String uid, MediaStreamType type) {
    }

    public void onUserUnpublishStream(String uid, MediaStreamType type, StreamRemoveReason reason) {
    }

    public void onUserPublishScreen(String uid, MediaStreamType type) {
    }

    public void onUserUnpublishScreen(String uid, MediaStreamType type, StreamRemoveReason reason) {
    }

    public void onStreamAdd(RTCStream stream) {
    }

    public void onStreamRemove(RTCStream stream, StreamRemoveReason reason) {
    }

    public void onRoomMessageReceived(String uid, String message) {
    }

    public void onUserMessageReceived(String uid, String message) {
    }

    public void onRoomBinaryMessageReceived(String uid, ByteBuffer message) {
    }

    public void onUserBinaryMessageReceived(String uid, ByteBuffer message) {
    }

    public void onRoomMessageSendResult(long msgId, int error) {
    }

    public void onUserMessageSendResult(long msgId, int error) {
    }

    public void onLocalStreamStats(LocalStreamStats stats) {
    }

    public void onRemoteStreamStats(RemoteStreamStats stats) {
    }

    public void onRoomError(int err) {
    }

    public void onRoomWarning(int warn) {
    }

    public void onTokenWillExpire() {
    }

    public void onRoomStats(RTCRoomStats stats) {
    }

    public void onNetworkQuality(NetworkQualityStats localQuality, NetworkQualityStats[] remoteQualities) {
    }

    public void onAVSyncStateChange(AVSyncState state) {
    }

    public void onAudioStreamBanned(String uid, boolean banned) {
    }

    public void onVideoStreamBanned(String uid, boolean banned) {
    }
}
