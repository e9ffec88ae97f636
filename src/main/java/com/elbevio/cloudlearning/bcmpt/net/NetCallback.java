/*
 * Receives a request's outcome: the parsed data, or the exception and its message text.
 */
package com.elbevio.cloudlearning.bcmpt.net;

/** The answer of a request, called on the main thread. */
public abstract class NetCallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(ClHttpException exception, String message);
}
