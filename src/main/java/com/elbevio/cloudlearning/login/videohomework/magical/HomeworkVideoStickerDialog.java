package com.elbevio.cloudlearning.login.videohomework.magical;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.garrora.xes.app.common.ktx.widget.dialogfragment.BottomAnimDialog;
import com.elbevio.login.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A right-hand panel that lists the stickers. Tapping one selects it, tapping it again clears it; the
 * listener hears both, with the sticker's image.
 */
public class HomeworkVideoStickerDialog extends BottomAnimDialog {

    public enum StickerType { Cat, BlowFish, Frog }

    public interface OnStickerSelectedListener {
        void onSelect(StickerType type, Bitmap bitmap, boolean selected);
    }

    private List<StickerModel> stickerList = new ArrayList<>();
    private OnStickerSelectedListener selectedListener;
    private int selectedIndex = -1;
    private View effectContent;
    private LinearLayout effectList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_homework_video_sticker_dialog, container);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        effectContent = getView().findViewById(R.id.effectContent);
        effectList = getView().findViewById(R.id.effectList);
        for (int i = 0; i < stickerList.size(); i++) {
            StickerModel model = stickerList.get(i);
            View item = getLayoutInflater().inflate(R.layout.login_homework_video_effect_item, effectList, false);
            ((ImageView) item.findViewById(R.id.effectImg)).setImageResource(model.resId);
            ((TextView) item.findViewById(R.id.effectName)).setText(model.stickerType.name());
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
        StickerModel model = stickerList.get(index);
        selectedListener.onSelect(model.stickerType, BitmapFactory.decodeResource(getResources(), model.resId), selectedIndex == index);
    }

    private void refreshSelected() {
        if (effectList == null) return;
        for (int i = 0; i < effectList.getChildCount(); i++) {
            effectList.getChildAt(i).setSelected(i == selectedIndex);
        }
    }

    public void setStickerList(List<StickerModel> stickerList) {
        this.stickerList = stickerList;
    }

    public void setSelectedListener(OnStickerSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void clearSelected() {
        selectedIndex = -1;
        refreshSelected();
    }

    public void showStickerDialog(FragmentManager fm) {
        show(fm, "stickerDialog");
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
