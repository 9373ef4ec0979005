/*
 * Entry screen for firmware upgrade: it shows the stored firmware version and routes a tap on the
 * left row by Bluetooth state. With no serial-port connection it opens the device list. With a
 * serial-port connection but no upgrade connection, it asks the presenter to connect to that same
 * device. With both, it opens OtaUpgradeActivity. A device picked from the list comes back through
 * onActivityResult, which connects and saves the device name and address. connectStatus then opens
 * the upgrade screen when a connection succeeds while MainActivity is in front.
 */
package com.telrotra.contro.gearphone.module.main.fragment.ota.v;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.akexorcist.bluetotohspp.library.BluetoothState;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.ixreno.contro.blelibrary.tool.LogUtil;
import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.base.BasePresenterFragment;
import com.telrotra.contro.gearphone.manager.BtOtaManager;
import com.telrotra.contro.gearphone.manager.BtSppManager;
import com.telrotra.contro.gearphone.module.main.bean.BtDevBean;
import com.telrotra.contro.gearphone.module.main.fragment.ota.p.OtaFragmentPresenter;
import com.telrotra.contro.gearphone.module.main.v.DevListActivity;
import com.telrotra.contro.gearphone.module.main.v.MainActivity;
import com.telrotra.contro.gearphone.utils.SPUtils;

public class OtaFragment extends BasePresenterFragment<OtaFragmentPresenter, OtaFragmentPresenter.IView> implements OtaFragmentPresenter.IView, View.OnClickListener {
    TextView tv_select_left_info;
    String leftPath = "/sdcard/G3P_A17_V204_20220322_L_FotaPackage.bin";
    String rightPath = "/sdcard/G3P_A17_V204_20220322_R_FotaPackage.bin";


    @Override
    protected OtaFragmentPresenter initPresenter() {
        return new OtaFragmentPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ota;
    }

    @Override
    protected void initView(View viewRoot) {
        super.initView(viewRoot);
        // The version string is split on underscores and its sixth field (index 5) is shown. With
        // the default value that field is "100000", giving "V100000". A stored value with fewer
        // than six fields throws here.
        String version = (String) SPUtils.get("key_VER", "1_1_1_1_1_100000_20220905_L");
        viewRoot.findViewById(R.id.rl_select_left).setOnClickListener(this);
        tv_select_left_info = viewRoot.findViewById(R.id.tv_select_left_info);
        tv_select_left_info.setText("V" + version.split("_")[5]);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_select_left) {
            if (BtSppManager.getInstance().isConnect()) {
                // The upgrade connection is checked against the address the serial-port link is
                // using now.
                if (BtOtaManager.getInstance().isConnectOTA(BtSppManager.getInstance().getSPP().getConnectedDeviceAddress())) {
                    Intent upgradeIntent = new Intent(getActivity(), OtaUpgradeActivity.class);
                    // The upgrade screen and the device list both use request code 384.
                    // onActivityResult handles only RESULT_OK, and expects a device extra.
                    startActivityForResult(upgradeIntent, 384);
                } else {
                    mPresenter.connect(BtSppManager.getInstance().getSPP().getConnectedDeviceName(), BtSppManager.getInstance().getSPP().getConnectedDeviceAddress());
                }
            } else {
                Intent devListIntent = new Intent(getActivity(), DevListActivity.class);
                startActivityForResult(devListIntent, 384);
            }

        }
    }

    @Override
    public void connectStatus(int connectingStatus) {
        // Codes 1001, 1011 and 1021 are only logged as in progress, and 1022 is only logged as a
        // failure. Any other code is ignored.
        switch (connectingStatus) {
            case 1001:
            case 1011:
            case 1021:
                LogUtil.d("ota connect doing。。。。。");
                break;
            case 1012:
                //连接成功
                if (mPresenter.getCurrentActivityName(getActivity()).equals(OtaUpgradeActivity.class.getName())) { //判断在固件升级界面
                    return;
                }
                // If neither the upgrade screen nor MainActivity is on top, no screen is opened.
                if (mPresenter.getCurrentActivityName(getActivity()).equals(MainActivity.class.getName())) { //判断在主界面
                    LogUtil.d("ota connect ok");
                    Intent upgradeIntent = new Intent(getActivity(), OtaUpgradeActivity.class);
                    startActivityForResult(upgradeIntent, 384);
                }
                break;
            case 1022:
                LogUtil.d("ota connect fail");
                break;
        }
    }

    @Override
    public void dataReceived(LorvevelBaseMsg msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 384 && resultCode == Activity.RESULT_OK) {
            // The result intent must carry a BtDevBean under the device-address key. A RESULT_OK
            // without that extra throws here.
            BtDevBean devBean = data.getExtras().getParcelable(BluetoothState.EXTRA_DEVICE_ADDRESS);
            LogUtil.d("this is result+++++" + devBean.getBtMac());
            mPresenter.connect(devBean.getBtName(), devBean.getBtMac());
            SPUtils.put("key_CA", devBean.getBtName());
            // 保存当前连接设备地址
            SPUtils.put("dev_address", devBean.getBtMac());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void showLoadingView() {
        showLoadingDialog();
    }


}
