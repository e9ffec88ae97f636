/*
 * Holds the upload credentials and bucket details returned by the upload-params request, mapped
 * from JSON by the serialized names. setAsGlobalUploadConfig copies them into static state in
 * BcmptConstant, and the activity calls it just before starting an upload.
 */
package com.elbevio.cloudlearning.classlearn.videohomework;

import com.elbevio.cloudlearning.bcmpt.bean.AliYunPolicyBean;
import com.elbevio.cloudlearning.bcmpt.bean.AliYunTokenBean;
import com.elbevio.cloudlearning.bcmpt.constant.BcmptConstant;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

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

    /** Stores these credentials as the global OSS policy and token that AliYunFileHelper uploads with. */
    public void setAsGlobalUploadConfig(String areaCode) {
        AliYunPolicyBean.PolicyListBean policyListBean = new AliYunPolicyBean.PolicyListBean();
        policyListBean.setAreaCode(areaCode);
        policyListBean.setBucketName(bucketName);
        // cnamehost is used as the upload endpoint.
        policyListBean.setEndpoint(cnamehost);
        policyListBean.setUploadType("ali");
        // Clearing first leaves exactly one policy, so each call replaces whatever an earlier
        // upload set.
        BcmptConstant.aliYunPolicyList.clear();
        BcmptConstant.aliYunPolicyList.add(policyListBean);
        AliYunTokenBean aliYunTokenBean = new AliYunTokenBean();
        aliYunTokenBean.setToken(token);
        aliYunTokenBean.setExpiration(expiration);
        aliYunTokenBean.setRequestId(requestId);
        aliYunTokenBean.setAccessKeyId(accessKeyId);
        aliYunTokenBean.setAccessKeySecret(accessKeySecret);
        // Keys are stored as received and marked as not needing decryption.
        aliYunTokenBean.setNeedDecrypt(false);
        BcmptConstant.aliYunTokenBean = aliYunTokenBean;
    }
}
