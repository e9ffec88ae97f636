// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: VideoCaptureConfig, with only the members this project calls.
package com.ss.bytertc.engine.video;

public class VideoCaptureConfig {
    public final int width;
    public final int height;
    public final int frameRate;

    public VideoCaptureConfig(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
