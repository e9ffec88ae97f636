/*
 * Plain holder that the sticker dialog reads by index: resId gives the image and the decoded
 * bitmap, and stickerType gives the label and the callback type.
 */
package com.elbevio.cloudlearning.login.videohomework.magical;

/**
 * A sticker that the sticker dialog offers: its local image and its type.
 */
public class StickerModel {
    public int resId;
    public HomeworkVideoStickerDialog.StickerType stickerType;
}
