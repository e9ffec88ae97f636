// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: UserInfo, with only the members this project calls.
package com.ss.bytertc.engine;

public class UserInfo {
    private final String uid;
    private final String extraInfo;

    public UserInfo(String uid, String extraInfo) {
        this.uid = uid;
        this.extraInfo = extraInfo;
    }

    public String getUid() {
        return uid;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
