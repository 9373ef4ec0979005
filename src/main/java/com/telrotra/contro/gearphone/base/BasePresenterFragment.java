/*
 * Fragment base that creates a presenter on attach and binds this fragment to it as its view. On
 * detach it unbinds the presenter and drops it before the base detach runs.
 */
package com.telrotra.contro.gearphone.base;

import android.content.Context;

import com.telrotra.contro.gearphone.base.mvp.BasePresenter;
import com.telrotra.contro.gearphone.base.mvp.IView;

public abstract class BasePresenterFragment<P extends BasePresenter<V>, V extends IView> extends BaseUiFragment {
    protected P mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPresenter = initPresenter();
        if (mPresenter != null) {
            // Unchecked cast: the subclass must implement V, because a mismatch is not caught
            // here.
            mPresenter.onAttachView((V) this);
        }
    }

    @Override
    public void onDetach() {
        if (mPresenter != null) {
            mPresenter.onDetachView();
            mPresenter = null;
        }
        super.onDetach();
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    protected abstract P initPresenter();
}
