// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: VideoCanvas, with only the members this project calls.
package com.ss.bytertc.engine;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

public class VideoCanvas {
    public View renderView;
    public int renderMode;

    public VideoCanvas() {
    }

    public VideoCanvas(TextureView view, int renderMode) {
        this.renderView = view;
        this.renderMode = renderMode;
    }

    public VideoCanvas(SurfaceView view, int renderMode) {
        this.renderView = view;
        this.renderMode = renderMode;
    }
}
