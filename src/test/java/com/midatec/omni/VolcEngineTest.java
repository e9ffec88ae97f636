/*
 * Tests VolcEngine, RTCChannel and the JWT reader by giving engines and channels recording proxies
 * as their listeners and observer, then joining, muting, subscribing, switching rooms and taking
 * snapshots. Many tests put two engines, or an engine and a raw RTCRoom, in one room, so each
 * side's events show up in one shared call log that is told apart by prefix. Several tests feed
 * SDK events straight into mRTCVideoEventHandler or mRTCRoomEventHandler instead of producing
 * them. Stream ids follow the pattern default_<room>_<uid>_1 throughout.
 */
package com.midatec.omni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.TextureView;

import com.midatec.omni.jwt.JWT;
import com.midatec.omni.log.LogReport;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCRoomConfig;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteStreamKey;
import com.ss.bytertc.engine.data.StreamIndex;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.ChannelProfile;
import com.ss.bytertc.engine.type.ConnectionState;
import com.ss.bytertc.engine.type.LocalVideoStreamError;
import com.ss.bytertc.engine.type.LocalVideoStreamState;
import com.ss.bytertc.engine.type.RemoteStreamStats;
import com.ss.bytertc.engine.type.RemoteVideoState;
import com.ss.bytertc.engine.type.RemoteVideoStateChangeReason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** VolcEngine as a caller uses it, on the stand-in RTC engine, seen through its listeners and observer. */
@RunWith(RobolectricTestRunner.class)
public class VolcEngineTest {
    /**
     * calls and args are parallel lists: args at index i holds the raw arguments of calls at index
     * i, and argsOf relies on this.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();

    /** Records every call to the listener as "prefix.method[args]". */
    private <T> T recorder(Class<T> type, String prefix) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, methodArgs) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered locally and not recorded: toString gives the prefix,
                // hashCode gives 0 and equals compares identity, so proxies behave sanely in logs
                // and collections.
                return method.getName().equals("toString") ? prefix : method.getName().equals("hashCode") ? 0 : proxy == methodArgs[0];
            }
            calls.add(prefix + "." + method.getName() + (methodArgs == null ? "[]" : Arrays.toString(methodArgs)));
            args.add(methodArgs);
            return null;
        }));
    }

    /**
     * Prefixes carry the uid (L for the listener, X for the extended listener, O for the
     * observer), so a single log can tell two engines apart; logReport may be null.
     */
    private VolcEngine engine(String room, long uid, LogReport logReport) {
        VolcEngine engine = new VolcEngine(RuntimeEnvironment.getApplication(), "app-id",
                recorder(RTCEngine.IRtcEngineEventListener.class, "L" + uid),
                recorder(RTCEngine.IRTCEngineEventListenerEx.class, "X" + uid), "token", room, uid, "plan", logReport);
        engine.setObserver(recorder(RTCEngine.RtcEngineEventObserver.class, "O" + uid));
        return engine;
    }

    /**
     * A publishing peer: the role is set before joinRoom, the order every publishing test here
     * follows.
     */
    private VolcEngine broadcaster(String room, long uid) {
        VolcEngine engine = engine(room, uid, null);
        engine.setRole(RTCEngine.RTCRole.RTCRoleBroadcaster);
        engine.joinRoom();
        return engine;
    }

    /**
     * Idles the main looper first so that queued callbacks are delivered before the log is
     * searched; on failure the message shows the whole log.
     */
    private void assertCalled(String call) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call + " in " + calls, calls.contains(call));
    }

    /**
     * Returns the arguments of the first call whose text starts with prefix, so a prefix that
     * includes leading arguments selects one specific call.
     */
    private Object[] argsOf(String prefix) {
        for (int i = 0; i < calls.size(); i++) {
            if (calls.get(i).startsWith(prefix)) {
                return args.get(i);
            }
        }
        throw new AssertionError(prefix + " in " + calls);
    }

    @Test
    public void joinsCapturesLeavesAndDestroys() {
        VolcEngine engine = engine("room-join", 7, null);
        // joinRoom returns 0 on success; even with the default role, the join reports audio and
        // video publish state changes, and the video one names stream default_room-join_7_1.
        assertEquals(0, engine.joinRoom());
        assertCalled("L7.localUserJoindWithUid[7]");
        assertCalled("X7.connectionChangedToState[RTCConnectionStateTypeConnected, JOIN_SUCCESS]");
        assertEquals(VolcEngine.CONNECTION_STATE_CONNECTED, engine.getConnectionState());
        assertCalled("O7.onPublishAudioStateChanged[1, 3]");
        assertCalled("X7.onPublishVideoStateChanged[1, 3, default_room-join_7_1]");

        // Local capture changes go to different sinks: video to the observer, audio to the
        // extended listener.
        engine.enableLocalVideo("s", true);
        assertCalled("O7.onLocalVideoStateChanged[1, 0]");
        engine.enableLocalAudio("s", false);
        assertCalled("X7.onLocalAudioStateChanged[0, 0]");

        engine.leaveRoom();
        assertCalled("O7.onLeaveChannel[]");
        // After destory the engine refuses further work, and enableLocalVideo returns -1.
        engine.destory();
        assertEquals(-1, engine.enableLocalVideo("s", true));
    }

    @Test
    public void publishAndUnpublishReachListenersRemoteUsersAndTheReport() {
        List<String> published = new ArrayList<>();
        // Peer 2 joins first so that it is already present to hear user 7 join and publish.
        VolcEngine peer = engine("room-pub", 2, null);
        peer.joinRoom();
        // Overrides only setAudioPublished to capture its values; every other report call keeps
        // LogReport's own behaviour.
        VolcEngine engine = engine("room-pub", 7, new LogReport(7) {
            @Override
            public void setAudioPublished(boolean on) {
                published.add("audio " + on);
            }
        });
        engine.setRole(RTCEngine.RTCRole.RTCRoleBroadcaster);
        engine.joinRoom();
        assertCalled("L2.remoteUserJoinWitnUid[7]");
        assertCalled("L2.didVideoMuted[7, false]");

        // Muting local video changes the observer's publish state and reaches the peer's extended
        // listener with the stream id.
        engine.muteLocalVideo("s", true);
        assertCalled("O7.onPublishVideoStateChanged[3, 1]");
        assertCalled("X2.didVideoMuted[7, true, default_room-pub_7_1]");
        engine.muteLocalVideo("s", false);
        assertCalled("O7.onPublishVideoStateChanged[1, 3]");

        // Cleared so that only the mute and unmute reports are compared: mute gives false, unmute
        // gives true.
        published.clear();
        engine.muteLocalAudio("s", true);
        assertCalled("O7.onPublishAudioStateChanged[3, 1]");
        assertCalled("L2.didAudioMuted[7, true]");
        engine.muteLocalAudio("s", false);
        assertEquals(Arrays.asList("audio false", "audio true"), published);
    }

    @Test
    public void subscribesAndUnsubscribesRemoteStreams() {
        VolcEngine engine = engine("room-sub", 7, null);
        // Set before joining; remote audio is still subscribed when the peer arrives, but no video
        // subscribe event appears until asked for.
        engine.setDefaultMuteAllRemoteVideoStreams(true);
        engine.joinRoom();
        VolcEngine peer = broadcaster("room-sub", 2);
        assertCalled("X7.remoteUserJoinWitnUid[2]");
        assertCalled("O7.onSubscribeAudioStateChanged[2, 1, 3]");
        assertFalse(calls.toString(), calls.toString().contains("O7.onSubscribeVideoStateChanged"));

        String stream = "default_room-sub_2_1";
        // Passing false subscribes the stream and true unsubscribes it; the unsubscribe is looked
        // for on the extended listener together with the stream id.
        engine.muteRemoteVideo(2, stream, false);
        assertCalled("O7.onSubscribeVideoStateChanged[2, 1, 3]");
        assertCalled("L7.onRemoteVideoStateChanged[2, 1]");
        engine.muteRemoteVideo(2, stream, true);
        assertCalled("X7.onSubscribeVideoStateChanged[2, 3, 1, " + stream + "]");
        engine.muteAllRemoteAudio(true);
        assertCalled("O7.onSubscribeAudioStateChanged[2, 3, 1]");

        // When the peer leaves, the listener gets the uid, and the observer gets the uid followed
        // by 0.
        peer.leaveRoom();
        assertCalled("L7.didOfflineOfUid[2]");
        assertCalled("O7.didOfflineOfUid[2, 0]");
    }

    @Test
    public void snapshotsHaveTheSizeOfTheirViews() {
        VolcEngine engine = engine("room-snap", 7, null);
        engine.joinRoom();
        // layout gives the TextureView its size, and the snapshot bitmap must match it: 64x48 here
        // and 32x24 for the remote view.
        TextureView local = new TextureView(RuntimeEnvironment.getApplication());
        local.layout(0, 0, 64, 48);
        engine.setupLocalVideo(local);
        engine.takeLocalViewSnapshot();
        Bitmap bitmap = (Bitmap) argsOf("O7.onTakeLocalViewSnapshot")[0];
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());

        TextureView remote = new TextureView(RuntimeEnvironment.getApplication());
        remote.layout(0, 0, 32, 24);
        engine.setupRemoteVideo(remote, 2, "default_room-snap_2_1");
        engine.takeRemoteViewSnapshot(2, "default_room-snap_2_1");
        Object[] result = argsOf("X7.onTakeRemoteViewSnapshot");
        // The remote snapshot's arguments are the uid as a long, the bitmap, then the stream id.
        assertEquals(2L, result[0]);
        assertEquals(32, ((Bitmap) result[1]).getWidth());
        assertEquals("default_room-snap_2_1", result[2]);
    }

    @Test
    public void switchRoomWithTokenJoinsTheTokensRoom() {
        // A broadcaster already sits in room-b, so arriving there shows up as
        // remoteUserJoinWitnUid[3].
        broadcaster("room-b", 3);
        VolcEngine engine = engine("room-a", 7, null);
        engine.joinRoom();
        calls.clear();
        // Reads roomStr from the token's payload, leaves room-a and joins room-b, returning 0; a
        // string that is not a token gives -1.
        assertEquals(0, engine.switchRoomWithToken(jwt("{\"roomStr\":\"room-b\",\"attachToken\":\"t2\"}")));
        assertCalled("O7.onLeaveChannel[]");
        assertCalled("L7.localUserJoindWithUid[7]");
        assertCalled("L7.remoteUserJoinWitnUid[3]");
        assertEquals(-1, engine.switchRoomWithToken("not a token"));
    }

    @Test
    public void remoteStallsAreReportedForTheUserAtTheirTime() {
        List<long[]> delays = new ArrayList<>();
        VolcEngine engine = engine("room-stats", 7, new LogReport(7) {
            @Override
            public void jitterRenderDelayStart(long timestamp, long uid, String streamId) {
                delays.add(new long[]{timestamp, uid});
            }
        });
        // The stats carry the uid as text, and the observer is expected to receive it as the long
        // 2.
        RemoteStreamStats stats = new RemoteStreamStats();
        stats.uid = "2";
        // With stallDuration 2000 and stallCount 2, the reported stall start is expected 1000 ms
        // before the call, bounded by the times taken just before and just after it.
        stats.videoStats.stallDuration = 2000;
        stats.videoStats.stallCount = 2;
        long before = System.currentTimeMillis();
        engine.mRTCRoomEventHandler.onRemoteStreamStats(stats);
        long after = System.currentTimeMillis();
        assertEquals(2L, ((RTCEngine.RemoteVideoStats) argsOf("O7.onRemoteVideoStats")[0]).uid);
        assertEquals(2L, delays.get(0)[1]);
        assertTrue(delays.get(0)[0] >= before - 1000 && delays.get(0)[0] <= after - 1000);
    }

    @Test
    public void jwtClaimsAreReadFromThePayload() {
        // A numeric claim reads as null through asString, while a claim that is absent is null
        // itself.
        JWT token = new JWT(jwt("{\"roomStr\":\"room-b\",\"uid\":42}"));
        assertEquals("room-b", token.getClaims().get("roomStr").asString());
        assertNull(token.getClaims().get("uid").asString());
        assertNull(token.getClaims().get("token"));
        try {
            // A payload segment that is not valid URL-safe Base64 makes the constructor throw
            // IllegalArgumentException.
            new JWT("a.!!.c");
            throw new AssertionError("accepted a bad payload");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Wraps a channel with recorders that carry no uid in their prefix (C for the listener, CX for
     * the extended listener), since each test uses one channel.
     */
    private RTCChannel listen(BaseRTCChannel base) {
        RTCChannel channel = new RTCChannel(base);
        channel.setEventListener(recorder(RTCChannel.IRTCChannelEventListener.class, "C"));
        channel.setEventListenerEx(recorder(RTCChannel.IRTCChannelEventListenerEx.class, "CX"));
        return channel;
    }

    @Test
    public void channelJoinsPublishesAndLeaves() {
        VolcEngine engine = engine("room-main", 7, null);
        // The channel joins its own room, ch-pub, on its own; the engine's room-main is never
        // joined in this test.
        BaseRTCChannel base = engine.createChannel("ch-pub");
        base.setRole(RTCEngine.RTCRole.RTCRoleBroadcaster);
        RTCChannel channel = listen(base);
        // Every channel event carries the channel id as its first argument.
        channel.joinChannel("token", 7);
        assertCalled("C.localUserJoinedWithUid[ch-pub, 7]");
        assertCalled("C.connectionChangedToState[ch-pub, RTCConnectionStateTypeConnected, JOIN_SUCCESS]");
        assertCalled("C.onPublishAudioStateChanged[ch-pub, 1, 3]");
        // Peer 2 hears channel user 7's audio publish as a subscribe change on its observer.
        broadcaster("ch-pub", 2);
        assertCalled("O2.onSubscribeAudioStateChanged[7, 1, 3]");

        // Unmuting reports on the channel listener; muting reports on the extended listener, which
        // also gets the stream name s.
        channel.muteLocalVideo("s", false);
        assertCalled("C.onPublishVideoStateChanged[ch-pub, 1, 3]");
        channel.muteLocalVideo("s", true);
        assertCalled("CX.onPublishVideoStateChanged[ch-pub, s, 3, 1]");
        channel.muteLocalAudio("s", true);
        assertCalled("C.onPublishAudioStateChanged[ch-pub, 3, 1]");
        assertCalled("O2.onSubscribeAudioStateChanged[7, 3, 1]");

        channel.leaveChannel();
        assertCalled("CX.onLeaveChannel[ch-pub]");
    }

    @Test
    public void channelHearsRemoteUsersSubscribesAndSnapshots() {
        VolcEngine engine = engine("room-main", 7, null);
        BaseRTCChannel base = engine.createChannel("ch-sub");
        RTCChannel channel = listen(base);
        channel.joinChannel("token", 7);
        VolcEngine peer = broadcaster("ch-sub", 2);
        assertCalled("C.remoteUserJoinWithUid[ch-sub, 2]");
        assertCalled("CX.didVideoMuted[ch-sub, 2, default_ch-sub_2_1, false]");
        assertCalled("C.onSubscribeVideoStateChanged[ch-sub, 2, 1, 3]");

        // The argument order differs from VolcEngine.muteRemoteVideo: uid, then the mute flag,
        // then the stream id.
        channel.muteRemoteVideo(2, true, "default_ch-sub_2_1");
        assertCalled("C.onSubscribeVideoStateChanged[ch-sub, 2, 3, 1]");

        TextureView view = new TextureView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 40, 30);
        base.setupRemoteVideo(2, view, "default_ch-sub_2_1");
        base.takeRemoteViewSnapshot(2, "default_ch-sub_2_1");
        // The prefix fixes the channel and the uid; argument 3 is the bitmap, whose width of 40
        // comes from the view's layout.
        assertEquals(40, ((Bitmap) argsOf("CX.onTakeRemoteViewSnapshot[ch-sub, 2")[3]).getWidth());

        peer.leaveRoom();
        assertCalled("C.didOfflineOfUid[ch-sub, 2, 0]");
    }

    @Test
    public void channelSendsAStreamMessageToAUserOfItsRoom() {
        List<String> received = new ArrayList<>();
        // A raw RTCRoom peer with an empty video handler joins ch-msg as user 2 and records each
        // binary message as sender:text.
        RTCRoom peer = RTCVideo.createRTCVideo(RuntimeEnvironment.getApplication(), "app-id", new IRTCVideoEventHandler() {
        }, null, null).createRTCRoom("ch-msg");
        peer.setRTCRoomEventHandler(new IRTCRoomEventHandler() {
            @Override
            public void onUserBinaryMessageReceived(String uid, ByteBuffer message) {
                received.add(uid + ":" + StandardCharsets.UTF_8.decode(message));
            }
        });
        peer.joinRoom("token", new UserInfo("2", ""), new RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_INTERACTIVE_PODCAST, true, true, true));
        BaseRTCChannel base = engine("room-main", 7, null).createChannel("ch-msg");
        new RTCChannel(base).joinChannel("token", 7);
        // sendStreamMessage returns 0, and the message arrives with the sender uid 7 in text form.
        assertEquals(0, base.sendStreamMessage(2, "hi".getBytes(StandardCharsets.UTF_8)));
        assertEquals(Arrays.asList("7:hi"), received);
    }

    @Test
    public void connectionStatesReachTheListenersInTheirOrder() {
        VolcEngine engine = engine("room-conn", 7, null);
        // Connecting and reconnecting both map to CONNECTING and failed maps to JOIN_FAILED,
        // delivered in the order they were fed.
        engine.mRTCVideoEventHandler.onConnectionStateChanged(ConnectionState.CONNECTION_STATE_CONNECTING.getValue(), 0);
        engine.mRTCVideoEventHandler.onConnectionStateChanged(ConnectionState.CONNECTION_STATE_RECONNECTING.getValue(), 0);
        engine.mRTCVideoEventHandler.onConnectionStateChanged(ConnectionState.CONNECTION_STATE_FAILED.getValue(), 0);
        // Idled once so that all three posted callbacks run before the filtered list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("L7.connectionChangedToState[RTCConnectionStateTypeConnecting, CONNECTING]",
                "L7.connectionChangedToState[RTCConnectionStateTypeReconnecting, CONNECTING]",
                "L7.connectionChangedToState[RTCConnectionStateTypeFailed, JOIN_FAILED]"),
                calls.stream().filter(c -> c.startsWith("L7.connection")).collect(Collectors.toList()));
    }

    @Test
    public void eachFrozenUserGetsItsBufferingEndOnRecovery() {
        VolcEngine engine = engine("room-buf", 7, null);
        RemoteStreamKey user2 = new RemoteStreamKey("room-buf", "2", StreamIndex.STREAM_INDEX_MAIN);
        RemoteStreamKey user3 = new RemoteStreamKey("room-buf", "3", StreamIndex.STREAM_INDEX_MAIN);
        // Both users freeze first; then one network-recovery event for user 2 must end buffering
        // for users 2 and 3 alike.
        engine.mRTCVideoEventHandler.onRemoteVideoStateChanged(user2, RemoteVideoState.REMOTE_VIDEO_STATE_FROZEN, null);
        engine.mRTCVideoEventHandler.onRemoteVideoStateChanged(user3, RemoteVideoState.REMOTE_VIDEO_STATE_FROZEN, null);
        calls.clear();
        engine.mRTCVideoEventHandler.onRemoteVideoStateChanged(user2, RemoteVideoState.REMOTE_VIDEO_STATE_DECODING,
                RemoteVideoStateChangeReason.REMOTE_VIDEO_STATE_CHANGE_REASON_NETWORK_RECOVERY);
        // The last argument is cut off and the list is sorted, so neither the delivery order nor
        // that value affects the result.
        List<String> ends = calls.stream().filter(c -> c.startsWith("O7.onVideoBufferingStateChanged"))
                .map(c -> c.substring(0, c.lastIndexOf(','))).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("O7.onVideoBufferingStateChanged[2, 1", "O7.onVideoBufferingStateChanged[3, 1"), ends);
    }

    @Test
    public void joinsAgainAfterLeavingAndSnapshotsNothingAfterDestroy() {
        VolcEngine engine = engine("room-again", 7, null);
        engine.joinRoom();
        engine.leaveRoom();
        calls.clear();
        // After leaving, a second join still returns 0 and reports the same uid joining again.
        assertEquals(0, engine.joinRoom());
        assertCalled("L7.localUserJoindWithUid[7]");

        engine.destory();
        // After destory both snapshot calls return -1, so nothing is taken.
        assertEquals(-1, engine.takeLocalViewSnapshot());
        assertEquals(-1, engine.takeRemoteViewSnapshot(2, "default_room-again_2_1"));
    }

    @Test
    public void remoteVolumesCarryTheRemoteStreamId() {
        VolcEngine engine = engine("room-vol", 7, null);
        RemoteAudioPropertiesInfo info = new RemoteAudioPropertiesInfo();
        // The report carries the room id, the text uid and the stream index; the extended listener
        // is expected to get two calls, one with the room id and one without, both with stream
        // default_room-vol_2_1 and volume 80.
        info.streamKey = new RemoteStreamKey("room-vol", "2", StreamIndex.STREAM_INDEX_MAIN);
        info.audioPropertiesInfo.linearVolume = 80;
        engine.mRTCVideoEventHandler.onRemoteAudioPropertiesReport(new RemoteAudioPropertiesInfo[]{info}, 80);
        assertCalled("X7.reportAudioVolumeOfSpeaker[room-vol, 2, default_room-vol_2_1, 80]");
        assertCalled("X7.reportAudioVolumeOfSpeaker[2, default_room-vol_2_1, 80]");
    }

    @Test
    public void capturedAudioReachesAListenerSetAgainInTheRecordingFormat() {
        VolcEngine engine = engine("room-pcm", 7, null);
        RTCEngine.IRTCMediaAudioProcess process = recorder(RTCEngine.IRTCMediaAudioProcess.class, "P");
        // The recording format is set before the listener; samplesPerSec must still read 32000
        // after the listener is cleared and set again.
        engine.setRecordingAudioParameters(32000, 1);
        engine.setMediaAudioProcessListener(process);
        engine.setMediaAudioProcessListener(null);
        engine.setMediaAudioProcessListener(process);
        engine.enableLocalAudio("s", true);
        assertEquals(32000, ((RTCEngine.RTCAudioData) argsOf("P.didCapturedAuidoData")[0]).samplesPerSec);
    }

    @Test
    public void aDisconnectedCameraRestartsWhenTheAppIsActiveAgain() {
        VolcEngine engine = engine("room-cam", 7, null);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // A disconnected-device stop is fed while the activity is running; nothing restarts while
        // it is paused and stopped, and start then brings a local video state change to the
        // observer.
        engine.mRTCVideoEventHandler.onLocalVideoStateChanged(StreamIndex.STREAM_INDEX_MAIN,
                LocalVideoStreamState.LOCAL_VIDEO_STREAM_STATE_STOPPED, LocalVideoStreamError.LOCAL_VIDEO_STREAM_ERROR_DEVICE_DISCONNECTED);
        activity.pause().stop();
        assertFalse(calls.toString(), calls.contains("O7.onLocalVideoStateChanged[1, 0]"));
        activity.start();
        assertCalled("O7.onLocalVideoStateChanged[1, 0]");
    }

    @Test
    public void channelWithDefaultVideoMuteJoinsUnpublished() {
        BaseRTCChannel base = engine("room-main", 7, null).createChannel("ch-mute");
        // Set before joining, so the channel reports video publish state 1, 1 and never 1, 3.
        base.setDefaultMuteAllRemoteVideoStreams(true);
        listen(base).joinChannel("token", 7);
        assertCalled("C.onPublishVideoStateChanged[ch-mute, 1, 1]");
        assertFalse(calls.toString(), calls.contains("C.onPublishVideoStateChanged[ch-mute, 1, 3]"));
    }

    @Test
    public void channelHearsAUserWithATextUidLeave() {
        List<Long> deleted = new ArrayList<>();
        BaseRTCChannel base = engine("room-main", 7, null).createChannel("ch-text");
        RTCChannel channel = listen(base);
        // A LogReport set on the channel that captures the uids passed to deleteUser.
        channel.setLogReport(new LogReport(7) {
            @Override
            public void deleteUser(long uid) {
                deleted.add(uid);
            }
        });
        channel.joinChannel("token", 7);
        RTCRoom guest = RTCVideo.createRTCVideo(RuntimeEnvironment.getApplication(), "app-id", new IRTCVideoEventHandler() {
        }, null, null).createRTCRoom("ch-text");
        guest.setRTCRoomEventHandler(new IRTCRoomEventHandler() {
        });
        // The guest's uid "guest" is not numeric, so its departure arrives as uid -1, both in the
        // listener call and in deleteUser.
        guest.joinRoom("token", new UserInfo("guest", ""), new RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_INTERACTIVE_PODCAST, true, true, true));
        guest.leaveRoom();
        assertCalled("C.didOfflineOfUid[ch-text, -1, 0]");
        assertEquals(Arrays.asList(-1L), deleted);
    }

    /**
     * Builds a three-part token with URL-safe Base64, no padding and no line wrapping, as JWT
     * segments use; the third segment is a fixed literal.
     */
    private static String jwt(String payload) {
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(), flags) + "."
                + Base64.encodeToString(payload.getBytes(), flags) + ".c2ln";
    }
}
