/*
 * A modal message dialog without a title; callers create it, show it and change its text while
 * work runs.
 */
package com.telrotra.contro.gearphone.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.telrotra.contro.gearphone.R;

/**
 * A spinner with a message, shown while something runs.
 */
public class LoadingDialog extends Dialog {
    private TextView mMessageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading_layout);
        setCanceledOnTouchOutside(false);
        mMessageView = findViewById(R.id.tv_loading_message);
        mMessageView.setText(message);
    }

    /**
     * Only builds the dialog; the caller still has to call show().
     */
    public static LoadingDialog loading(Context context, String message) {
        return new LoadingDialog(context, message);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }
}
