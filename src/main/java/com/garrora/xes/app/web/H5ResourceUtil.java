/*
 * Keeps mutable static state shared by the whole process, a flag and a string map, and builds the
 * folder path of one offline resource.
 */
package com.garrora.xes.app.web;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The older offline scheme: resources of type and name kept under the app's files, "h5/type/name".
 */
public class H5ResourceUtil {

    public static boolean isOffline;

    /** key "host_resourceType" */
    public static Map<String, String> h5ResType = new HashMap<>();

    /**
     * Type comes before name in the path, although name is the first argument: resName "app" and
     * resType "js" give filesDir/h5/js/app.
     */
    public static String getRootDir(Context context, String resName, String resType) {
        return context.getFilesDir() + File.separator + "h5" + File.separator + resType + File.separator + resName;
    }
}
