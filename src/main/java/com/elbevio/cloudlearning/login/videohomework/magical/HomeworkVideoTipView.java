/*
 * Inflates the tips layout into this FrameLayout and keeps its content, text and image views.
 * Callers fill the layer with setTips and setTipsImage and wire the close button with
 * setCloseListener. rotateTips turns only the content block, through the static rotate that other
 * code in this package can call for its own panels.
 */
package com.elbevio.cloudlearning.login.videohomework.magical;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elbevio.login.R;

/**
 * The recorder's layer with the shooting tips: their text and image, and a close button.
 */
public class HomeworkVideoTipView extends FrameLayout {

    /**
     * tipContent is the block that rotateTips turns, not the whole layer.
     */
    private final View tipContent;
    private final TextView tipText;
    private final ImageView tipImage;

    public HomeworkVideoTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout as children of this view, so the
        // findViewById calls below find its views.
        inflate(context, R.layout.login_homework_video_tip_view, this);
        tipContent = findViewById(R.id.tipContent);
        tipText = findViewById(R.id.tipText);
        tipImage = findViewById(R.id.tipImage);
    }

    public void setCloseListener(OnClickListener listener) {
        // The button is looked up on every call, and a later listener replaces the earlier one.
        findViewById(R.id.tipClose).setOnClickListener(listener);
    }

    public void setTips(String tips) {
        tipText.setText(tips);
    }

    public void setTipsImage(String url) {
        // A null or empty url hides the image, but the Glide load below still runs in either case.
        tipImage.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        Glide.with(this).load(url).into(tipImage);
    }

    public void rotateTips(int orientation) {
        rotate(tipContent, orientation);
    }

    /**
     * Turns a panel of the recorder upright for its screen orientation code: 2, 1, -2, -1 map to rotations
     * 0, -90, 180, 90; other codes leave it as it is.
     */
    static void rotate(View view, int orientation) {
        if (orientation == NewHomeworkVideoRecordActivity.SCREEN_LANDSCAPE_LEFT) {
            // setRotation is absolute, so repeating the same code never stacks turns; an unknown
            // code keeps whatever rotation was set last.
            view.setRotation(0f);
        } else if (orientation == NewHomeworkVideoRecordActivity.SCREEN_PORTRAIT_UP) {
            view.setRotation(-90f);
        } else if (orientation == NewHomeworkVideoRecordActivity.SCREEN_LANDSCAPE_RIGHT) {
            view.setRotation(180f);
        } else if (orientation == NewHomeworkVideoRecordActivity.SCREEN_PORTRAIT_DOWN) {
            view.setRotation(90f);
        }
    }
}
