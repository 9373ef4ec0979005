/*
 * Hosts two fragments in one container and switches between them by showing one and hiding the
 * other, recoloring the two tab labels to match. Both fragments are added once under fixed tags
 * and stay attached. When the activity is recreated, the fragment manager's restored fragments are
 * found by tag instead of being added again. showTab is the single place where visibility and tab
 * colors change; it is called at setup and from each tab click.
 */
package com.telrotra.contro.gearphone.module.main.v;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.base.BaseUiActivity;
import com.telrotra.contro.gearphone.module.main.fragment.manual.v.ManualFragment;
import com.telrotra.contro.gearphone.module.main.fragment.ota.v.OtaFragment;

/**
 * The launcher: the user manual and the firmware screen, switched by the two tabs at the bottom.
 */
public class MainActivity extends BaseUiActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * The fixed tags let initContentView find the fragments that the fragment manager restores
     * after recreation.
     */
    private static final String TAG_MANUAL = "manual";
    private static final String TAG_OTA = "ota";
    TextView mTabManual, mTabOta;
    Fragment mManualFragment, mOtaFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean showToolbar() {
        return false;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        mTabManual = findViewById(R.id.tv_tab_manual);
        mTabOta = findViewById(R.id.tv_tab_ota);
        mTabManual.setOnClickListener(this);
        mTabOta.setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        mManualFragment = fm.findFragmentByTag(TAG_MANUAL);
        mOtaFragment = fm.findFragmentByTag(TAG_OTA);
        // If either tag finds nothing, a new pair is created and both are added in one
        // transaction.
        if (mManualFragment == null || mOtaFragment == null) {
            mManualFragment = new ManualFragment();
            mOtaFragment = new OtaFragment();
            fm.beginTransaction()
                    .add(R.id.fl_main_content, mManualFragment, TAG_MANUAL)
                    .add(R.id.fl_main_content, mOtaFragment, TAG_OTA)
                    .commit();
        }
        // Picks the manual tab unless the manual fragment is hidden and the OTA one is not. On
        // first start both fresh fragments are visible, so manual wins. After recreation with OTA
        // showing, manual is hidden and OTA is not, so the argument is false and OTA comes back.
        showTab(!mManualFragment.isHidden() || mOtaFragment.isHidden());
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view match no case and change nothing.
        switch (v.getId()) {
            case R.id.tv_tab_manual:
                showTab(true);
                break;
            case R.id.tv_tab_ota:
                showTab(false);
                break;
        }
    }

    private void showTab(boolean manual) {
        // The show and the hide go in one transaction, so after it commits one fragment is visible
        // and the other is hidden.
        getSupportFragmentManager().beginTransaction()
                .show(manual ? mManualFragment : mOtaFragment)
                .hide(manual ? mOtaFragment : mManualFragment)
                .commit();
        // The two labels always take opposite colors, and the selected color marks the fragment
        // just shown.
        mTabManual.setTextColor(ContextCompat.getColor(this, manual ? R.color.color_tab_selected : R.color.color_tab_normal));
        mTabOta.setTextColor(ContextCompat.getColor(this, manual ? R.color.color_tab_normal : R.color.color_tab_selected));
    }
}
