/*
 * Adds the channel name to a JNIResponse result, so a join answer can be matched to the channel
 * that asked for it.
 */
package com.bribetix.jni.response;

import com.bribetix.library.JNIResponse;

/**
 * The server's answer to a join request (501) for one channel.
 */
public class ChannelJoinResponse extends JNIResponse {

    private final String mChannelName;

    public ChannelJoinResponse(Result result, String channelName) {
        super(result);
        mChannelName = channelName;
    }

    public String getChannelName() {
        return mChannelName;
    }
}
