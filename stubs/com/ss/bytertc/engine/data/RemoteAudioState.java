// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: RemoteAudioState, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum RemoteAudioState {
    REMOTE_AUDIO_STATE_STOPPED,
    REMOTE_AUDIO_STATE_STARTING
}
