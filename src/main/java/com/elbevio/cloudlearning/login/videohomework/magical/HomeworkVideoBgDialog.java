/*
 * Supplies the shared effect panel with backgrounds: the count and each row come from bgList, and
 * a tap is reported as the tapped model plus whether it is now selected.
 */
package com.elbevio.cloudlearning.login.videohomework.magical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.elbevio.login.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A right-hand panel that lists the virtual backgrounds. Tapping one selects it, tapping it again clears it;
 * the listener hears both.
 */
public class HomeworkVideoBgDialog extends HomeworkVideoEffectDialog {

    public enum BgType { Blurs, Pic }

    public interface OnBgSelectedListener {
        void onSelect(VirtualBgModel model, boolean selected);
    }

    /**
     * Starts empty; set the list before the panel is shown, because its rows are built from it
     * once in initView.
     */
    private List<VirtualBgModel> bgList = new ArrayList<>();
    private OnBgSelectedListener selectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_homework_video_bg_dialog, container);
    }

    @Override
    int getEffectCount() {
        return bgList.size();
    }

    @Override
    void bindEffect(int index, ImageView img, TextView name) {
        VirtualBgModel model = bgList.get(index);
        // Pic rows load thumbUrl through Glide; every other type shows the local resId.
        if (model.bgType == BgType.Pic) {
            Glide.with(this).load(model.thumbUrl).into(img);
        } else {
            img.setImageResource(model.resId);
        }
        name.setText(model.name);
    }

    @Override
    void onEffectSelected(int index, boolean selected) {
        // The listener must be set before the first tap.
        selectedListener.onSelect(bgList.get(index), selected);
    }

    public void setBgList(List<VirtualBgModel> bgList) {
        // Keeps the caller's list itself, so later changes to it show in the next build of rows.
        this.bgList = bgList;
    }

    public void setSelectedListener(OnBgSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void showBgDialog(FragmentManager fm) {
        // Shown under the tag "bgDialog".
        show(fm, "bgDialog");
    }
}
