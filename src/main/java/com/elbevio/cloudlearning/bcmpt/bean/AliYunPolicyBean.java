/*
 * Only the nested PolicyListBean holds data, as plain fields with getters and setters.
 * AliYunFileHelper signs with bucketName and sends the file to endpoint.
 */
package com.elbevio.cloudlearning.bcmpt.bean;

/** Upload policies: each entry names a bucket, its endpoint (a CNAME host) and its area. */
public class AliYunPolicyBean {

    public static class PolicyListBean {
        private String areaCode;
        private String bucketName;
        private String endpoint;
        private String uploadType;

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getUploadType() {
            return uploadType;
        }

        public void setUploadType(String uploadType) {
            this.uploadType = uploadType;
        }
    }
}
