// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: RemoteVideoStateChangeReason, with only the members this project calls.
package com.ss.bytertc.engine.type;

public enum RemoteVideoStateChangeReason {
    REMOTE_VIDEO_STATE_CHANGE_REASON_LOCAL_MUTED,
    REMOTE_VIDEO_STATE_CHANGE_REASON_LOCAL_UNMUTED,
    REMOTE_VIDEO_STATE_CHANGE_REASON_REMOTE_MUTED,
    REMOTE_VIDEO_STATE_CHANGE_REASON_REMOTE_UNMUTED,
    REMOTE_VIDEO_STATE_CHANGE_REASON_NETWORK_RECOVERY
}
