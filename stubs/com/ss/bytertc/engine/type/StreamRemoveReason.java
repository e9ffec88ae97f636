// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: StreamRemoveReason, with only the members this project calls.
package com.ss.bytertc.engine.type;

public enum StreamRemoveReason {
    STREAM_REMOVE_REASON_UNPUBLISH,
    STREAM_REMOVE_REASON_PUBLISH_FAILED
}
