/*
 * No setter exists, so data stays null unless a JSON parser fills it.
 */
package com.elbevio.app.hd.basecommon.net;

/** The backend's answer: the payload under "data". */
public class BaseResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
