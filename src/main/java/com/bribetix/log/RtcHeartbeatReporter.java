package com.bribetix.log;

/**
 * The heartbeat of one joined channel, which carries the user's role.
 */
public class RtcHeartbeatReporter {

    private int mRoleType;

    public RtcHeartbeatReporter(int roleType) {
        mRoleType = roleType;
    }

    public void setRoleType(int roleType) {
        mRoleType = roleType;
    }
}
