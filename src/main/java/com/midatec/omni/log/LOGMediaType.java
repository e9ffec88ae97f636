/*
 * Pairs each media kind with an integer code: 1 for audio, 2 for video.
 */
package com.midatec.omni.log;

public enum LOGMediaType {
    LOG_MEDIA_AUDIO(1),
    LOG_MEDIA_VIDEO(2);

    public final int value;

    LOGMediaType(int value) {
        this.value = value;
    }
}
