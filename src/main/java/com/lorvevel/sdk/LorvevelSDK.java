package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.liblinker.LorvevelLinker;

/**
 * Entry of the SDK: set up once at app start, it holds the link to the earbuds.
 */
public class LorvevelSDK {
    private static LorvevelSDK sInst;

    private LorvevelLinker mLorvevelLinker;

    public static synchronized LorvevelSDK getInst() {
        if (sInst == null) {
            sInst = new LorvevelSDK();
        }
        return sInst;
    }

    public synchronized void init(Context context) {
        if (mLorvevelLinker != null) {
            mLorvevelLinker.disconnect();
        }
        mLorvevelLinker = new LorvevelLinker(context.getApplicationContext());
    }

    public LorvevelLinker getLorvevelLinker() {
        return mLorvevelLinker;
    }
}
