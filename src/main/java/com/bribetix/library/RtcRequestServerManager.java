/*
 * Each request's callback is stored under its request id before the RoomJni call, and
 * handleResponse takes it out again, so a callback fires at most once. Cancelling or destroying
 * only empties the map, and an answer that arrives afterwards is logged as a warning. Because the
 * id is the key, a second request with the same id replaces the first callback, and the first
 * answer to come back reaches the newer callback.
 */
package com.bribetix.library;

import com.bribetix.jni.RoomJni;
import com.bribetix.utils.OmniLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends a channel's requests to the signalling server and hands each answer to the caller that is
 * still waiting for it; a cancelled request's answer is dropped.
 */
public class RtcRequestServerManager {

    /** Request 501: join a channel. */
    public static final int REQUEST_JOIN_CHANNEL = 501;

    public interface OnRequestEventCallBack {
        void onJoinChannelEvent(JNIResponse response);
    }

    private final String mChannelName;
    /**
     * The concurrent map lets requestServer, cancelRequest and handleResponse change the pending
     * set from different threads without a lock.
     */
    private final Map<Integer, OnRequestEventCallBack> mPendingRequests = new ConcurrentHashMap<>();
    /**
     * Prefix of the warning logged for an unmatched answer; setTag replaces it.
     */
    private String TAG = "RtcRequestServerManager";

    public RtcRequestServerManager(String channelName) {
        mChannelName = channelName;
    }

    public void setTag(String tag) {
        TAG = tag;
    }

    public void requestServer(int requestId, Object[] body, OnRequestEventCallBack callBack) {
        // Stored before the RoomJni call, so an answer handled during or right after that call
        // already finds its callback.
        mPendingRequests.put(requestId, callBack);
        RoomJni.getInstance().RoomRequestServer(mChannelName, requestId, body, this);
    }

    public void cancelRequest(int requestId) {
        mPendingRequests.remove(requestId);
    }

    /**
     * Called with the server's answer to a request.
     */
    public void handleResponse(int requestId, JNIResponse response) {
        // Removing rather than reading means a repeated answer for the same id reaches the
        // callback once and is only logged the second time.
        OnRequestEventCallBack callBack = mPendingRequests.remove(requestId);
        if (callBack == null) {
            OmniLog.w(TAG + " no request waits for the answer to " + requestId + "    logTag: ROOM_WATCH", 5);
            return;
        }
        // A callback stored under any other id was already removed above and is never called.
        if (requestId == REQUEST_JOIN_CHANNEL) {
            callBack.onJoinChannelEvent(response);
        }
    }

    public void destroy() {
        mPendingRequests.clear();
    }
}
