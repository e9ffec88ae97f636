/*
 * Holds one shared instance whose decoder reset takes the event bean and, since no external video
 * is decoded here, leaves everything as it was.
 */
package com.bribetix.api;

import com.bribetix.bean.CommonEventBean;

/**
 * Video decoded outside the SDK. This program decodes no external video, so a decoder reset has
 * nothing to restart.
 */
public class ExternalVideoModule {

    private static final ExternalVideoModule INSTANCE = new ExternalVideoModule();

    public static ExternalVideoModule getInstance() {
        return INSTANCE;
    }

    /**
     * mObjects: channel name, uid, whether to reset.
     */
    public void resetVideoDecoderStatus(CommonEventBean bean) {
    }
}
