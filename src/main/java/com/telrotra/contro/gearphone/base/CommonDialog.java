/*
 * Dialog with a title, message and up to two buttons, configured through chained setters. The
 * setters only record values in a BaoParams holder, and createDone copies them onto the views.
 * createDone must therefore be called after the setters and before show. Each button click
 * dismisses the dialog first, then calls the stored listener if there is one.
 */
package com.telrotra.contro.gearphone.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telrotra.contro.gearphone.R;

public class CommonDialog extends Dialog {
    private TextView mPositiveView;
    private TextView mNegativeView;
    private TextView mTitleView;
    /**
     * Exposed publicly, which lets callers alter the message view after createDone.
     */
    public TextView mContentView;
    private BaoParams mParams;

    public CommonDialog(Context context) {
        super(context);
        init();
    }

    protected CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs in the constructor, so the layout and views exist before any setter or createDone.
     * mParams is created first because the click handlers read it.
     */
    private void init() {
        mParams = new BaoParams();
        setContentView(R.layout.dialog_common_layout);
        mPositiveView = findViewById(R.id.btn_positive);
        mNegativeView = findViewById(R.id.btn_negative);
        mTitleView = findViewById(R.id.tv_title);
        mContentView = findViewById(R.id.tv_content);
        mPositiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the listener runs, so the listener sees the dialog already
                // closing.
                dismiss();
                if (mParams != null && mParams.positiveListener != null) {
                    mParams.positiveListener.onClick();
                }
            }
        });

        mNegativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mParams != null && mParams.negativeListener != null) {
                    mParams.negativeListener.onClick();
                }
            }
        });
    }

    @Override
    @Deprecated
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    @Override
    @Deprecated
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * Recorded only; nothing changes on screen until createDone.
     */
    public CommonDialog setViewTitle(CharSequence title) {
        mParams.title = title;
        return this;
    }

    public CommonDialog setViewContent(CharSequence content) {
        mParams.content = content;
        return this;
    }

    public CommonDialog setPositiveButton(CharSequence title, OnClickListener listener) {
        mParams.positiveTitle = title;
        mParams.positiveListener = listener;
        return this;
    }

    public CommonDialog setNegativeButton(CharSequence title, OnClickListener listener) {
        mParams.negativeTitle = title;
        mParams.negativeListener = listener;
        return this;
    }

    public CommonDialog createDone() {
        mParams.apply(this);
        return this;
    }

    public void setContentGravity(int gravity) {
        Window window = this.getWindow();
        // Does nothing when the dialog has no window.
        if (window != null) {
            TextView view = window.getDecorView().findViewById(R.id.tv_content);
            view.setGravity(gravity);
        }
    }

    public interface OnClickListener {
        void onClick();
    }

    private class BaoParams {
        public CharSequence title;
        public CharSequence content;
        public CharSequence positiveTitle;
        public CharSequence negativeTitle;

        public OnClickListener positiveListener;
        public OnClickListener negativeListener;

        /**
         * apply can run more than once. Each run re-applies every non-null value and recomputes
         * the negative button's visibility.
         */
        public void apply(CommonDialog dialog) {
            // Null fields leave the layout's default text in place.
            if (positiveTitle != null) {
                dialog.mPositiveView.setText(positiveTitle);
            }

            // A null negative title hides the negative button. For example, calling only
            // setPositiveButton with a label and a listener gives a dialog with that single
            // button.
            if (negativeTitle != null) {
                dialog.mNegativeView.setText(negativeTitle);
                dialog.mNegativeView.setVisibility(View.VISIBLE);
            } else {
                dialog.mNegativeView.setVisibility(View.GONE);
            }

            if (title != null) {
                dialog.mTitleView.setText(title);
            }

            if (content != null) {
                dialog.mContentView.setText(content);
            }
        }
    }

}
