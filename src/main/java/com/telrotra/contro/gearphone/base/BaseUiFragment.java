package com.telrotra.contro.gearphone.base;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Fragment base whose view is the layout the subclass names.
 */
public abstract class BaseUiFragment extends BaseFragment {

    @Override
    protected View getBaseView() {
        return LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();
}
