/*
 * Gives the whole SDK one instance that holds the shared handlers and configs plus per-channel
 * state. initRtcChannel creates a channel's managers and statistics together. clearChannelData
 * drops the managers, but the statistics stay until resetChannelAVStatistical, so they can still
 * be read after the leave. Global server messages fan out synchronously to the registered
 * callbacks, and only one channel at a time may hold the broadcaster role.
 */
package com.bribetix.library;

import com.bribetix.api.InterCorrectionManager;
import com.bribetix.api.RtcPublishStreamManager;
import com.bribetix.api.RtcUserManager;
import com.bribetix.constants.RtcGlobalServerMessage;
import com.bribetix.expansion.bean.RtcStats;
import com.bribetix.handler.AVStreamPublishHandler;
import com.bribetix.inter.IRtcGlobalAVHolder;
import com.bribetix.inter.OnRtcGlobalServerMessageCallBack;
import com.bribetix.log.RtcEventReportLogger;
import com.bribetix.log.RtcHeartbeatReporter;
import com.bribetix.log.RtcInterCallReportLogger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide registry of the SDK: the shared handlers and configs, the managers and reporters
 * of each channel, the one broadcaster channel, and the channels that receive global server messages.
 */
public class GlobalHolder implements IRtcGlobalAVHolder {

    private static final GlobalHolder INSTANCE = new GlobalHolder();

    /**
     * Shared by all channels; RtcChannelAVManager sets mute flags here by channel name.
     */
    private final AVStreamPublishHandler mAVStreamPublishHandler = new AVStreamPublishHandler();
    /**
     * One connection counter for all channels together.
     */
    private final GlobalChannelConfig mGlobalChannelConfig = new GlobalChannelConfig();
    private final GlobalAudioConfig mGlobalAudioConfig = new GlobalAudioConfig();
    private final GlobalVideoConfig mGlobalVideoConfig = new GlobalVideoConfig();
    private final InterCorrectionManager mInterCorrectionManager = new InterCorrectionManager();
    /**
     * Copy-on-write, so callbacks can register or unregister during a delivery while the running
     * loop keeps the old list.
     */
    private final List<OnRtcGlobalServerMessageCallBack> mServerMessageCallBacks = new CopyOnWriteArrayList<>();
    /**
     * Call reporters by channel, from initChannelInterInvokeReporter until removal; events for a
     * channel without one are dropped.
     */
    private final Map<String, RtcInterCallReportLogger> mInterInvokeReporters = new ConcurrentHashMap<>();
    /**
     * Filled by initRtcChannel and emptied by clearChannelData.
     */
    private final Map<String, ChannelData> mChannelData = new ConcurrentHashMap<>();
    /** Statistics of each channel, from its join success until they are reset after it leaves. */
    private final Map<String, RtcStats> mRtcStats = new ConcurrentHashMap<>();
    /**
     * Read and written only inside setRoleForBroadcaster under this object's lock; null while no
     * channel is broadcaster.
     */
    private String mBroadcasterChannelName;

    /** What a channel holds from its join success until clearChannelData. */
    private static class ChannelData {
        final RtcPublishStreamManager mPublishStreamManager;
        final RtcUserManager mUserManager = new RtcUserManager();
        final UserDeviceManager mAudioDeviceManager = new UserDeviceManager();
        final UserDeviceManager mDeviceManager = new UserDeviceManager();
        final RtcHeartbeatReporter mHeartbeatReporter = new RtcHeartbeatReporter();

        ChannelData(String channelName) {
            // Built with the channel's name, so its url changes reach RoomJni for that channel.
            mPublishStreamManager = new RtcPublishStreamManager(channelName);
        }
    }

    public static GlobalHolder getInstance() {
        return INSTANCE;
    }

    public AVStreamPublishHandler getAVStreamPublishHandler() {
        return mAVStreamPublishHandler;
    }

    public GlobalChannelConfig getGlobalChannelConfig() {
        return mGlobalChannelConfig;
    }

    public GlobalAudioConfig getGlobalAudioConfig() {
        return mGlobalAudioConfig;
    }

    public GlobalVideoConfig getGlobalVideoConfig() {
        return mGlobalVideoConfig;
    }

    public InterCorrectionManager getInterCorrectionManager() {
        return mInterCorrectionManager;
    }

    public IRtcGlobalAVHolder getGlobalAVInterface() {
        return this;
    }

    /**
     * Only one channel may be broadcaster (role 1) at a time: another channel asking for it gets -1.
     * Any other role frees the place if this channel held it.
     */
    public synchronized int setRoleForBroadcaster(String channelName, int role) {
        if (role == 1) {
            // For example, if channel a holds the place, b asking for 1 gets -1, a asking again
            // gets 0, and a moving to 2 frees the place for b.
            if (mBroadcasterChannelName != null && !mBroadcasterChannelName.equals(channelName)) {
                return -1;
            }
            mBroadcasterChannelName = channelName;
        } else if (channelName.equals(mBroadcasterChannelName)) {
            mBroadcasterChannelName = null;
        }
        return 0;
    }

    public void addRtcGlobalServerMessageCallback(OnRtcGlobalServerMessageCallBack callBack) {
        mServerMessageCallBacks.add(callBack);
    }

    public void removeRtcGlobalServerMessageCallback(OnRtcGlobalServerMessageCallBack callBack) {
        mServerMessageCallBacks.remove(callBack);
    }

    /**
     * Hands a message to every channel on the calling thread; the arguments are those that the
     * message names.
     */
    public void sendSyncGlobalServerMessage(RtcGlobalServerMessage message, Object... args) {
        // Every callback receives every message, whatever channel it names, on the caller's thread
        // and in the order of registration.
        for (OnRtcGlobalServerMessageCallBack callBack : mServerMessageCallBacks) {
            switch (message) {
                case NETWORK_CONNECT_STATE_CHANGED:
                    // Arguments are cast in the order the enum lists them, so a missing argument
                    // or one of the wrong type throws while the message is delivered.
                    callBack.onGlobalConnectionStateChanged((String) args[0], (int) args[1], (int) args[2]);
                    break;
                case CONNECT_ID_REPORT:
                    callBack.onGlobalConnectIdReport((String) args[0]);
                    break;
                case USER_ROLE_CHANGED:
                    // The uid must arrive boxed as a Long; an Integer fails the cast with
                    // ClassCastException, and the same holds for USER_JOINED and USER_OFFLINE.
                    callBack.onGlobalUserRoleChanged((String) args[0], (long) args[1], (int) args[2]);
                    break;
                case CHANNEL_REFRESH_TOKEN:
                    callBack.onGlobalChannelRefreshToken((String) args[0], (String) args[1], (int) args[2],
                            (int) args[3], (int) args[4]);
                    break;
                case USER_JOINED:
                    callBack.onGlobalUserJoined((String) args[0], (long) args[1], (int) args[2]);
                    break;
                case USER_OFFLINE:
                    callBack.onGlobalUserOffline((String) args[0], (long) args[1], (int) args[2]);
                    break;
                case USER_DEVICE_UPDATE:
                    // Device messages carry no channel name, so every channel's callback receives
                    // them.
                    callBack.onGlobalUserDeviceUpdate((int) args[0], (UserDeviceConfig) args[1]);
                    break;
                case AUDIO_DEVICE_LIST_UPDATED:
                    callBack.onGlobalAudioDeviceListUpdated((UserDeviceConfig) args[0]);
                    break;
            }
        }
    }

    public RtcInterCallReportLogger initChannelInterInvokeReporter(String channelName) {
        // A second call for the same channel replaces the earlier reporter in the map.
        RtcInterCallReportLogger reporter = new RtcInterCallReportLogger(channelName);
        mInterInvokeReporters.put(channelName, reporter);
        return reporter;
    }

    public void removeChannelInterInvokeReporter(String channelName) {
        mInterInvokeReporters.remove(channelName);
    }

    public void handleRtcInterEventReport(String channelName, int event) {
        RtcInterCallReportLogger reporter = mInterInvokeReporters.get(channelName);
        if (reporter != null) {
            reporter.handleReportEvent(event);
        }
    }

    public RtcEventReportLogger initChannelEventReporter(String appId, String channelName, long uid, int role, String connectId) {
        // A new reporter on every call that is not stored here, so the caller owns it.
        return new RtcEventReportLogger(appId, channelName, uid, role, connectId);
    }

    /**
     * Each channel holds its own event reporter; the holder keeps none.
     */
    public void removeChannelEventReporter(String channelName) {
    }

    /**
     * Creates the managers of a channel that has joined.
     */
    public void initRtcChannel(String channelName, long uid, int role, String connectId) {
        // Joining a name again replaces its managers with new empty ones and its statistics with a
        // fresh object.
        mChannelData.put(channelName, new ChannelData(channelName));
        RtcStats stats = new RtcStats();
        stats.setChannelName(channelName);
        mRtcStats.put(channelName, stats);
    }

    public void clearChannelData(String channelName) {
        // Statistics stay in place so they can be read after the leave.
        mChannelData.remove(channelName);
    }

    public RtcUserManager getUserManager(String channelName) {
        ChannelData data = mChannelData.get(channelName);
        // Null before initRtcChannel or after clearChannelData; the other per-channel getters
        // behave the same way.
        return data == null ? null : data.mUserManager;
    }

    public UserDeviceManager getAudioDeviceManager(String channelName) {
        ChannelData data = mChannelData.get(channelName);
        return data == null ? null : data.mAudioDeviceManager;
    }

    public UserDeviceManager getDeviceManager(String channelName) {
        ChannelData data = mChannelData.get(channelName);
        return data == null ? null : data.mDeviceManager;
    }

    public RtcPublishStreamManager getRtcPublishStreamManager(String channelName) {
        ChannelData data = mChannelData.get(channelName);
        return data == null ? null : data.mPublishStreamManager;
    }

    public RtcHeartbeatReporter getRtcHeartbeatReporter(String channelName) {
        ChannelData data = mChannelData.get(channelName);
        return data == null ? null : data.mHeartbeatReporter;
    }

    @Override
    public RtcStats getRtcStats(String channelName) {
        // Present from initRtcChannel until resetChannelAVStatistical, and null otherwise;
        // clearChannelData does not remove it.
        return mRtcStats.get(channelName);
    }

    @Override
    public void resetChannelAVStatistical(String channelName) {
        // The entry is removed rather than zeroed, so reads give null until the next
        // initRtcChannel.
        mRtcStats.remove(channelName);
    }
}
