/*
 * Template for the photo fragments. The subclass names its layout, then gets two calls after the
 * view exists: first initView with the root view, then doBusiness with the context saved at
 * attach.
 */
package com.elbevio.cloudlearning.subjectivequestion.photo.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates bindLayout(), then calls initView and doBusiness once the view exists. The hooks take
 * platform types so that subclasses may declare them nullable or not.
 */
public abstract class PictureBaseFragment extends Fragment {

    public Context mContext;

    public abstract int bindLayout();

    public abstract void initView(View view);

    public abstract void doBusiness(Context context);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here for doBusiness; it is set before any view is made, because onAttach comes
        // before onCreateView.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here as well would add it twice.
        return inflater.inflate(bindLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        doBusiness(mContext);
    }
}
