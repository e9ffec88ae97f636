/*
 * Keeps one channel's publish urls and mirrors each add and remove to RoomJni under the object's
 * lock, so the list and the native calls change in the same order.
 */
package com.bribetix.api;

import com.bribetix.jni.RoomJni;

import java.util.ArrayList;
import java.util.List;

/**
 * The urls that a joined channel publishes its streams to; each one added or removed goes to the
 * native side, which drops them all when the channel exits.
 */
public class RtcPublishStreamManager {

    private final String mChannelName;
    private final List<String> mPublishStreamUrls = new ArrayList<>();

    public RtcPublishStreamManager(String channelName) {
        mChannelName = channelName;
    }

    public synchronized void addPublishStreamUrl(String url) {
        mPublishStreamUrls.add(url);
        RoomJni.getInstance().RoomAddPublishStreamUrl(mChannelName, url);
    }

    public synchronized void removePublishStreamUrl(String url) {
        // Only a url that is in the list is sent for removal; a url added twice is removed one
        // copy per call.
        if (mPublishStreamUrls.remove(url)) {
            RoomJni.getInstance().RoomRemovePublishStreamUrl(mChannelName, url);
        }
    }

    public synchronized List<String> getPublishStreamUrls() {
        return new ArrayList<>(mPublishStreamUrls);
    }
}
