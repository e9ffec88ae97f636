package com.elbevio.cloudlearning.classlearn.videohomework;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Upload credentials and target returned by the params request and deserialized by Gson. The keys,
 * token, bucket and cnamehost are copied into the shared upload configuration.
 */
public class HomeworkVideoUploadParamsBean implements Serializable {
    @SerializedName("accessKeyId")
    public String accessKeyId;
    @SerializedName("accessKeySecret")
    public String accessKeySecret;
    @SerializedName("bucketName")
    public String bucketName;
    @SerializedName("expiration")
    public String expiration;
    @SerializedName("expiredTime")
    public Integer expiredTime;
    @SerializedName("requestId")
    public String requestId;
    @SerializedName("token")
    public String token;
    @SerializedName("region")
    public String region;
    @SerializedName("cnamehost")
    public String cnamehost;

}
