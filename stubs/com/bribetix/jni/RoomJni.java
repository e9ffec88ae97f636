// Stand-in for the SDK's native library (the JNI bridge), its media side and the signalling server
// behind it, which can't be had here. The server keeps the rooms and every member of each: it
// answers a join request (501) for its channel, SUCCESS when the request has an app id and a
// channel, else ERR_CONF_INVALIDPARAM, and then tells the joined channel of each other user already
// in the room; it confirms a role change in a joined room to every channel, answers a renewed token
// (accepted for the seconds of the setting rtc.token.seconds, default 86400, when it is not empty and
// its channel is joined; else refused), and an exit removes the local user from the room. Other
// devices' users are played by remoteUserJoin and remoteUserLeave: the room's joined channel hears
// that the user joined, its video and audio device, and that it went offline; roomDisconnected plays a
// room's signalling connection dropping, told to every channel's callback. Answers and news
// arrive later on the main thread, as a server's would. The media side sends and receives no media:
// it records per room and user what it was told (subscriptions, local sending, render mode, mirror,
// stream type, volume) and per room the publish URLs, until the room is exited, for a run to read.
// It takes an A/V sync source without keeping it.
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
import com.bribetix.library.UserDeviceConfig;

import java.util.ArrayList;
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
    /** Other devices' users of each room: channel name to uid to its audio and video device ids. */
    private final Map<String, Map<Long, String[]>> mRemoteUsers = new ConcurrentHashMap<>();
    /** What the media side was told: channel name to uid to setting to value. */
    private final Map<String, Map<Long, Map<String, Object>>> mMedia = new ConcurrentHashMap<>();
    private final Map<String, List<String>> mPublishStreamUrls = new ConcurrentHashMap<>();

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
        if (requestId != RtcRequestServerManager.REQUEST_JOIN_CHANNEL) {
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
        if (wellFormed) {
            for (Map.Entry<Long, String[]> user : remoteUsers(requestChannelName).entrySet()) {
                tellUserJoined(requestChannelName, user.getKey(), user.getValue());
            }
        }
    }

    public void RoomChangeMyRole(String channelName, int role) {
        Long uid = mRooms.get(channelName);
        if (uid != null) {
            mServer.post(() -> GlobalHolder.getInstance().sendSyncGlobalServerMessage(
                    RtcGlobalServerMessage.USER_ROLE_CHANGED, channelName, uid, role));
        }
    }

    public void RoomRenewToken(String channelName, String token) {
        boolean accepted = !TextUtils.isEmpty(token) && mRooms.containsKey(channelName);
        int seconds = accepted ? Integer.getInteger("rtc.token.seconds", 86400) : 0;
        mServer.post(() -> GlobalHolder.getInstance().sendSyncGlobalServerMessage(
                RtcGlobalServerMessage.CHANNEL_REFRESH_TOKEN, channelName, token, accepted ? 0 : 1, seconds, 0));
    }

    public int RoomSendStreamMessage(String channelName, int streamId, byte[] data) {
        return mRooms.containsKey(channelName) ? 0 : -3;
    }

    public void UpdateAVSyncSource(String channelName, long uid) {
    }

    public void RoomExit(String channelName) {
        mRooms.remove(channelName);
        mMedia.remove(channelName);
        mPublishStreamUrls.remove(channelName);
    }

    public void RoomSubscribeAudio(String channelName, long uid, String deviceId, boolean subscribe) {
        record(channelName, uid, "audio", subscribe ? deviceId : null);
    }

    public void RoomSubscribeVideo(String channelName, long uid, String deviceId, boolean subscribe, int streamType) {
        record(channelName, uid, "video", subscribe ? deviceId : null);
        record(channelName, uid, "streamType", streamType);
    }

    public void RoomSetRemoteRenderMode(String channelName, long uid, int mode, int mirror) {
        record(channelName, uid, "renderMode", mode);
        record(channelName, uid, "mirror", mirror);
    }

    public void RoomAdjustUserPlaybackVolume(String channelName, long uid, int volume) {
        record(channelName, uid, "volume", volume);
    }

    /** Sends the local audio and video of a joined room under the given media ids, or stops. */
    public void RoomSendLocalStream(String channelName, String audioMediaId, boolean sendAudio,
                                    String videoMediaId, boolean sendVideo) {
        Long uid = mRooms.get(channelName);
        if (uid != null) {
            record(channelName, uid, "audio", sendAudio ? audioMediaId : null);
            record(channelName, uid, "video", sendVideo ? videoMediaId : null);
        }
    }

    public void RoomAddPublishStreamUrl(String channelName, String url) {
        mPublishStreamUrls.computeIfAbsent(channelName, name -> new CopyOnWriteArrayList<>()).add(url);
    }

    public void RoomRemovePublishStreamUrl(String channelName, String url) {
        getPublishStreamUrls(channelName).remove(url);
    }

    /** The URLs that a room's streams are published to, for a run to read. */
    public List<String> getPublishStreamUrls(String channelName) {
        return mPublishStreamUrls.getOrDefault(channelName, new ArrayList<>());
    }

    /** What the media side was told for a user of a room: subscribed or sent media ids and settings. */
    public Map<String, Object> getMediaRecord(String channelName, long uid) {
        return mMedia.getOrDefault(channelName, new ConcurrentHashMap<>()).getOrDefault(uid, new ConcurrentHashMap<>());
    }

    /**
     * Plays another device's user joining a room with an audio and a video device, as its own
     * client would; the room's joined channel hears of it.
     */
    public void remoteUserJoin(String channelName, long uid, String audioDeviceId, String videoDeviceId) {
        String[] devices = {audioDeviceId, videoDeviceId};
        remoteUsers(channelName).put(uid, devices);
        if (mRooms.containsKey(channelName)) {
            tellUserJoined(channelName, uid, devices);
        }
    }

    /** Plays another device's user leaving a room: the room's joined channel hears it went offline. */
    public void remoteUserLeave(String channelName, long uid) {
        remoteUsers(channelName).remove(uid);
        Map<Long, Map<String, Object>> media = mMedia.get(channelName);
        if (media != null) {
            media.remove(uid);
        }
        if (mRooms.containsKey(channelName)) {
            mServer.post(() -> GlobalHolder.getInstance().sendSyncGlobalServerMessage(
                    RtcGlobalServerMessage.USER_OFFLINE, channelName, uid, 0));
        }
    }

    /** Plays a room's signalling connection dropping: every channel's callback hears the room's name. */
    public void roomDisconnected(String channelName) {
        mServer.post(() -> {
            for (BaseRtcChannelSignalCallBack callBack : mCallbacks) {
                callBack.OnRoomDisconnected(channelName);
            }
        });
    }

    private Map<Long, String[]> remoteUsers(String channelName) {
        return mRemoteUsers.computeIfAbsent(channelName, name -> new ConcurrentHashMap<>());
    }

    private void tellUserJoined(String channelName, long uid, String[] devices) {
        GlobalHolder holder = GlobalHolder.getInstance();
        mServer.post(() -> {
            holder.sendSyncGlobalServerMessage(RtcGlobalServerMessage.USER_JOINED, channelName, uid, 1);
            holder.sendSyncGlobalServerMessage(RtcGlobalServerMessage.USER_DEVICE_UPDATE, 1,
                    new UserDeviceConfig(channelName, uid, devices[1]));
            holder.sendSyncGlobalServerMessage(RtcGlobalServerMessage.AUDIO_DEVICE_LIST_UPDATED,
                    new UserDeviceConfig(channelName, uid, devices[0]));
        });
    }

    private void record(String channelName, long uid, String setting, Object value) {
        Map<String, Object> settings = mMedia.computeIfAbsent(channelName, name -> new ConcurrentHashMap<>())
                .computeIfAbsent(uid, id -> new ConcurrentHashMap<>());
        if (value == null) {
            settings.remove(setting);
        } else {
            settings.put(setting, value);
        }
    }
}
