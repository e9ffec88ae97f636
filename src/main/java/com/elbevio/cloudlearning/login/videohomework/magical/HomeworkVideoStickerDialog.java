/*
 * Fills the effect dialog's cells from a StickerModel list through the three overridden hooks:
 * getEffectCount gives the number of cells, bindEffect gives each cell's picture and label, and
 * onEffectSelected reports a choice or a clearing. Every hook looks the sticker up by index in the
 * current list. Set the list and the listener before showStickerDialog, because onEffectSelected
 * calls the listener directly.
 */
package com.elbevio.cloudlearning.login.videohomework.magical;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.elbevio.login.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A right-hand panel that lists the stickers. Tapping one selects it, tapping it again clears it; the
 * listener hears both, with the sticker's image.
 */
public class HomeworkVideoStickerDialog extends HomeworkVideoEffectDialog {

    /**
     * Each constant's name() is also the label shown under its cell.
     */
    public enum StickerType { Cat, BlowFish, Frog }

    public interface OnStickerSelectedListener {
        void onSelect(StickerType type, Bitmap bitmap, boolean selected);
    }

    private List<StickerModel> stickerList = new ArrayList<>();
    private OnStickerSelectedListener selectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container whenever container is not
        // null.
        return inflater.inflate(R.layout.login_homework_video_sticker_dialog, container);
    }

    @Override
    int getEffectCount() {
        return stickerList.size();
    }

    @Override
    void bindEffect(int index, ImageView img, TextView name) {
        StickerModel model = stickerList.get(index);
        img.setImageResource(model.resId);
        // For example, StickerType.BlowFish shows the label "BlowFish".
        name.setText(model.stickerType.name());
    }

    @Override
    void onEffectSelected(int index, boolean selected) {
        StickerModel model = stickerList.get(index);
        // A fresh Bitmap is decoded from resId on every call, both when the sticker is selected
        // and when it is cleared.
        selectedListener.onSelect(model.stickerType, BitmapFactory.decodeResource(getResources(), model.resId), selected);
    }

    public void setStickerList(List<StickerModel> stickerList) {
        // The list is kept as given and not copied, so later changes to it change what the index
        // lookups return.
        this.stickerList = stickerList;
    }

    public void setSelectedListener(OnStickerSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void showStickerDialog(FragmentManager fm) {
        show(fm, "stickerDialog");
    }
}
