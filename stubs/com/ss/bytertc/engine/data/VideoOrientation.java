// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: VideoOrientation, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum VideoOrientation {
    Portrait
}
