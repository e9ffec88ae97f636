package com.elbevio.cloudlearning.login.videohomework;

/**
 * Pairs the uploaded video address with the preview-open timestamp; both players write the
 * fields.
 */
public class HomeworkVideoUploadResultBean {

    public String videoUrl;

    public long videoRecordTime;

}
