// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: StreamIndex, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum StreamIndex {
    STREAM_INDEX_MAIN,
    STREAM_INDEX_SCREEN
}
