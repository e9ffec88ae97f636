// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: VideoSourceType, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum VideoSourceType {
    VIDEO_SOURCE_TYPE_EXTERNAL,
    VIDEO_SOURCE_TYPE_INTERNAL
}
