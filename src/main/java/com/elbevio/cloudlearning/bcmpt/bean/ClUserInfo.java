/*
 * One shared instance is created when the class loads. With no setters its fields stay null, so
 * every getter returns null.
 */
package com.elbevio.cloudlearning.bcmpt.bean;

/** The signed-in student; sign-in is not part of this app, so the fields stay empty. */
public class ClUserInfo {
    private static final ClUserInfo INSTANCE = new ClUserInfo();
    private String areaCode;
    private String uid;
    private String studentId;
    private String name;
    private String userSex;

    /**
     * Protected so that UserInfo can extend it; a UserInfo is a separate object, and getInstance
     * still returns the base instance.
     */
    protected ClUserInfo() {
    }

    public static ClUserInfo getInstance() {
        return INSTANCE;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getUid() {
        return uid;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getUserSex() {
        return userSex;
    }
}
