// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: MediaStreamType, with only the members this project calls.
package com.ss.bytertc.engine.type;

public enum MediaStreamType {
    RTC_MEDIA_STREAM_TYPE_AUDIO,
    RTC_MEDIA_STREAM_TYPE_VIDEO,
    RTC_MEDIA_STREAM_TYPE_BOTH
}
