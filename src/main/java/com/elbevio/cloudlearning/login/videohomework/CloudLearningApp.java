package com.elbevio.cloudlearning.login.videohomework;

import android.app.Application;

import com.elbevio.cloudlearning.bcmpt.base.BcmptInitor;

/**
 * The app's start: sets up the context holders and settings that the screens read at run time.
 */
public class CloudLearningApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BcmptInitor.context = this;
    }
}
