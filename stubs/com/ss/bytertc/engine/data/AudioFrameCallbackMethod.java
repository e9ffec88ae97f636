// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: AudioFrameCallbackMethod, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum AudioFrameCallbackMethod {
    AUDIO_FRAME_CALLBACK_RECORD,
    AUDIO_FRAME_CALLBACK_PLAYBACK,
    AUDIO_FRAME_CALLBACK_REMOTE_USER
}
