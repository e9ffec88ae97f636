// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: RemoteVideoState, with only the members this project calls.
package com.ss.bytertc.engine.type;

public enum RemoteVideoState {
    REMOTE_VIDEO_STATE_STOPPED,
    REMOTE_VIDEO_STATE_STARTING,
    REMOTE_VIDEO_STATE_DECODING,
    REMOTE_VIDEO_STATE_FROZEN,
    REMOTE_VIDEO_STATE_FAILED
}
