package com.bribetix.api;

import com.bribetix.bean.CommonEventBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Video decoded outside the SDK. A decoder starts anew for a user once it is reset.
 */
public class ExternalVideoModule {

    private static final ExternalVideoModule INSTANCE = new ExternalVideoModule();

    /** Per "channel:uid", whether its decoder must start anew. */
    private final Map<String, Boolean> mDecoderReset = new ConcurrentHashMap<>();

    public static ExternalVideoModule getInstance() {
        return INSTANCE;
    }

    /**
     * mObjects: channel name, uid, whether to reset.
     */
    public void resetVideoDecoderStatus(CommonEventBean bean) {
        Object[] objects = bean.mObjects;
        mDecoderReset.put(objects[0] + ":" + objects[1], (Boolean) objects[2]);
    }
}
