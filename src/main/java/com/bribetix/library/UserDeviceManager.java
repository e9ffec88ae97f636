/*
 * Keeps the latest device list per uid; each update replaces the whole list for that uid while
 * holding the instance lock of the synchronized method.
 */
package com.bribetix.library;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio or video devices of each user in one channel.
 */
public class UserDeviceManager {

    private final Map<Long, List<UserDeviceConfig>> mUserDevices = new HashMap<>();

    public synchronized void updateUserDevice(long uid, List<UserDeviceConfig> configs) {
        mUserDevices.put(uid, configs);
    }
}
