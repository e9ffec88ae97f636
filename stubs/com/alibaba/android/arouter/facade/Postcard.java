package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Stand-in for ARouter's Postcard: the extras for a path, and the navigation that starts the manifest's
 * Activity whose Route annotation names that path.
 */
public final class Postcard {

    private final String path;
    private final Bundle extras = new Bundle();

    public Postcard(String path) {
        this.path = path;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public void navigation(Activity activity, int requestCode) {
        try {
            ActivityInfo[] activities = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities) {
                Route route = Class.forName(info.name).getAnnotation(Route.class);
                if (route != null && route.path().equals(path)) {
                    activity.startActivityForResult(new Intent().setClassName(activity, info.name).putExtras(extras), requestCode);
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.w("ARouter", e);
        }
        // A miss only logs a warning here, where ARouter would also call onLost on a registered
        // DegradeService.
        Log.w("ARouter", "No route matched " + path);
    }
}
