/*
 * A dialog the upgrade screen keeps up while firmware is written: a fixed title, a changeable
 * message, and a progress bar with a percent label.
 */
package com.telrotra.contro.gearphone.module.main.fragment.ota.v;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrotra.contro.gearphone.R;

/**
 * Shows the firmware upgrade's state and progress while it runs.
 */
public class LoadingOtaDialog extends Dialog {
    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mProgressView;
    private ProgressBar mProgressBar;

    public LoadingOtaDialog(Context context, String title) {
        super(context);
        // Requested before setContentView, as window features cannot be added after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading_ota_layout);
        // Back presses and outside taps do not close it; only code dismisses it.
        setCancelable(false);
        mTitleView = findViewById(R.id.tv_loading_ota_title);
        mMessageView = findViewById(R.id.tv_loading_ota_message);
        mProgressView = findViewById(R.id.tv_loading_ota_progress);
        mProgressBar = findViewById(R.id.pb_loading_ota);
        mTitleView.setText(title);
    }

    /**
     * Sets bar and label from one value, e.g. 42 shows 42%; the value is not clamped to the bar's
     * range.
     */
    public void setLoadValues(int progress) {
        mProgressBar.setProgress(progress);
        mProgressView.setText(progress + "%");
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }
}
