/*
 * One holder is shared by all callers: showing replaces any earlier dialog, and onDestroyLoading
 * also lets go of it.
 */
package com.elbevio.cloudlearning.bcmpt.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** One shared, non-cancelable loading dialog. */
public class LoadingDialogUtils {
    private static final LoadingDialogUtils INSTANCE = new LoadingDialogUtils();
    private Dialog dialog;

    public static LoadingDialogUtils getInstance() {
        return INSTANCE;
    }

    public void showLoadingDialog(Context context) {
        // The old dialog is closed before its field is overwritten, or nothing could close it
        // later.
        dismissDialog();
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onDestroyLoading() {
        dismissDialog();
        dialog = null;
    }
}
