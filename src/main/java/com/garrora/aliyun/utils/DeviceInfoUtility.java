/*
 * Finds the current process by matching Process.myPid() against ActivityManager's list of running
 * processes.
 */
package com.garrora.aliyun.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class DeviceInfoUtility {

    /**
     * Name of the process this code runs in; the package name when the system doesn't list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service, a null list or no entry with this pid all lead to the package name,
        // so a secondary process may report the same name as the main one.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
