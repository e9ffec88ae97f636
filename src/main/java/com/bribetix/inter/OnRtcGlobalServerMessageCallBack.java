/*
 * Each registered implementation receives every message, including those naming other channels, so
 * a receiver that cares about its own channel must compare the name where one is passed. Messages
 * arrive on whatever thread raised them. GlobalHolder.sendSyncGlobalServerMessage drives eight of
 * these methods from the matching RtcGlobalServerMessage, unboxing its Object arguments in the
 * listed order. Several events carry no channel name, such as the connect id, the policy, local
 * stats, the volume indication and device updates, so a receiver cannot filter those by name.
 */
package com.bribetix.inter;

import android.graphics.Bitmap;

import com.bribetix.expansion.bean.AudioVolumeInfo;
import com.bribetix.expansion.bean.LocalAudioStats;
import com.bribetix.expansion.bean.LocalVideoStats;
import com.bribetix.expansion.bean.RemoteAudioStats;
import com.bribetix.expansion.bean.RemoteVideoStats;
import com.bribetix.expansion.bean.RtcStats;
import com.bribetix.library.UserDeviceConfig;

/**
 * Server and native events that GlobalHolder hands to every channel.
 */
public interface OnRtcGlobalServerMessageCallBack {

    void onGlobalChannelOnError(int errorCode);

    /**
     * Fed by CHANNEL_REFRESH_TOKEN; calculatedToken is in seconds, and the arguments fit
     * RtcTokenHandler.receiveTokenAuthResult, where authResult 0 means accepted.
     */
    void onGlobalChannelRefreshToken(String channelName, String token, int authResult, int calculatedToken, int channelId);

    /**
     * Fed by USER_ROLE_CHANGED with a long uid; role 1 is broadcaster and role 2 audience, as
     * RtcChannelInfoModel lists them.
     */
    void onGlobalUserRoleChanged(String channelName, long uid, int role);

    /**
     * Fed by NETWORK_CONNECT_STATE_CHANGED; the state uses RtcChannelInfoModel's connection codes,
     * from 1 disconnected to 5 failed.
     */
    void onGlobalConnectionStateChanged(String channelName, int state, int errorType);

    void onGlobalConnectServerResult(String channelName, int reason, String host);

    /**
     * Fed by USER_JOINED; isVideoEnabled arrives as an int, not a boolean.
     */
    void onGlobalUserJoined(String channelName, long uid, int isVideoEnabled);

    /**
     * Fed by USER_OFFLINE with the channel, a long uid and an int reason.
     */
    void onGlobalUserOffline(String channelName, long uid, int reason);

    void onGlobalRtcStats(RtcStats stats);

    /**
     * Fed by CONNECT_ID_REPORT, which GlobalChannelConfig raises only when the first of the joined
     * channels opens the connection.
     */
    void onGlobalConnectIdReport(String connectId);

    void onGlobalFirstRemoteAudioFrame(String channelName, long uid, String deviceId, int elapsed);

    void onGlobalFirstRemoteAudioDecoded(String channelName, long uid, String deviceId, int elapsed);

    void onGlobalRemoteAudioStateChanged(String channelName, long uid, String deviceId, int state, int reason, int elapsed);

    void onGlobalAudioBufferingStateChanged(String channelName, long uid, String deviceId, int state, long elapsed);

    void onGlobalVideoUploadMediaIdChanged(String channelName, String mediaId);

    void onGlobalFirstRemoteVideoFrame(String channelName, long uid, String deviceId, int width, int height, int elapsed);

    void onGlobalRemoteVideoStateChanged(String channelName, long uid, String deviceId, int state, int reason, int elapsed);

    void onGlobalVideoSubscribeStateChanged(String channelName, long uid, String mediaId, int oldState, int newState, int elapseSinceLastState);

    void onGlobalVideoPublishStateChanged(String channelName, String source, int oldState, int newState, int elapseSinceLastState);

    void onGlobalVideoBufferingStateChanged(String channelName, long uid, String mediaId, boolean isNormal, int reason, long duration);

    void onGlobalRemoteAudioStats(String channelName, long uid, RemoteAudioStats stats);

    void onGlobalRemoteVideoStats(String channelName, long uid, RemoteVideoStats stats);

    void onGlobalChannelMediaRelayStateChanged(String channelName, int error, int state);

    void onGlobalChannelMediaRelayEvent(String channelName, int event);

    void onGlobalRemoteStreamSubscribeAdvice(String channelName, long uid, String mediaId, int mediaType, int streamErrorType);

    void onGlobalRemoteTakeSnapshot(String channelName, long uid, String filePath, Bitmap bitmap);

    void onGlobalLocalVideoStats(LocalVideoStats stats);

    void onGlobalLocalAudioStats(LocalAudioStats stats);

    void onGlobalChannelSessionId(String channelName, String sessionId);

    void onGlobalRecvAudioMsg(String channelName, long uid, int type, byte[] body);

    /**
     * The four send methods here begin with a capital O, unlike the rest, and implementations must
     * match that spelling to override them.
     */
    void OnGlobalStartSendVideo(String channelName, String mediaId, boolean isMainStream, boolean isPushVideoStream);

    void OnGlobalStopSendVideo(String channelName, String videoMediaId, int reason);

    void OnGlobalStartSendAudio(String channelName, String mediaId);

    void OnGlobalStopSendAudio(String channelName, String audioMediaId);

    void onGlobalNetworkQualityEvent(String channelName, long uid, int txQuality, int rxQuality);

    /**
     * Fed by USER_DEVICE_UPDATE with a user's video device; the config carries the uid, the device
     * id and whether the device is in use, which is how RtcChannelAVManager reads it.
     */
    void onGlobalUserDeviceUpdate(int deviceType, UserDeviceConfig deviceConfig);

    void onGlobalUserEnableVideo(String channelName, long uid, String deviceId, int deviceType, boolean enableVideo);

    void onGlobalReportPolicy(String policy);

    void onGlobalAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume);

    void onGlobalFirstVideoSent(String channelName, int elapsed);

    void onGlobalFirstRemoteVideoDecoded(String channelName, long uid, String deviceId, int width, int height, int elapsed);

    void onGlobalRejoin(String channelName, int reason);

    /**
     * Fed by AUDIO_DEVICE_LIST_UPDATED with a single user's audio device, in the same config form.
     */
    void onGlobalAudioDeviceListUpdated(UserDeviceConfig addConfig);
}
