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
    USER_ROLE_CHANGED
}
