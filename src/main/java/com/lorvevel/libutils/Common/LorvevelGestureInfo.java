package com.lorvevel.libutils.Common;

/**
 * One gesture of an earbud (odd ids left, even ids right) and the action the user gave it.
 */
public class LorvevelGestureInfo {
    private int mGestureId;
    private int mActionId;

    public LorvevelGestureInfo(int gestureId, int actionId) {
        mGestureId = gestureId;
        mActionId = actionId;
    }

    public int getGestureId() {
        return mGestureId;
    }

    public int getActionId() {
        return mActionId;
    }
}
