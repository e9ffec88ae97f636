// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: AudioSourceType, with only the members this project calls.
package com.ss.bytertc.engine.data;

public enum AudioSourceType {
    AUDIO_SOURCE_TYPE_EXTERNAL,
    AUDIO_SOURCE_TYPE_INTERNAL
}
