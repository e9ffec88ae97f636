/*
 * Shows the task tips as a scrollable text panel in a bottom-anim dialog anchored at the end edge,
 * with no dim behind it. showTipsDialog stores the tips as arguments before showing, and initData
 * reads them back. rotateTips turns the panel to match the device orientation reported by the
 * recorder and swaps its width and height on quarter turns. It does nothing until initView has
 * found the panel.
 */
package com.elbevio.cloudlearning.login.videohomework;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.garrora.xes.app.common.ktx.widget.dialogfragment.BottomAnimDialog;
import com.elbevio.cloudlearning.login.videohomework.magical.NewHomeworkVideoRecordActivity;
import com.elbevio.login.R;

import java.util.Objects;

public class HomeworkVideoTipDialog extends BottomAnimDialog {

    private LinearLayout tipsContent;

    private TextView tipsTv;

    private String tipString;


    /**
     * The panel's first measured size. A zero means it is not yet measured; after the first
     * measurement it stays fixed, so quarter turns always swap the unrotated size.
     */
    private int originalW, originalH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_homework_video_tips_dialog, container);
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            tipString = getArguments().getString("tips");
        }
    }

    @Override
    public void initView() {
        tipsTv = getView().findViewById(R.id.tipsTv);
        tipsTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        tipsTv.setText(tipString);

        tipsContent = getView().findViewById(R.id.tipsContent);


        // Zero dim keeps the camera view behind fully visible; requireNonNull throws if the dialog
        // or its window is absent.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setDimAmount(0);
    }


    @Override
    public int getAnimations() {
        return R.style.login_dialogRightAnimation200;
    }

    /**
     * Arguments must be set before show(), because initData reads "tips" from them when the dialog
     * is built.
     */
    public void showTipsDialog(FragmentManager fm, String tips) {

        Bundle bundle = new Bundle();
        bundle.putString("tips", tips);
        setArguments(bundle);
        show(fm, "tipsDialog");
    }

    public void rotateTips(int orientation) {
        if (tipsContent != null) {
            // Posting defers the work until after layout, so getWidth and getHeight are no longer
            // zero on the first call.
            tipsContent.post(new Runnable() {
                @Override
                public void run() {

                    if (originalW == 0 || originalH == 0) {

                        originalW = tipsContent.getWidth();
                        originalH = tipsContent.getHeight();
                    }

                    // orientation codes: 2, 1, -2, -1 map to rotations 0, -90, 180, 90
                    if (orientation == NewHomeworkVideoRecordActivity.SCREEN_LANDSCAPE_LEFT) {
                        // Each branch runs only when the rotation differs from its target, so
                        // repeated calls with the same orientation leave size and offsets alone.
                        if (tipsContent.getRotation() != 0) {
                            tipsContent.setRotation(0f);
                            ViewGroup.LayoutParams layoutParams = tipsContent.getLayoutParams();
                            layoutParams.width = originalW;
                            layoutParams.height = originalH;
                            tipsContent.setLayoutParams(layoutParams);
                            tipsContent.setTranslationX(0);
                            tipsContent.setTranslationY(0);
                        }
                    } else if (orientation == NewHomeworkVideoRecordActivity.SCREEN_PORTRAIT_UP) {
                        if (tipsContent.getRotation() != -90) {
                            tipsContent.setRotation(-90f);
                            ViewGroup.LayoutParams layoutParams = tipsContent.getLayoutParams();
                            // Quarter turns swap the width and height so the rotated panel covers
                            // the same area on screen.
                            layoutParams.width = originalH;
                            layoutParams.height = originalW;

                            tipsContent.setLayoutParams(layoutParams);
                            // Example: with W 300 and H 1000 the box becomes 1000x300 and shifts
                            // by -350 in x and +350 in y. That puts its centre back where the
                            // unrotated centre was, so the rotation about that centre lands on the
                            // original area.
                            tipsContent.setTranslationX(-(originalH - originalW) / 2f);
                            tipsContent.setTranslationY(-(originalW - originalH) / 2f);
                        }
                    } else if (orientation == NewHomeworkVideoRecordActivity.SCREEN_LANDSCAPE_RIGHT) {
                        if (tipsContent.getRotation() != 180) {
                            tipsContent.setRotation(180f);
                            ViewGroup.LayoutParams layoutParams = tipsContent.getLayoutParams();
                            layoutParams.width = originalW;
                            layoutParams.height = originalH;
                            tipsContent.setLayoutParams(layoutParams);
                            tipsContent.setTranslationX(0);
                            tipsContent.setTranslationY(0);
                        }
                    } else if (orientation == NewHomeworkVideoRecordActivity.SCREEN_PORTRAIT_DOWN) {
                        if (tipsContent.getRotation() != 90) {
                            tipsContent.setRotation(90f);
                            ViewGroup.LayoutParams layoutParams = tipsContent.getLayoutParams();
                            layoutParams.width = originalH;

                            layoutParams.height = originalW;
                            tipsContent.setLayoutParams(layoutParams);
                            tipsContent.setTranslationX(-(originalH - originalW) / 2f);
                            tipsContent.setTranslationY(-(originalW - originalH) / 2f);
                        }
                    }
                }
            });

        }

    }

    @Override
    public float getLayoutWidth() {
        // Width and height are given as 0.28 and 1 and placed with END gravity, which puts the
        // panel on the end edge.
        return 0.28f;
    }

    @Override
    public float getLayoutHeight() {
        return 1;
    }

    @Override
    public int getLayoutPosition() {
        return Gravity.END;
    }
}
