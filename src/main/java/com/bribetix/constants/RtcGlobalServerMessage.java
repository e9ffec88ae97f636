package com.bribetix.constants;

/**
 * Messages that GlobalHolder hands to every channel, with their arguments.
 */
public enum RtcGlobalServerMessage {
    /** channelName, state, errorType */
    NETWORK_CONNECT_STATE_CHANGED,
    /** connectId */
    CONNECT_ID_REPORT,
    /** channelName, uid, role */
    USER_ROLE_CHANGED,
    /** channelName, token, authResult, calculatedToken (seconds), channelId */
    CHANNEL_REFRESH_TOKEN,
    /** channelName, uid, isVideoEnabled */
    USER_JOINED,
    /** channelName, uid, reason */
    USER_OFFLINE,
    /** deviceType, deviceConfig: a user's video device */
    USER_DEVICE_UPDATE,
    /** addConfig: a user's audio device */
    AUDIO_DEVICE_LIST_UPDATED
}
