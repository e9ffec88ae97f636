/*
 * Keeps one process-wide instance whose three concurrent maps hold, per user id, the latest volume
 * and the latest local video and audio statistics. Each update replaces the earlier entry for that
 * id, and removeVolume drops only the volume, leaving both statistics entries in place.
 */
package com.midatec.omni.log;

import com.midatec.omni.log.bean.LogAudioLocalStatistics;
import com.midatec.omni.log.bean.LogVideoLocalStatistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The latest volume and local statistics per user id, shared by every engine and channel of the process.
 */
public class LogCommonInfo {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private static final LogCommonInfo INSTANCE = new LogCommonInfo();

    /**
     * ConcurrentHashMap rejects null keys and values, so a null uid, or null stats in the two
     * statistics methods, throws NullPointerException.
     */
    private final Map<String, Integer> mVolumes = new ConcurrentHashMap<>();
    private final Map<String, LogVideoLocalStatistics> mLocalVideoStats = new ConcurrentHashMap<>();
    private final Map<String, LogAudioLocalStatistics> mLocalAudioStats = new ConcurrentHashMap<>();

    public static LogCommonInfo getInstance() {
        return INSTANCE;
    }

    public void updateVolume(String uid, int volume) {
        mVolumes.put(uid, volume);
    }

    public void removeVolume(String uid) {
        mVolumes.remove(uid);
    }

    public void LogStaticLocalVideoStats(String uid, LogVideoLocalStatistics stats) {
        mLocalVideoStats.put(uid, stats);
    }

    public void LogStaticLocalAudioStats(String uid, LogAudioLocalStatistics stats) {
        mLocalAudioStats.put(uid, stats);
    }
}
