/*
 * Null paths count as missing and cannot be deleted; deleteFile fails on a non-empty directory, as
 * File.delete does.
 */
package com.garrora.xes.app.common.utils.storeage;

import java.io.File;

public class FileUtil {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
