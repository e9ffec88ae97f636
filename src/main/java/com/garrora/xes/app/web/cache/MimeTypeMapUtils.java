/*
 * Guesses a file's MIME type from the extension at the end of its URL.
 */
package com.garrora.xes.app.web.cache;

import android.webkit.MimeTypeMap;

public class MimeTypeMapUtils {

    /**
     * Mime type of the file that the url names, from its extension; null when unknown.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Lower-casing first makes "a.PNG" look up "png".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
