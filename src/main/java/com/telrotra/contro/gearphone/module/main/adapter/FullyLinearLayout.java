package com.telrotra.contro.gearphone.module.main.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for a list inside a scrolling page: the list lays out all its
 * entries at their whole height and leaves the scrolling to the page.
 */
public class FullyLinearLayout extends LinearLayoutManager {

    public FullyLinearLayout(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
