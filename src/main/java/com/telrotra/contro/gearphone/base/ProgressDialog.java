package com.telrotra.contro.gearphone.base;

import android.app.Activity;

/**
 * The loading dialog of a screen (BaseFragment, BaseActivity).
 */
public class ProgressDialog extends LoadingDialog {

    public ProgressDialog(Activity activity, String message) {
        super(activity, message);
    }
}
