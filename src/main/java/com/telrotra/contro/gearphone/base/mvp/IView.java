package com.telrotra.contro.gearphone.base.mvp;

/**
 * The view a presenter is attached to.
 */
public interface IView extends IBaseView {
}
