/*
 * Creates one random upload media id per instance that never changes; GlobalHolder holds one
 * instance, so all channels share the id.
 */
package com.bribetix.library;

import java.util.UUID;

public class GlobalAudioConfig {

    /** The media id under which the local audio is sent. */
    private final String mUploadMediaId = UUID.randomUUID().toString();

    public String getUploadMediaId() {
        return mUploadMediaId;
    }
}
