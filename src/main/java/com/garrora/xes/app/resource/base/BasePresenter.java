/*
 * A presenter is bound to one view type V; attachView and detachView mark the start and end of
 * that binding.
 */
package com.garrora.xes.app.resource.base;

public interface BasePresenter<V extends BaseView> {

    void attachView(V view);

    void detachView();
}
