// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: VideoEncoderConfig, with only the members this project calls.
package com.ss.bytertc.engine;

public class VideoEncoderConfig {
    public int width;
    public int height;
    public int frameRate;
    public int maxBitrate;
    public int minBitrate;

    public VideoEncoderConfig() {
    }

    public VideoEncoderConfig(int width, int height, int frameRate, int maxBitrate, int minBitrate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.maxBitrate = maxBitrate;
        this.minBitrate = minBitrate;
    }
}
