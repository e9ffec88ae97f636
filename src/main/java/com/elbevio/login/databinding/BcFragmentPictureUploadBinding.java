/*
 * Holds the picture-upload layout's root FrameLayout and its three ImageViews, found once by id so
 * callers skip repeated lookups. inflate builds the view tree and hands it to bind, which does the
 * lookups and the cast. getRoot returns the tree for a fragment or activity to show.
 */
package com.elbevio.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbevio.login.R;

/**
 * The view binding of layout bc_fragment_picture_upload, written as the binding compiler makes it.
 */
public final class BcFragmentPictureUploadBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnPictureRotate;

  @NonNull
  public final ImageView btnTick;

  @NonNull
  public final ImageView photoView;

  private BcFragmentPictureUploadBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnPictureRotate, @NonNull ImageView btnTick,
      @NonNull ImageView photoView) {
    this.rootView = rootView;
    this.btnPictureRotate = btnPictureRotate;
    this.btnTick = btnTick;
    this.photoView = photoView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BcFragmentPictureUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added afterwards, so parent still supplies the
    // layout params; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.bc_fragment_picture_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BcFragmentPictureUploadBinding bind(@NonNull View rootView) {
    // The cast requires the layout's root to be a FrameLayout, and an id absent from the layout
    // yields null from findViewById.
    return new BcFragmentPictureUploadBinding((FrameLayout) rootView,
        rootView.findViewById(R.id.btn_picture_rotate), rootView.findViewById(R.id.btn_tick),
        rootView.findViewById(R.id.photo_view));
  }
}
