/*
 * Binds an MVP presenter to the activity's lifetime: the subclass builds it, it gets this activity
 * as its view on create, and on destroy it is detached and released.
 */
package com.telrotra.contro.gearphone.base;

import android.os.Bundle;

import com.telrotra.contro.gearphone.base.mvp.BasePresenter;
import com.telrotra.contro.gearphone.base.mvp.IView;

public abstract class BasePresenterActivity<P extends BasePresenter<V>, V extends IView> extends BaseUiActivity {
    protected P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is bound before super.onCreate, which builds the views (initContentView,
        // initData may use it).
        mPresenter = initPresenter();
        if (mPresenter != null) {
            // The subclass must implement V; this cast is not checked against V itself.
            mPresenter.onAttachView((V) this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDetachView();
            mPresenter = null;
        }
        super.onDestroy();
    }

    protected abstract P initPresenter();
}
