/*
 * A plain mutable bean. AliYunFileHelper reads the token, key id and secret from the bean held in
 * BcmptConstant while its upload thread runs. isNeedDecrypt and getNeedDecrypt both read the one
 * needDecrypt field.
 */
package com.elbevio.cloudlearning.bcmpt.bean;

/**
 * Temporary upload credentials. Kotlin callers write the flag both as {@code needDecrypt} and as
 * {@code isNeedDecrypt}, so it has both getters.
 */
public class AliYunTokenBean {
    /**
     * Sent both in the x-oss-security-token header and inside the signed text, and the two must
     * match.
     */
    private String token;
    private String expiration;
    private String requestId;
    private String accessKeyId;
    /**
     * The HMAC-SHA1 key of every upload signature; a null secret makes the upload end in failure
     * with a NullPointerException message.
     */
    private String accessKeySecret;
    private boolean needDecrypt;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public boolean isNeedDecrypt() {
        return needDecrypt;
    }

    public boolean getNeedDecrypt() {
        return needDecrypt;
    }

    public void setNeedDecrypt(boolean needDecrypt) {
        this.needDecrypt = needDecrypt;
    }
}
