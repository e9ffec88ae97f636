package com.elbevio.cloudlearning.login.videohomework;

import android.app.Application;

/**
 * The app's start: sets up the context holders and settings that the screens read at run time.
 */
public class CloudLearningApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
