/*
 * Maps channel names to their publish beans in a concurrent map. An update for a channel with no
 * bean is ignored, and the publish answer for such a channel is false. Lookups may run from any
 * thread, while each bean's fields are set without locking.
 */
package com.bribetix.handler;

import com.bribetix.bean.AVStreamPublishBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The publish state of every channel. A channel publishes while it is broadcaster (role 1) and its
 * local audio or video is not muted.
 */
public class AVStreamPublishHandler {

    private final Map<String, AVStreamPublishBean> mBeans = new ConcurrentHashMap<>();

    public void addAVStreamPublishBean(AVStreamPublishBean bean) {
        mBeans.put(bean.mChannelName, bean);
    }

    public void removeAVStreamPublishBean(String channelName) {
        mBeans.remove(channelName);
    }

    public boolean isPublishStats(String channelName) {
        AVStreamPublishBean bean = mBeans.get(channelName);
        // Publishing needs role 1 and at least one unmuted stream: audio muted with video on still
        // publishes, but both muted does not.
        return bean != null && bean.mRole == 1 && !(bean.mAudioMuted && bean.mVideoMuted);
    }

    public void updateRole(String channelName, int role) {
        AVStreamPublishBean bean = mBeans.get(channelName);
        if (bean != null) {
            bean.mRole = role;
        }
    }

    public void updateAudioMuted(String channelName, boolean muted) {
        AVStreamPublishBean bean = mBeans.get(channelName);
        if (bean != null) {
            bean.mAudioMuted = muted;
        }
    }

    public void updateVideoMuted(String channelName, boolean muted) {
        AVStreamPublishBean bean = mBeans.get(channelName);
        if (bean != null) {
            bean.mVideoMuted = muted;
        }
    }
}
