/*
 * Subclasses give the count, bind each row and handle selection; this class builds the rows in
 * initView, keeps which index is selected and marks it. selectedIndex outlives the views, so if
 * initView runs again on the same dialog the earlier choice is marked again.
 */
package com.elbevio.cloudlearning.login.videohomework.magical;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrora.xes.app.common.ktx.widget.dialogfragment.BottomAnimDialog;
import com.elbevio.login.R;

import java.util.Objects;

/**
 * The right-hand panel of the background and sticker dialogs: a list of effects where tapping one selects
 * it and tapping it again clears it.
 */
abstract class HomeworkVideoEffectDialog extends BottomAnimDialog {

    /**
     * -1 means no effect is selected.
     */
    private int selectedIndex = -1;
    /**
     * Both stay null until initView, so refreshing and rotating do nothing before then.
     */
    private View effectContent;
    private LinearLayout effectList;

    abstract int getEffectCount();

    abstract void bindEffect(int index, ImageView img, TextView name);

    /** Tells the listener of a tap on the effect at index. */
    abstract void onEffectSelected(int index, boolean selected);

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        effectContent = getView().findViewById(R.id.effectContent);
        effectList = getView().findViewById(R.id.effectList);
        for (int i = 0; i < getEffectCount(); i++) {
            View item = getLayoutInflater().inflate(R.layout.login_homework_video_effect_item, effectList, false);
            bindEffect(i, item.findViewById(R.id.effectImg), item.findViewById(R.id.effectName));
            // A copy of i, because the lambda needs a value that does not change.
            int index = i;
            item.setOnClickListener(v -> select(index));
            effectList.addView(item);
        }
        refreshSelected();
        // Zero dim keeps the camera preview behind fully visible.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setDimAmount(0);
    }

    private void select(int index) {
        // With 2 selected, tapping 2 gives -1 and tells the listener (2, false); tapping 4 then
        // gives 4 and (4, true).
        selectedIndex = index == selectedIndex ? -1 : index;
        refreshSelected();
        // Called after the highlight changes, with the tapped index even when it was cleared.
        onEffectSelected(index, selectedIndex == index);
    }

    private void refreshSelected() {
        if (effectList == null) return;
        for (int i = 0; i < effectList.getChildCount(); i++) {
            effectList.getChildAt(i).setSelected(i == selectedIndex);
        }
    }

    /**
     * Clears silently: unlike a tap, the listener is not told.
     */
    public void clearSelected() {
        selectedIndex = -1;
        refreshSelected();
    }

    public void rotateTips(int orientation) {
        if (effectContent != null) HomeworkVideoTipView.rotate(effectContent, orientation);
    }

    @Override
    public int getAnimations() {
        return R.style.login_dialogRightAnimation200;
    }

    @Override
    public float getLayoutWidth() {
        // Width 0.28 and height 1 at the END edge, with the right-hand animation, give the side
        // panel.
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
