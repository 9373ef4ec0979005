/*
 * Shows the bonded Bluetooth devices in a two-line list and returns the tapped one to the caller.
 * initData reads the adapter's bonded set once. It fills mDevList and a list of name/address maps
 * for SimpleAdapter in the same order, so a row's position indexes the matching BtDevBean.
 * initData binds the adapter to mDevListView, so initContentView must have looked that view up
 * first.
 */
package com.telrotra.contro.gearphone.module.main.v;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.base.BaseUiActivity;
import com.telrotra.contro.gearphone.module.main.bean.BtDevBean;
import com.telrotra.contro.gearphone.utils.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.akexorcist.bluetotohspp.library.BluetoothState;

/**
 * Lists the paired devices; the one picked goes back as a BtDevBean under
 * BluetoothState.EXTRA_DEVICE_ADDRESS.
 */
public class DevListActivity extends BaseUiActivity {
    private static final String TAG = "DevListActivity";
    ListView mDevListView;
    /**
     * Kept in the same order as the adapter's rows, so the click handler maps a position straight
     * to an entry here.
     */
    List<BtDevBean> mDevList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dev_list;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        setHeadTitle(R.string.dev_list_title);
        mDevListView = findViewById(R.id.lv_dev_list);
    }

    @Override
    protected void initData() {
        super.initData();
        List<Map<String, String>> items = new ArrayList<>();
        // Each bonded device adds one bean and one row together, so both lists stay the same
        // length. With nothing paired, the list is empty and no click can happen.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            mDevList.add(new BtDevBean(device.getName(), device.getAddress()));
            Map<String, String> item = new HashMap<>();
            item.put("name", device.getName());
            item.put("address", device.getAddress());
            items.add(item);
        }
        KLog.d(TAG, "paired devices: " + mDevList.size());
        mDevListView.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2}));
        mDevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position is the row index, and it is valid for mDevList because the rows were
                // built from it in order. The whole bean is the extra value, under a key named for
                // an address.
                intent.putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, mDevList.get(position));
                setResult(RESULT_OK, intent);
                // Finishing right after setResult hands RESULT_OK and this intent back to the
                // caller.
                finish();
            }
        });
    }
}
