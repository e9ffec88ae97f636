// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: RemoteAudioStateChangeReason, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum RemoteAudioStateChangeReason {
    REMOTE_AUDIO_STATE_CHANGE_REASON_LOCAL_MUTED,
    REMOTE_AUDIO_STATE_CHANGE_REASON_LOCAL_UNMUTED,
    REMOTE_AUDIO_STATE_CHANGE_REASON_REMOTE_MUTED,
    REMOTE_AUDIO_STATE_CHANGE_REASON_REMOTE_UNMUTED
}
