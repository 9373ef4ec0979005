package com.telrotra.contro.gearphone.manager;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaListener;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568Relay;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.sdk.LorvevelSDK;
import com.telrotra.contro.gearphone.utils.KLog;
import com.telrotra.contro.gearphone.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The firmware upgrade side of the link: the SDK's FOTA manager for the linked earbuds, and what
 * it read from them (the version, kept under key_VER, and both sides' battery).
 */
public class BtOtaManager {
    private static final String TAG = "BtOtaManager";
    private static BtOtaManager sInstance;
    private LorvevelFotaMgr1568Relay mFotaMgr;
    /** The earbuds whose version and battery were read. */
    private String mInfoAddress;
    private int mAgentBattery;
    private int mPartnerBattery;

    private final LorvevelFotaListener mFotaListener = new LorvevelFotaListener() {
        @Override
        public void onDualFotaInfo(String agentVersion, int agentBattery, int partnerBattery) {
            KLog.d(TAG, "version " + agentVersion + ", battery " + agentBattery + "/" + partnerBattery);
            if (agentVersion != null) {
                SPUtils.put("key_VER", agentVersion);
            }
            mAgentBattery = agentBattery;
            mPartnerBattery = partnerBattery;
            mInfoAddress = mFotaMgr.getAddress();
        }

        @Override
        public void onProgressChanged(int progress, AgentPartnerEnum role) {
        }

        @Override
        public void onTransferCompleted() {
        }

        @Override
        public void onDeviceRebooted() {
        }

        @Override
        public void onError(LorvevelFotaErrorEnum errorEnum) {
        }
    };

    public static synchronized BtOtaManager getInstance() {
        if (sInstance == null) {
            sInstance = new BtOtaManager();
        }
        return sInstance;
    }

    /** Linked to these earbuds, with their version and battery read. */
    public boolean isConnectOTA(String address) {
        LorvevelLinker linker = LorvevelSDK.getInst().getLorvevelLinker();
        return address != null && linker.isConnected() && address.equals(linker.getAddress())
                && address.equals(mInfoAddress) && mFotaMgr.getLorvevelLinker() == linker;
    }

    /** The FOTA manager of the earbuds at this address, on the SDK's link. */
    public synchronized LorvevelFotaMgr1568Relay getFotaMgr(String address) {
        LorvevelLinker linker = LorvevelSDK.getInst().getLorvevelLinker();
        if (mFotaMgr == null || mFotaMgr.getLorvevelLinker() != linker || !address.equals(mFotaMgr.getAddress())) {
            mFotaMgr = new LorvevelFotaMgr1568Relay(linker, new LinkParam(address));
            mFotaMgr.addListener(mFotaListener);
            mInfoAddress = null;
        }
        return mFotaMgr;
    }

    /** The FOTA manager of the linked earbuds. */
    public LorvevelFotaMgr1568Relay getFotaMgr() {
        return getFotaMgr(String.valueOf(LorvevelSDK.getInst().getLorvevelLinker().getAddress()));
    }

    /** Battery (%) of the left, then the right earbud. */
    public List<Integer> getEle() {
        List<Integer> ele = new ArrayList<>();
        ele.add(RaceStage.gIsAgentRight ? mPartnerBattery : mAgentBattery);
        ele.add(RaceStage.gIsAgentRight ? mAgentBattery : mPartnerBattery);
        return ele;
    }
}
