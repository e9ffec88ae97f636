/*
 * An immutable record of one user's channel, uid and role, set once in the constructor and read
 * through public final fields.
 */
package com.bribetix.library;

public class User {

    public final String mChannelName;
    public final long mUid;
    public final int mRole;

    public User(String channelName, long uid, int role) {
        mChannelName = channelName;
        mUid = uid;
        mRole = role;
    }
}
