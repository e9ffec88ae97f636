/*
 * Passes message and cause unchanged to the bcmpt exception, so callers catching either type see
 * the same values.
 */
package com.elbevio.app.hd.basecommon.net;

/** A failed request, as bcmpt's ClHttpException. */
public class ClHttpException extends com.elbevio.cloudlearning.bcmpt.net.ClHttpException {

    public ClHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
