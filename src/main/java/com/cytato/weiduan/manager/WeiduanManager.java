/*
 * Holds process-wide SDK settings in one lazily created instance: host-supplied version, OS,
 * device and guid strings, plus one player and one publisher parameter object that callers fill in
 * through the returned references. initSDK stores the application that the log setup later reads,
 * so it should run before setEnvironment, which switches the Constants environment, reloads it and
 * initializes logging. The static helpers send every log line to the logger named TAL.
 */
package com.cytato.weiduan.manager;

import android.app.Application;
import android.content.Context;

import com.cytato.commonutils.ApplicationUtils;
import com.cytato.livesdk.utils.SdkLogPrinter;
import com.cytato.logger.log.LogConfig;
import com.cytato.logger.log.LogManager;
import com.cytato.weiduan.bean.PlayerParamsInfo;
import com.cytato.weiduan.bean.PublisherParamsInfo;
import com.cytato.weiduan.utils.Constants;

public class WeiduanManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before the constructor's writes are visible.
     */
    private static volatile WeiduanManager sInstance;

    /**
     * Created once per instance and never replaced; the getter returns this same object, so
     * changes made by one caller are seen by all.
     */
    private final PlayerParamsInfo mPlayerParamsInfo = new PlayerParamsInfo();
    private final PublisherParamsInfo mPublisherParamsInfo = new PublisherParamsInfo();

    private String version;
    private String vaVersion;

    private String osVersion;

    private String guid;

    private String device_type;

    private WeiduanManager() {
    }

    public static WeiduanManager getInstance() {
        if (sInstance == null) {
            synchronized (WeiduanManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and acquiring the lock.
                if (sInstance == null) {
                    sInstance = new WeiduanManager();
                }
            }
        }
        return sInstance;
    }

    public void setEnvironment(Constants.ENVIRONMENT_VARIABLE varEnvironment) {
        Constants.environment = varEnvironment;
        // Reload runs after the field is set so that values derived from the environment follow
        // the new choice.
        Constants.RELOAD();
        // Only ONLINE counts as online; every other environment passes false to the log setup.
        boolean onLineEnv = varEnvironment == Constants.ENVIRONMENT_VARIABLE.ONLINE;
        loginit(onLineEnv);
    }

    public Constants.ENVIRONMENT_VARIABLE getEnvironment() {
        return Constants.environment;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Fixed build values, unrelated to the host version stored through setVersion.
     */
    public int versionCode() {
        return 115;
    }

    public String versionName() {
        return "2.0.6.53";
    }

    public void setVersion(String app_version) {
        this.version = app_version;
    }

    public void setVaVersion(String vaVersion) {
        this.vaVersion = vaVersion;
    }

    public WeiduanManager initSDK(Context context) {
        // Keeps the application context rather than the passed context; the cast assumes that
        // context is an Application.
        ApplicationUtils.setApplication((Application) context.getApplicationContext());
        SdkLogPrinter.loge("WeiduanManager initSDK [ %s ]", context);
        return this;
    }

    private void loginit(boolean onLineEnv) {
        LogConfig.init(ApplicationUtils.getApplication(), onLineEnv);
    }

    public static void logInfo(String content, Object... args) {
        LogManager.getLogger("TAL").log(content, args);
    }

    /**
     * Same as e; both log at error level on the TAL logger.
     */
    public static void loge(String content, Object... args) {

        LogManager.getLogger("TAL").e(content, args);
    }

    public static void logTag(String tag, String content) {
        LogManager.getLogger("TAL").logTag(tag, content);
    }

    public static void e(String content, Object... args) {
        LogManager.getLogger("TAL").e(content, args);
    }

    public void reportLog(String url, String guid, String requestPath) {
        // Uses the guid argument as given, not the stored guid field.
        LogManager.reportLog(url, guid, requestPath, Constants.URL.API_CLOUD_CONTROL);
    }

    public String getVaVersion() {
        return vaVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDeviceType() {
        return device_type;
    }

    public void setDeviceType(String device_type) {
        this.device_type = device_type;
    }

    public PlayerParamsInfo getPlayerParamsInfo() {
        return mPlayerParamsInfo;
    }

    public PublisherParamsInfo getPublisherParamsInfo() {
        return mPublisherParamsInfo;
    }
}
