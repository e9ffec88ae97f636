// Stand-in for the SDK's native library (the JNI bridge) and the signalling server behind it, which
// can't be had here. The server keeps the rooms that were joined: it answers a join request (501)
// for its channel, SUCCESS when the request has an app id and a channel, else ERR_CONF_INVALIDPARAM;
// it confirms a role change in a joined room to every channel, and an exit removes the room. Its
// answers arrive later on the main thread, as a server's would. It takes a renewed token and an A/V
// sync source without keeping them: it authenticates no token and syncs no media.
package com.bribetix.jni;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bribetix.constants.RtcGlobalServerMessage;
import com.bribetix.jni.callback.BaseRtcChannelSignalCallBack;
import com.bribetix.jni.response.ChannelJoinResponse;
import com.bribetix.library.GlobalHolder;
import com.bribetix.library.JNIResponse;
import com.bribetix.library.RtcRequestServerManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoomJni {

    private static final RoomJni INSTANCE = new RoomJni();

    private final Handler mServer = new Handler(Looper.getMainLooper());
    private final List<BaseRtcChannelSignalCallBack> mCallbacks = new CopyOnWriteArrayList<>();
    /** Joined rooms: channel name to the local uid. */
    private final Map<String, Long> mRooms = new ConcurrentHashMap<>();

    public static RoomJni getInstance() {
        return INSTANCE;
    }

    public void addCallback(BaseRtcChannelSignalCallBack callBack) {
        mCallbacks.add(callBack);
    }

    public void removeCallback(BaseRtcChannelSignalCallBack callBack) {
        mCallbacks.remove(callBack);
    }

    /**
     * Body of 501: appId, uid, channelName, role, rtmpUrl, "", isRelay, srcChannelName.
     */
    public void RoomRequestServer(String channelName, int requestId, Object[] body, RtcRequestServerManager requester) {
        if (requestId != 501) {
            return;
        }
        String appId = (String) body[0];
        String requestChannelName = (String) body[2];
        boolean wellFormed = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(requestChannelName);
        if (wellFormed) {
            mRooms.put(requestChannelName, (Long) body[1]);
        }
        JNIResponse response = new ChannelJoinResponse(
                wellFormed ? JNIResponse.Result.SUCCESS : JNIResponse.Result.ERR_CONF_INVALIDPARAM, requestChannelName);
        mServer.post(() -> requester.handleResponse(requestId, response));
    }

    public void RoomChangeMyRole(String channelName, int role) {
        Long uid = mRooms.get(channelName);
        if (uid != null) {
            mServer.post(() -> GlobalHolder.getInstance().sendSyncGlobalServerMessage(
                    RtcGlobalServerMessage.USER_ROLE_CHANGED, channelName, uid, role));
        }
    }

    public void RoomRenewToken(String channelName, String token) {
    }

    public int RoomSendStreamMessage(String channelName, int streamId, byte[] data) {
        return mRooms.containsKey(channelName) ? 0 : -3;
    }

    public void UpdateAVSyncSource(String channelName, long uid) {
    }

    public void RoomExit(String channelName) {
        mRooms.remove(channelName);
    }
}
