/*
 * Base fragment that logs each lifecycle callback, loads data once, and passes events up to its
 * host activity. onCreateView takes the whole view from the subclass's getBaseView, and initView
 * receives it in onViewCreated. initData runs only on the first onResume. dispatchEvent hands
 * events to the activity's onEvent, and on to BaseActivity.dispatchActivityEvent when that returns
 * true. A loading dialog is created lazily, and the shared Timer is cancelled in onDestroy.
 */
package com.telrotra.contro.gearphone.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.base.callback.IEventData;
import com.telrotra.contro.gearphone.base.callback.IEventListener;
import com.telrotra.contro.gearphone.utils.KLog;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragment extends Fragment implements IEventListener {

    private static final String TAG = "BaseFragment";
    private static final int EVENT_BACK_PRESSED = 1;
    /**
     * Cleared on the first onResume, so initData runs once per fragment instance and not on every
     * return to the foreground.
     */
    protected boolean isFirstLoad = true;
    private ProgressDialog mDialog;
    private Context mContext;
    public TimerTask task;
    /**
     * Cancelled in onDestroy, and a cancelled Timer cannot schedule again, so tasks must not be
     * scheduled after destruction.
     */
    public final Timer timer = new Timer();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onAttach");
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onDetach");
        mContext = null;
    }

    @Override
    public Context getContext() {
        // While detached, this falls back to the application context, so callers outside the
        // attached period still get that context instead of null.
        return mContext == null ? BaseApplication.getInstance().getApplicationContext() : mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onStart");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onHiddenChanged");
    }

    @Override
    public void onResume() {
        super.onResume();
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onResume");
        if (isFirstLoad) {
            isFirstLoad = false;
            initData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onDestroy");
        timer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onCreateView");
        // Ignores the inflater and container, because the subclass builds the whole view in
        // getBaseView.
        return getBaseView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs here, so subclasses can look up children of the view returned by
        // getBaseView.
        initView(view);
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: onActivityCreated");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        KLog.d(TAG, "[" + getClass().getSimpleName() + "]: setUserVisibleHint " + isVisibleToUser);
    }

    protected void initData() {

    }

    protected void initView(View view) {

    }

    protected abstract View getBaseView();

    /**
     * 向所在的 Activity 分发事件
     */
    public void dispatchEvent(int msgType) {
        dispatchEvent(msgType, null);
    }

    /**
     * 向所在的 Activity 分发事件
     * 只往上自走
     */
    public void dispatchEvent(int msgType, IEventData data) {
        Activity activity = getActivity();
        if (activity instanceof IEventListener) {
            // The event goes on to dispatchActivityEvent only when the activity reports it handled
            // (true) and is a BaseActivity; otherwise propagation stops at onEvent.
            if (((IEventListener) activity).onEvent(msgType, data) && activity instanceof BaseActivity) {
                ((BaseActivity) activity).dispatchActivityEvent(msgType, data);
            }
        }
    }

    @Override
    public boolean isEventTarget(int eventType, IEventData data) {
        // Starts true, so a fragment with no listening parent is a target whenever it is visible.
        // A nested fragment is a target only if its listening parent accepts the event and it is
        // visible itself.
        boolean isTarget = true;
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof IEventListener) {
            isTarget = ((IEventListener) parentFragment).isEventTarget(eventType, data);
        }
        return isTarget && isVisible();
    }

    @Override
    public boolean onEvent(int msgType, IEventData data) {
        // Only event type 1 (back press) is handled. Its result comes from onBackPressed, which
        // subclasses override to consume it by returning true.
        switch (msgType) {
            case EVENT_BACK_PRESSED:
                return onBackPressed();

            default:
                return false;
        }
    }

    protected boolean onBackPressed() {
        return false;
    }

    public void showLoadingDialog() {
        // Created lazily and reused until hideLoadingDialog dismisses it and clears the field.
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity(), getString(R.string.uc_loading_title));
        }
        // Must be called while attached, since getActivity() is dereferenced here.
        if (!mDialog.isShowing() && !getActivity().isFinishing()) {
            mDialog.show();
        }
    }

    public void hideLoadingDialog() {
        // Catches exceptions such as a null getActivity() after detach, leaving the dialog as it
        // was.
        try {
            if (mDialog != null && mDialog.isShowing() && !getActivity().isFinishing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {

        }
    }
}
