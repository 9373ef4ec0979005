/*
 * Inflates its own layout into itself and exposes setters for the title text, the left control's
 * click listener and the background color.
 */
package com.telrotra.contro.gearphone.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrotra.contro.gearphone.R;

/**
 * The screens' title bar: a back control on the left and the title.
 */
public class EGToolBar extends RelativeLayout {
    private TextView mLeftView;
    private TextView mTitleView;

    public EGToolBar(Context context) {
        this(context, null);
    }

    public EGToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated children to this layout, so the two lookups below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.view_eg_toolbar, this, true);
        mLeftView = findViewById(R.id.tv_toolbar_left);
        mTitleView = findViewById(R.id.tv_toolbar_title);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setLeftTitleClickListener(OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    /**
     * Expects a color resource id, which is resolved to a color here; an already resolved color
     * value is not a valid resource id.
     */
    public void setBgColor(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
