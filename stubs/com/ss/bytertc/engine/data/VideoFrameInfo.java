// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: VideoFrameInfo, with only the members this project calls.
package com.ss.bytertc.engine.data;

public class VideoFrameInfo {
    public final int width;
    public final int height;
    public VideoRotation rotation = VideoRotation.VIDEO_ROTATION_0;

    public VideoFrameInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
