/*
 * Immutable settings read by AliyunLogManager.write. isEnable must be true and path non-null
 * before anything is written, and every commonParams entry is copied into each record.
 */
package com.garrora.aliyun.fulllink.base.model;

import java.util.Map;

/**
 * Set-up of the log managers: the process, the folder their records go to, the fields every record carries.
 */
public class AliyunInitModel {

    public final String processName;
    public final String path;
    public final boolean isDebug;
    public final Map<String, String> commonParams;
    public final boolean isEnable;

    public AliyunInitModel(String processName, String path, boolean isDebug, Map<String, String> commonParams, boolean isEnable) {
        this.processName = processName;
        this.path = path;
        this.isDebug = isDebug;
        this.commonParams = commonParams;
        this.isEnable = isEnable;
    }
}
