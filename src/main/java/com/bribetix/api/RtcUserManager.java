/*
 * Tracks a channel's users by uid in a concurrent map, together with the owner's uid; putting a
 * user whose uid is known replaces the earlier entry.
 */
package com.bribetix.api;

import com.bribetix.library.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users of one channel, and which of them is the local owner.
 */
public class RtcUserManager {

    private final Map<Long, User> mUsers = new ConcurrentHashMap<>();
    private long mOwnerId;

    public void putOrUpdateUser(User user) {
        mUsers.put(user.mUid, user);
    }

    public void setOwnerId(long ownerId) {
        mOwnerId = ownerId;
    }
}
