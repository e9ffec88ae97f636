package com.bribetix.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The urls that a joined channel publishes its streams to.
 */
public class RtcPublishStreamManager {

    private final List<String> mPublishStreamUrls = new ArrayList<>();

    public synchronized void addPublishStreamUrl(String url) {
        mPublishStreamUrls.add(url);
    }

    public synchronized void removePublishStreamUrl(String url) {
        mPublishStreamUrls.remove(url);
    }

    public synchronized List<String> getPublishStreamUrls() {
        return new ArrayList<>(mPublishStreamUrls);
    }
}
