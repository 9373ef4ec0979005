/*
 * Lets a presenter show and hide a loading indicator on its view.
 */
package com.telrotra.contro.gearphone.base.mvp;

public interface IBaseView {
    void showLoadingView();

    void hideLoadingDialog();
}
