/*
 * Data model for a video homework task, built from JSON field names and carried between screens as
 * Serializable intent extras. The outer object holds the upload base URL, the bucket path, task
 * tips and a config URL. VirtualInfo adds the book, media links, effect switches and asset lists.
 * The playback screen reads VirtualInfo from its intent for tracking and hands it back to the
 * recorder when the student cancels.
 */
package com.elbevio.cloudlearning.login.videohomework;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeworkVideoBean implements Serializable {

    public String baseUrl;
    public String bucketPath;
    //任务提示
    public String taskTips;

    public String configUrl;

    public VirtualInfo virtualInfo;
    /**
     * Passed whole through intents as the "virtualInfo" extra, so every nested type is
     * Serializable too.
     */
    public static class VirtualInfo implements Serializable {
        @SerializedName("bookId")
        public Integer bookId;

        @SerializedName("title")
        public String title;

        @SerializedName("thumburl")
        public String thumburl;

        @SerializedName("audioUrl")
        public String audioUrl;

        @SerializedName("videoUrl")
        public String videoUrl;

        @SerializedName("openVirtualBackground")
        public Boolean openVirtualBackground = false;

        @SerializedName("openstickerSpecialEffects")
        public Boolean openstickerSpecialEffects = false;

        @SerializedName("shootingTips")
        public String shootingTips;

        @SerializedName("shootingTipsImgUrl")
        public String shootingTipsImgUrl;

        @SerializedName("queId")
        public String queId;//题目id

        @SerializedName("virtualBackground")
        public List<VirtualBackgroundDTO> virtualBackground;
        @SerializedName("stickerSpecialEffects")
        public List<StickerSpecialEffectsDTO> stickerSpecialEffects;

        /**
         * Each entry carries a pad and a phone variant of the same asset, each with its own
         * thumbnail; the sticker entries below have the same shape.
         */
        public static class VirtualBackgroundDTO implements Serializable {
            @SerializedName("id")
            public String id;
            @SerializedName("padThumburl")
            public String padThumburl;
            @SerializedName("padUlr")
            public String padUlr;
            @SerializedName("phoneUlr")
            public String phoneUlr;
            @SerializedName("phoneThumburl")
            public String phoneThumburl;
        }

        public static class StickerSpecialEffectsDTO implements Serializable {
            @SerializedName("id")
            public String id;
            @SerializedName("padThumburl")
            public String padThumburl;
            @SerializedName("padUlr")
            public String padUlr;
            @SerializedName("phoneUlr")
            public String phoneUlr;
            @SerializedName("phoneThumburl")
            public String phoneThumburl;
        }
    }

}
