// Stand-in for the maker's logger library (not served): where the log files go and the online/offline mode.
package com.cytato.logger.log;

import android.app.Application;

import java.io.File;

public class LogConfig {

    static File logDir;
    /** Online mode writes the log files only; offline mode also prints to the Android log. */
    static boolean online;

    public static void init(Application application, boolean onLine) {
        logDir = new File(application.getFilesDir(), "logs");
        logDir.mkdirs();
        online = onLine;
    }
}
