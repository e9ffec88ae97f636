package com.elbevio.cloudlearning.login.videohomework;

/**
 * Pairs the uploaded video address with the preview-open timestamp; the fields are
 * package-private.
 */
public class HomeworkVideoUploadResultBean {

    String videoUrl;

    long videoRecordTime;

}
