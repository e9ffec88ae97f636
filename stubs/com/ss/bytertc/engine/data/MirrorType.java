// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: MirrorType, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum MirrorType {
    MIRROR_TYPE_NONE,
    MIRROR_TYPE_RENDER
}
