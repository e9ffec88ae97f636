/*
 * Builds one log line per session event or statistics sample, tagged with the room, the user and
 * the current audio and video publish flags. The setters only change what later lines carry, and
 * nothing is written until a record method runs. Every record method funnels through report, which
 * puts the record name and that context first and hands the values to Logger as one array, so they
 * appear in the order each method passes them.
 */
package com.midatec.omni.log;

import com.midatec.omni.log.bean.LogAudioRemoteStatistics;
import com.midatec.omni.log.bean.LogMemoryStatistics;
import com.midatec.omni.log.bean.LogVideoRemoteStatistics;
import com.midatec.omni.logger.Logger;

/**
 * The report of one user's RTC session: room events, device and publish states and statistics. Each record is written
 * to the log as "LogReport <record> [values]".
 */
public class LogReport {
    /**
     * Fixed at construction. The room id and publish flags can change and are read at every
     * record, so a record written before setRoomid shows "room null".
     */
    private final long mUserid;
    private String mRoomid;
    private boolean mAudioPublished;
    private boolean mVideoPublished;

    public LogReport(long userid) {
        mUserid = userid;
    }

    public long getmUserid() {
        return mUserid;
    }

    public void setRoomid(String roomid) {
        mRoomid = roomid;
    }

    public void setAudioPublished(boolean published) {
        mAudioPublished = published;
    }

    public void setVideoPublished(boolean published) {
        mVideoPublished = published;
    }

    /**
     * The values arrive as an Object[], which selects Logger's varargs overload rather than the
     * tag-and-message one. For example, with room r1, user 7, audio published and video not,
     * joinRoom(120, 7, 0, "ok", 1) writes "LogReport joinRoom room r1 user 7 audio true video
     * false [120, 7, 0, ok, 1]".
     */
    private void report(String record, Object... values) {
        Logger.i("LogReport " + record + " room " + mRoomid + " user " + mUserid
                + " audio " + mAudioPublished + " video " + mVideoPublished, values);
    }

    public void joinRoom(int elapsed, long uid, int code, String message, int retry) {
        report("joinRoom", elapsed, uid, code, message, retry);
    }

    /**
     * This roomId is the caller's argument and is logged among the values, separately from the
     * stored room id in the prefix.
     */
    public void leaveRoom(String roomId, long uid, int code, String message, long elapsed) {
        report("leaveRoom", roomId, uid, code, message, elapsed);
    }

    public void roomDisconnect(String roomId, long uid, int code, String reason) {
        report("roomDisconnect", roomId, uid, code, reason);
    }

    public void roomReconnect(String roomId, long uid, int code, long startTime, long endTime, int count) {
        report("roomReconnect", roomId, uid, code, startTime, endTime, count);
    }

    public void deleteUser(long uid) {
        report("deleteUser", uid);
    }

    public void appStateChanged(int state) {
        report("appStateChanged", state);
    }

    public void addImportantEvents(String type, String event, String message, long uid) {
        report("event", type, event, message, uid);
    }

    public void addDeviceInfo(String device, String state, String message) {
        report("device", device, state, message);
    }

    /**
     * Unlike the stop records, this one carries no uid among its values, so only the prefix's user
     * id goes with it.
     */
    public void LogStartPublish(int mediaType) {
        report("startPublish", mediaType);
    }

    public void LogStopPublish(long uid, int mediaType) {
        report("stopPublish", uid, mediaType);
    }

    public void LogStopPlay(long uid, int mediaType) {
        report("stopPlay", uid, mediaType);
    }

    public void LogStaticRemoteVideoIn(long uid, int time) {
        report("remoteVideoIn", uid, time);
    }

    public void LogStaticRemoteAudioIn(long uid, int time) {
        report("remoteAudioIn", uid, time);
    }

    public void LogStaticUserAudioVolume(long uid, int volume) {
        report("volume", uid, volume);
    }

    public void LogLocalAudioSentBps(double kbps) {
        report("localAudioSent", kbps);
    }

    public void setGateWayRttAndAppCpu(int rtt, int cpuAppUsage) {
        report("gateway", rtt, cpuAppUsage);
    }

    /**
     * Logs three memory fields in a fixed order. stats must be non-null because its fields are
     * read directly.
     */
    public void LogStatisticsMemoryStats(LogMemoryStatistics stats) {
        report("memory", stats.memoryAppUsageInKbytes, stats.memoryAppUsageRatio, stats.memoryTotalUsageRatio);
    }

    /**
     * Only the size, frame-rate and bitrate fields go in this record. The delay, loss and
     * round-trip fields of the same object go in the transport record below, so logging a sample
     * in full takes both calls.
     */
    public void LogStaticRemoteVideoStats(LogVideoRemoteStatistics stats) {
        report("remoteVideo", stats.uid, stats.width, stats.height, stats.decoderOutputFrameRate,
                stats.rendererOutputFrameRate, stats.receivedBitrate);
    }

    public void LogStaticRemoteVideoTransportStats(LogVideoRemoteStatistics stats) {
        report("remoteVideoTransport", stats.uid, stats.delay, stats.packetLossRate, stats.vRtt);
    }

    /**
     * Writes every field of the audio sample, uid first.
     */
    public void LogStaticRemoteAudioStats(LogAudioRemoteStatistics stats) {
        report("remoteAudio", stats.uid, stats.jitterBufferDelay, stats.audioLossRate, stats.receivedBitrate,
                stats.aJitter, stats.aDecodeDur, stats.aRtt);
    }

    /**
     * The start and end records lead with the same timestamp, uid and streamId. Only the end
     * record adds the delay.
     */
    public void jitterRenderDelayStart(long timestamp, long uid, String streamId) {
        report("videoDelayStart", timestamp, uid, streamId);
    }

    public void jitterRenderDelayEnd(long timestamp, long uid, String streamId, long delay) {
        report("videoDelayEnd", timestamp, uid, streamId, delay);
    }

    public void audioJitterRenderDelayStart(long timestamp, long uid, String streamId) {
        report("audioDelayStart", timestamp, uid, streamId);
    }

    public void audioJitterRenderDelayEnd(long timestamp, long uid, String streamId, long delay) {
        report("audioDelayEnd", timestamp, uid, streamId, delay);
    }
}
