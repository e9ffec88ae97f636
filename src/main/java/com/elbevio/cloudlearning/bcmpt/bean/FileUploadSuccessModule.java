/*
 * Immutable; AliYunFileHelper fills remoteURL with the endpoint-plus-key URL it has just uploaded
 * to.
 */
package com.elbevio.cloudlearning.bcmpt.bean;

/** The result of one finished upload: the object's remote URL. */
public class FileUploadSuccessModule {
    private final String remoteURL;

    public FileUploadSuccessModule(String remoteURL) {
        this.remoteURL = remoteURL;
    }

    public String getRemoteURL() {
        return remoteURL;
    }
}
