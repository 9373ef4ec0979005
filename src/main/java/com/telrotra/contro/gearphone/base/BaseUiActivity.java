/*
 * Activity base that wraps the subclass's layout in a shared frame with a toolbar, then runs
 * initData. onCreate inflates base_layout, inserts the getLayoutId() view into its content
 * container and sets the result as content. It then prepares a loading dialog and wires the
 * toolbar before initContentView runs. Helpers toggle a layout flag that lets content extend under
 * a transparent status bar. Other helpers show CommonDialog prompts, one of which opens this app's
 * system settings page.
 */
package com.telrotra.contro.gearphone.base;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.base.mvp.IBaseView;

public abstract class BaseUiActivity extends BaseActivity implements IBaseView {
    protected ViewGroup baseRootView;
    protected LoadingDialog loadingDialog;
    protected EGToolBar mToolBar;
    protected FrameLayout containerView;
    protected View errorView;
    protected View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built before initData, so subclasses may use views from initData.
        initLayout();
        initData();
    }

    private void initLayout() {
        // Inflated without a parent; the subclass layout goes into content_container rather than
        // replacing the frame.
        baseRootView = (ViewGroup) View.inflate(this, R.layout.base_layout, null);
        View contentView = View.inflate(this, getLayoutId(), null);
        containerView = baseRootView.findViewById(R.id.content_container);
        containerView.addView(contentView);
        setContentView(baseRootView);

        loadingDialog = LoadingDialog.loading(this, "加载中");

        initHeader();
        initContentView();
    }

    protected boolean showToolbar() {
        return true;
    }

    protected void setHeadTitle(int resId) {
        setHeadTitle(getString(resId));
    }

    protected void setHeadTitle(String title) {
        // Only valid after onCreate, since mToolBar is assigned in initHeader.
        mToolBar.setTitle(title);
    }

    private void initHeader() {
        mToolBar = baseRootView.findViewById(R.id.tool_bar);
        // A click on the toolbar's left title goes to onHeadLeftClicked, which finishes the
        // activity unless overridden.
        mToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeadLeftClicked();
            }
        });
        // The toolbar is hidden, not removed, when showToolbar returns false.
        if (!showToolbar()) {
            mToolBar.setVisibility(View.GONE);
        }
    }

    public EGToolBar getToolBar() {
        return mToolBar;
    }

    protected void initContentView() {
    }

    protected boolean isLightStatusBar() {
        return true;
    }

    protected void onHeadLeftClicked() {
        finish();
    }


    protected abstract int getLayoutId();


    protected void initData() {
    }

    public void immerse() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // 透明状态栏，内容延伸到状态栏下方
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // ORs the flag into the current flags, so other system UI flags stay set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | option);
    }

    public void unImmerse() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // 清除所有系统 UI 标志
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_VISIBLE;
        // Replaces every flag with SYSTEM_UI_FLAG_VISIBLE (zero), so this also clears flags set
        // elsewhere, not just the one immerse adds.
        decorView.setSystemUiVisibility(option);
    }


    CommonDialog dialog;

    protected void showPermissionDeniedDialog(String des) {
        // A previous dialog that is still showing is dismissed before a new one replaces the
        // field, so only one permission dialog from this method is on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CommonDialog(this);

        dialog = dialog.setViewTitle("权限申请")
                .setViewContent(des)
                .setPositiveButton("去设置", new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // 跳转到应用设置界面
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI selects this app's own details page in system settings.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        // Cancel dismisses first, then lets subclasses react through
                        // onPermissionDialogNegativeClick.
                        onPermissionDialogNegativeClick();
                    }
                })
                .createDone();
        dialog.show();
    }

    protected void onPermissionDialogNegativeClick() {

    }

    CommonDialog toastDialog;

    protected void showToastDialog(String des) {
        // Same replace-and-show pattern as the permission dialog, but with a single acknowledge
        // button, so no negative button shows.
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        toastDialog = new CommonDialog(this);

        toastDialog = toastDialog.setViewTitle("温馨提示")
                .setViewContent(des)
                .setPositiveButton("知道了", new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        toastDialog.dismiss();
                    }
                })
                .createDone();
        toastDialog.show();
    }

    @Override
    public void showLoadingView() {
        super.showLoadingView();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

}
