/*
 * Each instance draws one random UUID string when it is built, and every later getter call returns
 * that same value.
 */
package com.bribetix.library;

import java.util.UUID;

public class GlobalVideoConfig {

    /** The media id under which the local video is sent. */
    private final String mVideoUploadMediaId = UUID.randomUUID().toString();

    public String getVideoUploadMediaId() {
        return mVideoUploadMediaId;
    }
}
