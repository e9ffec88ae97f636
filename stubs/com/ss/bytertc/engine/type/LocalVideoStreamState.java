// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: LocalVideoStreamState, with only the members this project calls.
package com.ss.bytertc.engine.type;

public enum LocalVideoStreamState {
    LOCAL_VIDEO_STREAM_STATE_STOPPED(0),
    LOCAL_VIDEO_STREAM_STATE_RECORDING(1);

    private final int value;

    LocalVideoStreamState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
