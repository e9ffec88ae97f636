/*
 * The builder gathers the title, text and buttons. show() creates the dialog and only then
 * replaces each button's click handler, because the buttons exist only after the dialog is shown.
 */
package com.garrora.xes.app.resource.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/** A title, a text and two buttons; a button runs its listener, then closes the dialog. */
public class CommonDialog {
    private final AlertDialog.Builder builder;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public CommonDialog(Activity activity) {
        // Not cancelable, so back presses and outside taps never close it; only the buttons do.
        builder = new AlertDialog.Builder(activity).setCancelable(false);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setContent(String content) {
        builder.setMessage(content);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        // A null builder listener still creates the button; its real handler is attached in
        // show().
        builder.setPositiveButton(text, null);
        positiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, null);
        negativeListener = listener;
    }

    public void show() {
        AlertDialog dialog = builder.show();
        bind(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener);
        bind(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener);
    }

    private static void bind(AlertDialog dialog, int which, View.OnClickListener listener) {
        if (listener != null) {
            // A button whose listener is null keeps the platform handler, which closes the dialog
            // without any callback.
            dialog.getButton(which).setOnClickListener(v -> {
                listener.onClick(v);
                // Replacing the button's handler also removes its automatic close, so dismiss is
                // called here after the listener.
                dialog.dismiss();
            });
        }
    }
}
