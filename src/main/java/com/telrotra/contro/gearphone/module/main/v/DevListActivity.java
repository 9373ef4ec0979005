package com.telrotra.contro.gearphone.module.main.v;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.base.BaseUiActivity;

/**
 * Lists the paired devices; the one picked goes back as a BtDevBean under
 * BluetoothState.EXTRA_DEVICE_ADDRESS.
 */
public class DevListActivity extends BaseUiActivity {
    private static final String TAG = "DevListActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dev_list;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        setHeadTitle(R.string.dev_list_title);
    }
}
