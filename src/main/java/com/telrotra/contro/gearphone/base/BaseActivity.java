package com.telrotra.contro.gearphone.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.base.callback.IEventData;
import com.telrotra.contro.gearphone.base.callback.IEventListener;
import com.telrotra.contro.gearphone.utils.KLog;

import java.util.List;

/**
 * Activity base: shows the loading dialog and passes events to its fragments. A back press goes
 * to the visible fragments first (event 1) and leaves the activity only when none takes it.
 */
public abstract class BaseActivity extends FragmentActivity implements IEventListener {
    private static final String TAG = "BaseActivity";
    private static final int EVENT_BACK_PRESSED = 1;
    private ProgressDialog mDialog;

    /**
     * Hands the event to the fragments that are its target; true once one of them takes it.
     */
    public boolean dispatchActivityEvent(int msgType, IEventData data) {
        return dispatchToFragments(getSupportFragmentManager().getFragments(), msgType, data);
    }

    private boolean dispatchToFragments(List<Fragment> fragments, int msgType, IEventData data) {
        for (Fragment fragment : fragments) {
            if (fragment.isAdded() && dispatchToFragments(fragment.getChildFragmentManager().getFragments(), msgType, data)) {
                return true;
            }
            if (fragment instanceof IEventListener) {
                IEventListener listener = (IEventListener) fragment;
                if (listener.isEventTarget(msgType, data) && listener.onEvent(msgType, data)) {
                    KLog.d(TAG, "[" + getClass().getSimpleName() + "]: event " + msgType + " taken by " + fragment.getClass().getSimpleName());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!dispatchActivityEvent(EVENT_BACK_PRESSED, null)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isEventTarget(int eventType, IEventData data) {
        return true;
    }

    /**
     * An event a fragment sends up. True lets it go on to the activity's fragments.
     */
    @Override
    public boolean onEvent(int msgType, IEventData data) {
        return true;
    }

    public void showLoadingView() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this, getString(R.string.uc_loading_title));
        }
        if (!mDialog.isShowing() && !isFinishing()) {
            mDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
