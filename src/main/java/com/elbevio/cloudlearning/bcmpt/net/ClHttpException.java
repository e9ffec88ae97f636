/*
 * Carries a failed request's message together with the exception that caused it.
 */
package com.elbevio.cloudlearning.bcmpt.net;

/** A failed request. */
public class ClHttpException extends Exception {

    public ClHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
