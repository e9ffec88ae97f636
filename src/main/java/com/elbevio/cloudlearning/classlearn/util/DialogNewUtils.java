/*
 * A shared holder for a plain message dialog that reports its closing to the caller.
 */
package com.elbevio.cloudlearning.classlearn.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogNewUtils {
    private static final DialogNewUtils INSTANCE = new DialogNewUtils();

    public static DialogNewUtils getInstance() {
        return INSTANCE;
    }

    /** Shows a message of one or more lines; the listener hears when it goes away. */
    public void showSimpleMutipleLineTextToast(Activity activity, String text, DialogInterface.OnDismissListener listener) {
        // The builder leaves the dialog cancelable, so closing it with back also reaches the
        // listener.
        new AlertDialog.Builder(activity).setMessage(text).setOnDismissListener(listener).show();
    }
}
