package com.elbevio.app.hd.basecommon.bean;

import com.elbevio.cloudlearning.bcmpt.bean.ClUserInfo;

/** The same signed-in student as {@link ClUserInfo}. */
public class UserInfo extends ClUserInfo {
}
