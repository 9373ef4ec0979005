/*
 * Dialog with a title, an editable text field and up to two buttons, configured through chained
 * setters. Values wait in a BaoParams holder until createDone applies them, and show can be called
 * after that. Either button dismisses the dialog and passes the field's current text, trimmed, to
 * its listener, so both confirm and cancel see the typed value.
 */
package com.telrotra.contro.gearphone.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.telrotra.contro.gearphone.R;

public class CommonInputDialog extends Dialog {
    private TextView mPositiveView;
    private TextView mNegativeView;
    private TextView mTitleView;
    /**
     * Public field; setViewContent fills it with the initial text when createDone runs.
     */
    public EditText mContentView;
    private BaoParams mParams;

    public CommonInputDialog(Context context) {
        super(context);
        init();
    }

    protected CommonInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        mParams = new BaoParams();
        setContentView(R.layout.dialog_change_name_layout);
        mPositiveView = findViewById(R.id.btn_positive);
        mNegativeView = findViewById(R.id.btn_negative);
        mTitleView = findViewById(R.id.tv_title);
        mContentView = findViewById(R.id.et_content);
        // Made focusable in touch mode, so tapping the field can place the cursor for typing.
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);
        mPositiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the listener runs; the text is read after dismiss, which still
                // returns what was typed.
                dismiss();
                if (mParams != null && mParams.positiveListener != null) {
                    // trim() removes leading and trailing whitespace, so "  abc  " arrives as
                    // "abc" and an entry of only spaces arrives as an empty string.
                    mParams.positiveListener.onClick(mContentView.getText().toString().trim());
                }
            }
        });

        mNegativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mParams != null && mParams.negativeListener != null) {
                    // Cancel also reports the trimmed text, letting the caller inspect what was
                    // typed before the dialog closed.
                    mParams.negativeListener.onClick(mContentView.getText().toString().trim());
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

    public CommonInputDialog setViewTitle(CharSequence title) {
        mParams.title = title;
        return this;
    }

    /**
     * Sets the field's starting text rather than a static message.
     */
    public CommonInputDialog setViewContent(CharSequence content) {
        mParams.content = content;
        return this;
    }

    public CommonInputDialog setPositiveButton(CharSequence title, OnClickListener listener) {
        mParams.positiveTitle = title;
        mParams.positiveListener = listener;
        return this;
    }

    public CommonInputDialog setNegativeButton(CharSequence title, OnClickListener listener) {
        mParams.negativeTitle = title;
        mParams.negativeListener = listener;
        return this;
    }

    public CommonInputDialog createDone() {
        mParams.apply(this);
        return this;
    }

    public void setContentGravity(int gravity) {
        Window window = this.getWindow();
        if (window != null) {
            TextView view = window.getDecorView().findViewById(R.id.tv_content);
            view.setGravity(gravity);
        }
    }

    public interface OnClickListener {
        /**
         * Receives the trimmed field text, which is never null because it comes from toString().
         */
        void onClick(String content);
    }

    private class BaoParams {
        public CharSequence title;
        public CharSequence content;
        public CharSequence positiveTitle;
        public CharSequence negativeTitle;

        public CommonInputDialog.OnClickListener positiveListener;
        public CommonInputDialog.OnClickListener negativeListener;

        public void apply(CommonInputDialog dialog) {
            if (positiveTitle != null) {
                dialog.mPositiveView.setText(positiveTitle);
            }

            // Without a negative title the cancel button is hidden, leaving a single confirm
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

            // A non-null content overwrites the field each time createDone runs, including
            // anything already typed.
            if (content != null) {
                dialog.mContentView.setText(content);
            }
        }
    }

}
