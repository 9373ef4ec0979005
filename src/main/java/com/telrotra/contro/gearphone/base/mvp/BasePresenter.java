/*
 * Keeps the attached view, which is null before attach and after detach.
 */
package com.telrotra.contro.gearphone.base.mvp;

public abstract class BasePresenter<V> {
    protected V mView;

    public void onAttachView(V view) {
        mView = view;
    }

    public void onDetachView() {
        mView = null;
    }
}
