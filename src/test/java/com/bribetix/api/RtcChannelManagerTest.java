/*
 * Drives RtcChannelManager through join, refusal, roles, tokens, remote users, publish URLs, leave
 * and destroy under Robolectric, with RoomJni answering on the main looper. Each manager's
 * callback turns an event into a string such as "[room 9, 3, 1]": the channel name and event code
 * come first, then the arguments. All of these go into one shared list, so tests can assert exact
 * order across channels. Answers only run when a test advances the main looper, which lets it
 * check state both before and after they arrive.
 */
package com.bribetix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bribetix.bean.RtcChannelConfigBean;
import com.bribetix.constants.RtcGlobalServerMessage;
import com.bribetix.jni.RoomJni;
import com.bribetix.jni.response.ChannelJoinResponse;
import com.bribetix.library.GlobalHolder;
import com.bribetix.library.JNIResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RtcChannelManagerTest {

    /**
     * Tracks every manager made so destroyManagers can tear each one down. A test that destroys
     * one itself must remove it here first.
     */
    private final List<RtcChannelManager> mManagers = new ArrayList<>();
    private final List<String> mEvents = new ArrayList<>();

    private RtcChannelManager manager(String channelName) {
        RtcChannelManager manager = new RtcChannelManager(channelName);
        // The channel name is put first so that lines from several channels in the one shared list
        // stay distinguishable.
        manager.setOnRtcChannelHandlerEventCallBack((event, args) -> {
            List<Object> all = new ArrayList<>(Arrays.asList(args));
            all.add(0, channelName + " " + event);
            mEvents.add(all.toString());
        });
        mManagers.add(manager);
        return manager;
    }

    /**
     * The token is always "tok". An empty app id or a uid of 0 is what joinChannel rejects with
     * -5.
     */
    private static RtcChannelConfigBean config(String appId, long uid) {
        RtcChannelConfigBean bean = new RtcChannelConfigBean();
        bean.mAppId = appId;
        bean.mChannelUid = uid;
        bean.mChannelToken = "tok";
        return bean;
    }

    /**
     * Advances the main looper by the given time and runs every task due by then. idle(0) runs
     * only tasks already due, which is how join answers get delivered.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @After
    public void destroyManagers() {
        for (RtcChannelManager manager : mManagers) {
            manager.destroy();
        }
    }

    @Test
    public void joinSucceedsWhenTheServerAnswers() {
        RtcChannelManager room = manager("room");
        assertEquals(0, room.joinChannel(config("app", 7)));
        // The join's answer has not run yet, so the state is 2 and nothing has been reported.
        // After idle(0) the state is 3, event 9 carries 3 and 1, and event 1 follows with uid 7.
        assertEquals(2, room.getConnectionState());
        assertTrue(mEvents.isEmpty());

        idle(0);
        assertEquals(3, room.getConnectionState());
        assertEquals("[room 9, 3, 1]", mEvents.get(0));
        assertTrue(mEvents.get(1).startsWith("[room 1, 7, "));
        // Joining again while joined still returns 0 but adds no events, so the list stays at two.
        assertEquals(0, room.joinChannel(config("app", 7)));
        idle(0);
        assertEquals(2, mEvents.size());
        assertEquals(7, room.getChannelUid());

        // A relay channel's join reports only its success.
        mEvents.clear();
        RtcChannelManager relay = manager("relay");
        // The relay flag is set before the join. The join then yields event 1 alone, with no event
        // 9.
        relay.setMediaRelay(true);
        relay.joinChannel(config("app", 8));
        idle(0);
        assertEquals(1, mEvents.size());
        assertTrue(mEvents.get(0).startsWith("[relay 1, 8, "));
    }

    @Test
    public void invalidArgumentsAndARefusedJoin() {
        RtcChannelManager room = manager("room");
        // Both checks fail before any request goes out, so nothing is recorded and the later list
        // holds only the refusal's two events.
        assertEquals(-5, room.joinChannel(config("", 7)));
        assertEquals(-5, room.joinChannel(config("app", 0)));

        // The stand-in server refuses only what RCM never sends (no app id or channel), so its refusal for
        // another reason is handed in as the server's answer.
        assertEquals(0, room.joinChannel(config("app", 7)));
        room.onJoinChannelEvent(new ChannelJoinResponse(JNIResponse.Result.ERR_CONF_AUTHENTICATION, "room"));
        assertEquals(Arrays.asList("[room 2, 110]", "[room 9, 5, 8]"), mEvents);
        assertEquals(1, room.getConnectionState());
        // The server's own answer comes after the refusal and is ignored.
        idle(0);
        // The earlier join's queued answer still runs on idle, but the count stays 2 and the uid
        // stays 0, so it does not revive the refused join.
        assertEquals(2, mEvents.size());
        assertEquals(0, room.getChannelUid());

        // A refused relay join releases the connection taken for it, as no leave will.
        RtcChannelManager relay = manager("relay");
        relay.setMediaRelay(true);
        relay.joinChannel(config("app", 8));
        relay.onJoinChannelEvent(new ChannelJoinResponse(JNIResponse.Result.ERR_CONF_AUTHENTICATION, "relay"));
        assertEquals("", GlobalHolder.getInstance().getGlobalChannelConfig().getConnectId());
    }

    @Test
    public void eachChannelKeepsOnlyItsOwnNews() {
        RtcChannelManager a = manager("a");
        RtcChannelManager b = manager("b");
        a.joinChannel(config("app", 1));
        b.joinChannel(config("app", 2));
        idle(0);
        mEvents.clear();

        // Global messages reach every channel, each with the channel it is for.
        for (RtcChannelManager channel : mManagers) {
            // Every channel receives the message for b, yet only b stores the session and a keeps
            // null.
            channel.onGlobalChannelSessionId("b", "session-b");
        }
        assertNull(a.getChannelSessionId());
        assertEquals("session-b", b.getChannelSessionId());
        // The disconnect for b runs on the next idle and produces only "[b 8]", with nothing for
        // a.
        RoomJni.getInstance().roomDisconnected("b");
        idle(0);
        assertEquals(Arrays.asList("[b 8]"), mEvents);
    }

    @Test
    public void roleRules() {
        RtcChannelManager a = manager("a");
        RtcChannelManager b = manager("b");
        // Picking role 2 before any join is allowed and returns 0.
        assertEquals(0, a.setRole(2));
        a.joinChannel(config("app", 1));
        idle(0);
        mEvents.clear();

        Map<String, Object> media = RoomJni.getInstance().getMediaRecord("a", 1);
        // The same map object is read again below and reflects later changes. As role 2 the
        // channel publishes nothing; after setRole(1) and an idle, it holds audio under the global
        // upload media id.
        assertTrue(media.isEmpty());
        assertEquals(0, a.setRole(1));
        idle(0);
        assertEquals(GlobalHolder.getInstance().getGlobalAudioConfig().getUploadMediaId(), media.get("audio"));
        // b is refused with -5 while a holds role 1.
        assertEquals(-5, b.setRole(1));
        // a cannot go back to role 2 while it still publishes. Muting audio, then video, clears
        // each media entry, and after that the switch returns 0.
        assertEquals(-5, a.setRole(2));
        a.muteLocalAudioStream("", true);
        assertNull(media.get("audio"));
        assertNotNull(media.get("video"));
        a.muteLocalVideoStream("", true);
        assertEquals(0, a.setRole(2));
        idle(0);
        // Each role change emits event 6 with the old role, then the new one.
        assertEquals(Arrays.asList("[a 6, 2, 1]", "[a 6, 1, 2]"), mEvents);

        // Set while joining: applied once the join succeeds.
        mEvents.clear();
        b.joinChannel(config("app", 2));
        // b can take role 1 because a has left it. Set during the join, the change is held and
        // reported third, after the join's two events.
        assertEquals(0, b.setRole(1));
        idle(0);
        assertEquals("[b 6, 2, 1]", mEvents.get(2));
        assertEquals(3, mEvents.size());
    }

    @Test
    public void tokenWillExpireThenExpires() {
        RtcChannelManager room = manager("room");
        // Renewing before any join returns -3.
        assertEquals(-3, room.renewToken("t2"));
        room.joinChannel(config("app", 7));
        idle(0);
        mEvents.clear();

        // The property is cleared in finally before the later idles, yet expiry still comes at 60
        // s, so the lifetime used is the one read while the property was set.
        System.setProperty("rtc.token.seconds", "60");
        try {
            assertEquals(0, room.renewToken("t2"));
            idle(29);
        } finally {
            System.clearProperty("rtc.token.seconds");
        }
        // With a 60 s lifetime, event 10 carrying the new token comes at the halfway mark: nothing
        // at 29 s, then present at 30 s.
        assertTrue(mEvents.isEmpty());
        idle(1);
        assertEquals(Arrays.asList("[room 10, t2]"), mEvents);
        // At 60 s the token expires. This gives event 2 with 109, event 9 with 5 and 9, event 11,
        // then the leave's event 3, ending in state 1.
        idle(30);
        assertEquals(Arrays.asList("[room 10, t2]", "[room 2, 109]", "[room 9, 5, 9]", "[room 11]"),
                mEvents.subList(0, 4));
        assertTrue(mEvents.get(4).startsWith("[room 3, "));
        assertEquals(1, room.getConnectionState());
    }

    @Test
    public void refusedTokenLeaves() {
        RtcChannelManager room = manager("room");
        room.joinChannel(config("app", 7));
        idle(0);
        mEvents.clear();

        // An empty token is answered on the next idle by leaving the channel: exactly one event 3,
        // and the uid reset to 0.
        room.renewToken("");
        idle(0);
        assertEquals(1, mEvents.size());
        assertTrue(mEvents.get(0).startsWith("[room 3, "));
        assertEquals(0, room.getChannelUid());
    }

    @Test
    public void otherUsersAreSubscribedUnlessMuted() {
        RoomJni server = RoomJni.getInstance();
        // User 8 is already in the room before the join, with audio mic8 and video cam8.
        server.remoteUserJoin("class", 8, "mic8", "cam8");
        RtcChannelManager room = manager("class");
        // Set before the join, so user 8's video is not subscribed on arrival while its audio is.
        room.setDefaultMuteAllRemoteVideoStreams(true);
        room.joinChannel(config("app", 7));
        idle(0);
        // Events 0 and 1 belong to the join. Event 4 announces user 8 and is compared only up to
        // its uid, and event 207 reports its audio mic8.
        assertEquals("[class 4, 8, ", mEvents.get(2).substring(0, 13));
        assertEquals("[class 207, 8, mic8, 0, true]", mEvents.get(3));
        assertEquals("mic8", server.getMediaRecord("class", 8).get("audio"));
        assertNull(server.getMediaRecord("class", 8).get("video"));

        // Muting uid 8 unsubscribes its audio and uid 9, unknown, gets -5. Unmuting video then
        // subscribes cam8.
        assertEquals(0, room.muteRemoteAudioStream(7, "8", true));
        assertEquals(-5, room.muteRemoteAudioStream(7, "9", true));
        assertNull(server.getMediaRecord("class", 8).get("audio"));
        assertEquals(0, room.muteRemoteVideoStream(7, "8", false));
        assertEquals("cam8", server.getMediaRecord("class", 8).get("video"));

        mEvents.clear();
        // User 8 leaving arrives as event 5 with uid 8 and 200.
        server.remoteUserLeave("class", 8);
        idle(0);
        assertEquals(Arrays.asList("[class 5, 8, 200]"), mEvents);
        room.leaveChannel();
        // After leaving, a remote mute returns -3, the same code the other not-joined calls give.
        assertEquals(-3, room.muteRemoteAudioStream(7, "8", false));
    }

    @Test
    public void publishUrlsQueueUntilJoined() {
        RtcChannelManager room = manager("room");
        // Before the join, adds and removes go to a queue. The duplicate u1 is kept and the remove
        // drops the first u1, so [u1, u2, u1] becomes [u2, u1].
        room.addPublishStreamUrl("rtmp://u1", false);
        room.addPublishStreamUrl("rtmp://u2", false);
        room.addPublishStreamUrl("rtmp://u1", false);
        room.removePublishStreamUrl("rtmp://u1");
        room.joinChannel(config("app", 7));
        GlobalHolder holder = GlobalHolder.getInstance();
        // The publish manager exists only once the join's answer has run.
        assertNull(holder.getRtcPublishStreamManager("room"));

        idle(0);
        RtcPublishStreamManager publish = holder.getRtcPublishStreamManager("room");
        assertEquals(Arrays.asList("rtmp://u2", "rtmp://u1"), publish.getPublishStreamUrls());
        // Once joined, changes apply to the manager at once and are mirrored in RoomJni in the
        // same order.
        room.addPublishStreamUrl("rtmp://u3", false);
        room.removePublishStreamUrl("rtmp://u2");
        assertEquals(Arrays.asList("rtmp://u1", "rtmp://u3"), publish.getPublishStreamUrls());
        assertEquals(publish.getPublishStreamUrls(), RoomJni.getInstance().getPublishStreamUrls("room"));

        // Leaving drops both the manager and RoomJni's list. The queue starts empty again, so the
        // next join carries only u4.
        room.leaveChannel();
        assertNull(holder.getRtcPublishStreamManager("room"));
        assertTrue(RoomJni.getInstance().getPublishStreamUrls("room").isEmpty());
        room.addPublishStreamUrl("rtmp://u4", false);
        room.joinChannel(config("app", 7));
        idle(0);
        assertEquals(Arrays.asList("rtmp://u4"), holder.getRtcPublishStreamManager("room").getPublishStreamUrls());
    }

    @Test
    public void leaveAndDestroy() {
        RtcChannelManager room = manager("room");
        room.joinChannel(config("app", 7));
        idle(0);
        // The data stream works only while joined, and the same id returns -3 after the leave.
        int stream = room.createDataStream(true, true);
        assertEquals(0, room.sendStreamMessage(stream, new byte[]{1}));
        mEvents.clear();

        room.leaveChannel();
        assertEquals(1, mEvents.size());
        assertTrue(mEvents.get(0).startsWith("[room 3, "));
        assertEquals(1, room.getConnectionState());
        assertEquals(-3, room.sendStreamMessage(stream, new byte[]{1}));

        // A pending join is cancelled: the server's answer no longer reaches the channel.
        room.joinChannel(config("app", 7));
        room.leaveChannel();
        idle(0);
        // The second leave adds one event 3, and the cancelled join adds nothing on idle.
        assertEquals(2, mEvents.size());

        // Destroy frees the broadcaster place and stops the server messages.
        RtcChannelManager fresh = manager("fresh");
        assertEquals(0, fresh.setRole(1));
        fresh.destroy();
        // Removed from the list so destroyManagers does not destroy it a second time.
        mManagers.remove(fresh);
        // With fresh destroyed, role 1 is free again, so a new channel can take it.
        assertEquals(0, manager("other").setRole(1));
        mEvents.clear();
        GlobalHolder.getInstance().sendSyncGlobalServerMessage(RtcGlobalServerMessage.USER_ROLE_CHANGED, "fresh", 7L, 1);
        assertTrue(mEvents.isEmpty());
    }
}
