/*
 * Caches A/V sync entries until a matching bean claims one or its channel is cleared; every access
 * goes through synchronized methods on one list.
 */
package com.bribetix.api;

import com.bribetix.bean.InterCorrectionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A/V sync entries waiting for their channel to join.
 */
public class InterCorrectionManager {

    private final List<InterCorrectionBean> mInterCacheBeans = new ArrayList<>();

    /**
     * Removes and returns the cached entry of the same channel and type, or null.
     */
    public synchronized InterCorrectionBean removeInterCacheBean(InterCorrectionBean compareBean) {
        for (int i = 0; i < mInterCacheBeans.size(); i++) {
            // The first cached entry with the same channel and type wins, whatever info it
            // carries, and it leaves the cache as it is returned.
            if (mInterCacheBeans.get(i).isSameEntry(compareBean)) {
                return mInterCacheBeans.remove(i);
            }
        }
        return null;
    }

    public synchronized void clearResource(String channelName) {
        mInterCacheBeans.removeIf(bean -> bean.mChannelName.equals(channelName));
    }
}
