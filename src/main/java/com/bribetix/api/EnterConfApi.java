/*
 * Numbers data streams per channel and passes messages on them to RoomJni, through one shared
 * instance whose counts are kept in a concurrent map.
 */
package com.bribetix.api;

import com.bribetix.jni.RoomJni;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data streams of each channel: ids count from 1 per channel, and a message goes only on a stream
 * that was created in its channel (-2 otherwise).
 */
public class EnterConfApi {

    private static final EnterConfApi INSTANCE = new EnterConfApi();

    private final Map<String, Integer> mStreamCounts = new ConcurrentHashMap<>();

    public static EnterConfApi getInstance() {
        return INSTANCE;
    }

    public int createDataStream(String channelName, boolean reliable, boolean ordered) {
        // merge puts 1 for an unseen channel and otherwise adds 1, returning the new count, so a
        // channel's third stream gets id 3.
        return mStreamCounts.merge(channelName, 1, Integer::sum);
    }

    public int sendStreamMessage(String channelName, int streamId, byte[] data) {
        Integer count = mStreamCounts.get(channelName);
        // Valid ids run from 1 to the channel's count; with a count of 3, ids 0 and 4 both give
        // -2, as does any id in a channel with no stream.
        if (count == null || streamId < 1 || streamId > count) {
            return -2;
        }
        return RoomJni.getInstance().RoomSendStreamMessage(channelName, streamId, data);
    }
}
