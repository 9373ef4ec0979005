/*
 * Presenter for the manual screen; it adds only its own view type to BasePresenter.
 */
package com.telrotra.contro.gearphone.module.main.fragment.manual.p;

import com.telrotra.contro.gearphone.base.mvp.BasePresenter;

public class ManualFragmentPresenter extends BasePresenter<ManualFragmentPresenter.IView> {

    public interface IView extends com.telrotra.contro.gearphone.base.mvp.IView {
    }
}
