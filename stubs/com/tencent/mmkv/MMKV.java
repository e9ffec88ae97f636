// Stand-in for MMKV (com.tencent:mmkv), whose native code runs only on Android devices:
// initialize sets up its folder and returns it.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {

    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }
}
