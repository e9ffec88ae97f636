// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: SubscribeFallbackOptions, with only the members this project calls.
package com.ss.bytertc.engine.type;

public enum SubscribeFallbackOptions {
    SUBSCRIBE_FALLBACK_OPTIONS_STREAM_LOW,
    SUBSCRIBE_FALLBACK_OPTIONS_AUDIO_ONLY
}
