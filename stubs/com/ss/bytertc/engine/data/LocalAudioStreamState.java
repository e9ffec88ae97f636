// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: LocalAudioStreamState, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum LocalAudioStreamState {
    LOCAL_AUDIO_STREAM_STATE_STOPPED(0),
    LOCAL_AUDIO_STREAM_STATE_RECORDING(1);

    private final int value;

    LocalAudioStreamState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
