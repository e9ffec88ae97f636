// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: a room, with only the members this
// project calls. It sends no media. The rooms joined in this process stand for the media server: a join reports the
// connection and the room state and, by the room config, publishes the local audio and video and subscribes the remote
// streams; the users of one room id see each other join, leave, publish and unpublish, and get the messages sent to them.
// A subscribed stream that its user publishes reports STARTING to the engine's handler, and STOPPED when it ends or is
// unsubscribed or paused.
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.data.RemoteAudioState;
import com.ss.bytertc.engine.data.RemoteAudioStateChangeReason;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.type.ConnectionState;
import com.ss.bytertc.engine.type.MediaStreamType;
import com.ss.bytertc.engine.type.PauseResumeControlMediaType;
import com.ss.bytertc.engine.type.RTCRoomStats;
import com.ss.bytertc.engine.type.RemoteVideoState;
import com.ss.bytertc.engine.type.RemoteVideoStateChangeReason;
import com.ss.bytertc.engine.type.StreamRemoveReason;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RTCRoom {
    private static final Map<String, List<RTCRoom>> JOINED = new HashMap<>();

    private record Stream(String uid, MediaStreamType type, StreamIndex index) {
    }

    private final RTCVideo video;
    private final String roomId;
    private IRTCRoomEventHandler handler;
    private UserInfo user;
    private RTCRoomConfig config;
    private boolean joined;
    private boolean visible = true;
    private final Set<Stream> published = new HashSet<>();
    private final Set<Stream> subscribed = new HashSet<>();
    private final Set<MediaStreamType> paused = new HashSet<>();

    RTCRoom(RTCVideo video, String roomId) {
        this.video = video;
        this.roomId = roomId;
    }

    public void setRTCRoomEventHandler(IRTCRoomEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The token is not checked, where the real engine validates it with the server and reports a
     * bad one through onRoomStateChanged instead of joining.
     */
    public int joinRoom(String token, UserInfo userInfo, RTCRoomConfig roomConfig) {
        if (joined) {
            return -2;
        }
        user = userInfo;
        config = roomConfig;
        joined = true;
        JOINED.computeIfAbsent(roomId, k -> new ArrayList<>()).add(this);
        // Every callback here runs at once on the caller's thread before joinRoom returns, where
        // the real engine calls its handlers later from its own thread.
        video.handler.onConnectionStateChanged(ConnectionState.CONNECTION_STATE_CONNECTING.getValue(), 0);
        video.handler.onConnectionStateChanged(ConnectionState.CONNECTION_STATE_CONNECTED.getValue(), 0);
        if (visible) {
            announce(true);
        }
        handler.onRoomStateChanged(roomId, user.getUid(), 0, "{\"join_type\":0,\"elapsed\":0}");
        for (RTCRoom other : others()) {
            if (other.visible) {
                other.announceTo(this, true);
            }
        }
        if (config.isAutoPublish) {
            publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO);
            publishStream(MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO);
        }
        return 0;
    }

    public void leaveRoom() {
        if (!joined) {
            return;
        }
        if (visible) {
            announce(false);
        }
        joined = false;
        JOINED.get(roomId).remove(this);
        subscribed.clear();
        // A newly built RTCRoomStats is passed, not the statistics of the session that the real
        // engine reports.
        handler.onLeaveRoom(new RTCRoomStats());
    }

    public void destroy() {
        leaveRoom();
        video.rooms.remove(this);
    }

    public void setUserVisibility(boolean enable) {
        if (visible != enable) {
            visible = enable;
            if (joined) {
                announce(enable);
            }
        }
    }

    public void publishStream(MediaStreamType type) {
        publish(type, StreamIndex.STREAM_INDEX_MAIN, true);
    }

    public void unpublishStream(MediaStreamType type) {
        publish(type, StreamIndex.STREAM_INDEX_MAIN, false);
    }

    public void publishScreen(MediaStreamType type) {
        publish(type, StreamIndex.STREAM_INDEX_SCREEN, true);
    }

    public void unpublishScreen(MediaStreamType type) {
        publish(type, StreamIndex.STREAM_INDEX_SCREEN, false);
    }

    public void subscribeStream(String uid, MediaStreamType type) {
        subscribe(new Stream(uid, type, StreamIndex.STREAM_INDEX_MAIN), true);
    }

    public void unsubscribeStream(String uid, MediaStreamType type) {
        subscribe(new Stream(uid, type, StreamIndex.STREAM_INDEX_MAIN), false);
    }

    public void subscribeScreen(String uid, MediaStreamType type) {
        subscribe(new Stream(uid, type, StreamIndex.STREAM_INDEX_SCREEN), true);
    }

    public void unsubscribeScreen(String uid, MediaStreamType type) {
        subscribe(new Stream(uid, type, StreamIndex.STREAM_INDEX_SCREEN), false);
    }

    // Hands the message to the user uid of this room, as sent by this user; -1 when either isn't in the room.
    public int sendUserBinaryMessage(String uid, byte[] message) {
        // Delivery is immediate, and no onUserMessageSendResult follows as it does in the real
        // engine.
        for (RTCRoom other : joined ? others() : new ArrayList<RTCRoom>()) {
            if (other.user.getUid().equals(uid)) {
                other.handler.onUserBinaryMessageReceived(user.getUid(), ByteBuffer.wrap(message));
                return 0;
            }
        }
        return -1;
    }

    public void pauseAllSubscribedStream(PauseResumeControlMediaType type) {
        pause(type, true);
    }

    public void resumeAllSubscribedStream(PauseResumeControlMediaType type) {
        pause(type, false);
    }

    private void publish(MediaStreamType type, StreamIndex index, boolean on) {
        Stream stream = new Stream(null, type, index);
        boolean changed = on ? published.add(stream) : published.remove(stream);
        if (!changed || !joined) {
            return;
        }
        if (on) {
            handler.onStreamPublishSuccess(user.getUid(), index == StreamIndex.STREAM_INDEX_SCREEN);
        }
        if (visible) {
            for (RTCRoom other : others()) {
                other.remotePublished(new Stream(user.getUid(), type, index), on);
            }
        }
    }

    private void subscribe(Stream stream, boolean on) {
        boolean changed = on ? subscribed.add(stream) : subscribed.remove(stream);
        if (changed && isPublished(stream) && !paused.contains(stream.type())) {
            report(stream, on, true);
        }
    }

    private void pause(PauseResumeControlMediaType type, boolean pause) {
        // Every type but audio is taken as video, so the engine's audio-and-video type pauses only
        // video here, while the real engine pauses both.
        MediaStreamType media = type == PauseResumeControlMediaType.RTC_PAUSE_RESUME_CONTROL_AUDIO
                ? MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO : MediaStreamType.RTC_MEDIA_STREAM_TYPE_VIDEO;
        boolean changed = pause ? paused.add(media) : paused.remove(media);
        if (!changed) {
            return;
        }
        for (Stream stream : new ArrayList<>(subscribed)) {
            if (stream.type() == media && isPublished(stream)) {
                report(stream, !pause, true);
            }
        }
    }

    // Tells the other users of the room that this user came or went, with the streams it publishes.
    private void announce(boolean on) {
        for (RTCRoom other : others()) {
            announceTo(other, on);
        }
    }

    private void announceTo(RTCRoom other, boolean on) {
        if (on) {
            other.handler.onUserJoined(user, 0);
        }
        for (Stream stream : published) {
            other.remotePublished(new Stream(user.getUid(), stream.type(), stream.index()), on);
        }
        if (!on) {
            other.handler.onUserLeave(user.getUid(), 0);
        }
    }

    private void remotePublished(Stream stream, boolean on) {
        if (stream.index() == StreamIndex.STREAM_INDEX_MAIN) {
            if (on) {
                handler.onUserPublishStream(stream.uid(), stream.type());
            } else {
                handler.onUserUnpublishStream(stream.uid(), stream.type(), StreamRemoveReason.STREAM_REMOVE_REASON_UNPUBLISH);
            }
        } else if (on) {
            handler.onUserPublishScreen(stream.uid(), stream.type());
        } else {
            handler.onUserUnpublishScreen(stream.uid(), stream.type(), StreamRemoveReason.STREAM_REMOVE_REASON_UNPUBLISH);
        }
        boolean audio = stream.type() == MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO;
        if (on && (audio ? config.isAutoSubscribeAudio : config.isAutoSubscribeVideo)) {
            subscribed.add(stream);
        }
        if (subscribed.contains(stream) && !paused.contains(stream.type())) {
            report(stream, on, false);
        }
    }

    /**
     * Only STARTING and STOPPED are reported, so with no media flowing the DECODING state and the
     * first-frame callbacks of the real engine never come.
     */
    private void report(Stream stream, boolean on, boolean local) {
        RemoteStreamKey key = new RemoteStreamKey(roomId, stream.uid(), stream.index());
        if (stream.type() == MediaStreamType.RTC_MEDIA_STREAM_TYPE_AUDIO) {
            RemoteAudioStateChangeReason reason = local
                    ? (on ? RemoteAudioStateChangeReason.REMOTE_AUDIO_STATE_CHANGE_REASON_LOCAL_UNMUTED : RemoteAudioStateChangeReason.REMOTE_AUDIO_STATE_CHANGE_REASON_LOCAL_MUTED)
                    : (on ? RemoteAudioStateChangeReason.REMOTE_AUDIO_STATE_CHANGE_REASON_REMOTE_UNMUTED : RemoteAudioStateChangeReason.REMOTE_AUDIO_STATE_CHANGE_REASON_REMOTE_MUTED);
            video.handler.onRemoteAudioStateChanged(key, on ? RemoteAudioState.REMOTE_AUDIO_STATE_STARTING : RemoteAudioState.REMOTE_AUDIO_STATE_STOPPED, reason);
        } else {
            RemoteVideoStateChangeReason reason = local
                    ? (on ? RemoteVideoStateChangeReason.REMOTE_VIDEO_STATE_CHANGE_REASON_LOCAL_UNMUTED : RemoteVideoStateChangeReason.REMOTE_VIDEO_STATE_CHANGE_REASON_LOCAL_MUTED)
                    : (on ? RemoteVideoStateChangeReason.REMOTE_VIDEO_STATE_CHANGE_REASON_REMOTE_UNMUTED : RemoteVideoStateChangeReason.REMOTE_VIDEO_STATE_CHANGE_REASON_REMOTE_MUTED);
            video.handler.onRemoteVideoStateChanged(key, on ? RemoteVideoState.REMOTE_VIDEO_STATE_STARTING : RemoteVideoState.REMOTE_VIDEO_STATE_STOPPED, reason);
        }
    }

    private boolean isPublished(Stream stream) {
        for (RTCRoom other : others()) {
            if (other.visible && other.user.getUid().equals(stream.uid())
                    && other.published.contains(new Stream(null, stream.type(), stream.index()))) {
                return true;
            }
        }
        return false;
    }

    private List<RTCRoom> others() {
        List<RTCRoom> others = new ArrayList<>(JOINED.getOrDefault(roomId, new ArrayList<>()));
        others.remove(this);
        return others;
    }
}
