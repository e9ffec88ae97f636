/*
 * RELOAD builds the log-report URL from the server property and the current environment. The
 * static block runs it once when the class loads, so code that changes environment later must call
 * RELOAD again before reading the URL.
 */
package com.cytato.weiduan.utils;

/**
 * The SDK's environment and the URLs of the current one. The log-report server's address is a setting:
 * the system property {@code weiduan.log.server}.
 */
public class Constants {

    public enum ENVIRONMENT_VARIABLE {
        ONLINE, PRE, TEST
    }

    public static ENVIRONMENT_VARIABLE environment = ENVIRONMENT_VARIABLE.ONLINE;

    public static class URL {
        public static String API_CLOUD_CONTROL;
    }

    static {
        RELOAD();
    }

    /** Sets the URLs of {@link #environment}. */
    public static void RELOAD() {
        String server = System.getProperty("weiduan.log.server", "http://127.0.0.1:8091");
        String prefix = environment == ENVIRONMENT_VARIABLE.ONLINE ? "" : "/" + environment.name().toLowerCase();
        URL.API_CLOUD_CONTROL = server + prefix + "/cloudcontrol/log/report";
    }
}
