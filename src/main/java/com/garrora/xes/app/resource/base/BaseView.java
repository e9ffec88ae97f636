/*
 * Empty marker type that bounds BasePresenter's view parameter.
 */
package com.garrora.xes.app.resource.base;

public interface BaseView {
}
