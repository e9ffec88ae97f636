/*
 * setRoleType has an empty body, so any role, passed at any time and in any order, has no effect.
 */
package com.bribetix.log;

/**
 * The heartbeat of one joined channel, which carries the user's role. The heartbeat goes to the
 * SDK's report server, which this program doesn't have, so the role is not kept.
 */
public class RtcHeartbeatReporter {

    public void setRoleType(int roleType) {
    }
}
