/*
 * Shows short toasts; both method names do the same thing, one simply forwarding to the other.
 */
package com.elbevio.cloudlearning.bcmpt.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        showToastShort(context, text);
    }
}
