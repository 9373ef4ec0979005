/*
 * Holds one offset and one coefficient array per side; the constructor fills all four fields and
 * the getters only read them back, with no checks on nulls or array lengths.
 */
package com.lorvevel.libanc.model;

/**
 * ANC user-trigger coefficients of both sides: an offset and the filter data (188 bytes sent).
 */
public class AncUserTriggerSettings {
    private int mLeftAncOffset;
    private byte[] mLeftAncData;
    private int mRightAncOffset;
    private byte[] mRightAncData;

    /**
     * The arrays are stored as passed, so later changes by the caller show through the getters.
     */
    public AncUserTriggerSettings(int leftAncOffset, byte[] leftAncData, int rightAncOffset, byte[] rightAncData) {
        mLeftAncOffset = leftAncOffset;
        mLeftAncData = leftAncData;
        mRightAncOffset = rightAncOffset;
        mRightAncData = rightAncData;
    }

    public int getLeftAncOffset() {
        return mLeftAncOffset;
    }

    public byte[] getLeftAncData() {
        return mLeftAncData;
    }

    public int getRightAncOffset() {
        return mRightAncOffset;
    }

    public byte[] getRightAncData() {
        return mRightAncData;
    }
}
