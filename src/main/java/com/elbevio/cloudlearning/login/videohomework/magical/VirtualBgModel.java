/*
 * Plain mutable holder with public fields and no behaviour of its own. Nothing here fills bitmap,
 * so it stays null until a caller sets it.
 */
package com.elbevio.cloudlearning.login.videohomework.magical;

import android.graphics.Bitmap;

/**
 * A background that the background dialog offers: the local blur (resId) or a picture from the network
 * (url, thumbUrl). bitmap holds the image once it is loaded.
 */
public class VirtualBgModel {
    public String id;
    public int resId;
    public String name;
    public HomeworkVideoBgDialog.BgType bgType;
    public String url;
    public String thumbUrl;
    public Bitmap bitmap;
}
