/*
 * Counts the activities of the whole application that are between onActivityStarted and
 * onActivityStopped, and reports only the changes of that count from 0 to 1 and from 1 to 0.
 */
package com.midatec.omni;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tells its listener when the app comes to the foreground (its first activity starts) or goes to the background (its
 * last started activity stops). clean() stops watching.
 */
public class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    public interface AppStateListener {
        void onAppStateChanged(boolean isActive);
    }

    private final Application mApplication;
    private final AppStateListener mListener;
    private int mStartedActivities;

    public AppLifecycleObserver(Context context, AppStateListener listener) {
        mListener = listener;
        // A null context skips registration, so the listener is never called; otherwise the
        // application context is cast to Application.
        mApplication = context == null ? null : (Application) context.getApplicationContext();
        if (mApplication != null) {
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    public void clean() {
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old count: the first start fires true, while a second activity
        // starting moves the count from 1 to 2 without a report.
        if (mStartedActivities++ == 0) {
            mListener.onAppStateChanged(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Android starts the next activity before it stops the previous one, so switching
        // activities goes 1, 2, 1 and never reports the background.
        if (--mStartedActivities == 0) {
            mListener.onAppStateChanged(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
