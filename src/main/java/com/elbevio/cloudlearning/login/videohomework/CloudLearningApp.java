/*
 * Runs once per process before any activity is created, storing the application context and
 * pointing shared libraries at this app.
 */
package com.elbevio.cloudlearning.login.videohomework;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.garrora.xes.app.netbusiness.NetBusinessHelper;
import com.garrora.xes.app.web.OfflineLoadCollector;
import com.garrora.xes.app.web.utils.OffLineLoadManager;

import java.io.File;

import com.elbevio.cloudlearning.R;
import com.elbevio.cloudlearning.bcmpt.base.BcmptInitor;
import com.garrora.xes.app.common.ktx.constant.XesApplicationUtil;

/**
 * The app's start: sets up the context holders and settings that the screens read at run time.
 */
public class CloudLearningApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically so code without its own context can use this one.
        BcmptInitor.context = this;
        XesApplicationUtil.INSTANCE.setBuildMode(getResources().getInteger(R.integer.build_mode));
        NetBusinessHelper.init(this);
        // The debug flag is true only when the installed package is marked debuggable.
        OfflineLoadCollector.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, getPackageName());
        // Offline content lives under an "offline" folder in the app's internal files directory.
        OffLineLoadManager.INSTANCE.setRootPath(new File(getFilesDir(), "offline").getAbsolutePath());
    }
}
