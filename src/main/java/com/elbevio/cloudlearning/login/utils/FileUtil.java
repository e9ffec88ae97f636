package com.elbevio.cloudlearning.login.utils;

/** The login module's name for the common {@link com.garrora.xes.app.common.utils.storeage.FileUtil}. */
public class FileUtil extends com.garrora.xes.app.common.utils.storeage.FileUtil {
}
