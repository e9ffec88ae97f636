package per.goweii.anylayer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Stand-in for AnyLayer's DialogLayer: shows its content view in a plain Dialog over the given
 * background colour. The background blur is not drawn.
 */
public class DialogLayer {

    private final Dialog dialog;
    private View contentView;
    private int backgroundColor;

    public DialogLayer(Context context) {
        dialog = new Dialog(context);
    }

    public DialogLayer contentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public DialogLayer backgroundBlurPercent(float percent) {
        return this;
    }

    public DialogLayer backgroundColorInt(int color) {
        backgroundColor = color;
        return this;
    }

    public void show() {
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
