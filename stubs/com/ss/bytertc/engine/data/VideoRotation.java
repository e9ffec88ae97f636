// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: VideoRotation, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum VideoRotation {
    VIDEO_ROTATION_0(0),
    VIDEO_ROTATION_90(90),
    VIDEO_ROTATION_180(180),
    VIDEO_ROTATION_270(270);

    private final int value;

    VideoRotation(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
