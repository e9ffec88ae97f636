/*
 * Gives photo fragments a presenter slot and the context they were last attached to.
 */
package com.elbevio.cloudlearning.login.photo.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Holds the fragment's presenter, which the subclass creates, and the context it is attached to.
 */
public abstract class PictureBaseFragment<P> extends Fragment {

    protected P mPresenter;

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext stays null until onAttach runs.
        mContext = context;
    }
}
