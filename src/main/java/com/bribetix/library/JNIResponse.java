/*
 * Holds exactly one Result value, set by the constructor and never changed; getResult returns it
 * as given, including null.
 */
package com.bribetix.library;

/**
 * A server's answer to a request.
 */
public class JNIResponse {

    public enum Result {
        SUCCESS,
        ERR_CONF_INVALIDPARAM,
        ERR_CONF_AUTHENTICATION,
        ERR_CONNECTION_CHANGED_BANNED_BY_SERVER
    }

    private final Result mResult;

    public JNIResponse(Result result) {
        mResult = result;
    }

    public Result getResult() {
        return mResult;
    }
}
