// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: LocalAudioStreamError, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum LocalAudioStreamError {
    LOCAL_AUDIO_STREAM_ERROR_OK(0),
    LOCAL_AUDIO_STREAM_ERROR_FAILURE(1),
    LOCAL_AUDIO_STREAM_ERROR_DEVICE_NO_PERMISSION(2),
    LOCAL_AUDIO_STREAM_ERROR_DEVICE_BUSY(3);

    private final int value;

    LocalAudioStreamError(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
