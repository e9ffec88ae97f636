package com.elbevio.cloudlearning.login.videohomework.magical;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.garrora.xes.app.common.ktx.widget.dialogfragment.BottomAnimDialog;
import com.elbevio.login.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A right-hand panel that lists the virtual backgrounds. Tapping one selects it, tapping it again clears it;
 * the listener hears both.
 */
public class HomeworkVideoBgDialog extends BottomAnimDialog {

    public enum BgType { Blurs, Pic }

    public interface OnBgSelectedListener {
        void onSelect(VirtualBgModel model, boolean selected);
    }

    private List<VirtualBgModel> bgList = new ArrayList<>();
    private OnBgSelectedListener selectedListener;
    private int selectedIndex = -1;
    private View effectContent;
    private LinearLayout effectList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_homework_video_bg_dialog, container);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        effectContent = getView().findViewById(R.id.effectContent);
        effectList = getView().findViewById(R.id.effectList);
        for (int i = 0; i < bgList.size(); i++) {
            VirtualBgModel model = bgList.get(i);
            View item = getLayoutInflater().inflate(R.layout.login_homework_video_effect_item, effectList, false);
            ImageView img = item.findViewById(R.id.effectImg);
            if (model.bgType == BgType.Pic) {
                Glide.with(this).load(model.thumbUrl).into(img);
            } else {
                img.setImageResource(model.resId);
            }
            ((TextView) item.findViewById(R.id.effectName)).setText(model.name);
            int index = i;
            item.setOnClickListener(v -> select(index));
            effectList.addView(item);
        }
        refreshSelected();
        // Zero dim keeps the camera preview behind fully visible.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setDimAmount(0);
    }

    private void select(int index) {
        selectedIndex = index == selectedIndex ? -1 : index;
        refreshSelected();
        selectedListener.onSelect(bgList.get(index), selectedIndex == index);
    }

    private void refreshSelected() {
        if (effectList == null) return;
        for (int i = 0; i < effectList.getChildCount(); i++) {
            effectList.getChildAt(i).setSelected(i == selectedIndex);
        }
    }

    public void setBgList(List<VirtualBgModel> bgList) {
        this.bgList = bgList;
    }

    public void setSelectedListener(OnBgSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void clearSelected() {
        selectedIndex = -1;
        refreshSelected();
    }

    public void showBgDialog(FragmentManager fm) {
        show(fm, "bgDialog");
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
