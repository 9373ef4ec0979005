/*
 * Drives the linking step before a firmware upgrade: connect registers listeners on the SDK's
 * shared linker, link state changes become status codes for the view, and once linked the earbuds'
 * version and battery are read through the FOTA manager from BtOtaManager, whose answer or error
 * ends the step. Incoming command packets go to the view as messages. A static record of the last
 * resumed activity is kept process-wide. onDetachView must run to take the listeners off the
 * shared linker and manager.
 */
package com.telrotra.contro.gearphone.module.main.fragment.ota.p;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaListener;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568Relay;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.sdk.LorvevelSDK;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.telrotra.contro.gearphone.base.BaseApplication;
import com.telrotra.contro.gearphone.base.mvp.BasePresenter;
import com.telrotra.contro.gearphone.manager.BtOtaManager;
import com.telrotra.contro.gearphone.utils.KLog;

/**
 * Connects the earbuds picked for the upgrade. connectStatus gets: 1001 connecting, 1011 linked
 * (their version and battery are being read), 1012 ready, 1021 link dropped, 1022 failed.
 */
public class OtaFragmentPresenter extends BasePresenter<OtaFragmentPresenter.IView> {
    private static final String TAG = "OtaFragmentPresenter";
    /** The activity resumed last, which is the one on top. */
    private static String sTopActivityName;
    /**
     * The application whose lifecycle callbacks are registered; it keeps registration to once per
     * application.
     */
    private static Application sTrackedApp;
    private LorvevelFotaMgr1568Relay mFotaMgr;
    /**
     * Set while a version and battery read is awaited, so only the first answer or error after it
     * reports a status.
     */
    private boolean mIsReadingInfo;
    /** The read runs for a new link (not inside an upgrade): when it fails, that link is dropped. */
    private boolean mIsCheckingLink;

    private final LorvevelLinker.ConnectionListener mConnectionListener = new LorvevelLinker.ConnectionListener() {
        @Override
        public void onConnectionStateChanged(int state) {
            KLog.d(TAG, "link state " + state);
            switch (state) {
                case LorvevelLinker.STATE_CONNECTING:
                    report(1001);
                    break;
                case LorvevelLinker.STATE_CONNECTED:
                    report(1011);
                    // A fresh link starts the read; status 1012 follows when it answers.
                    readInfo();
                    break;
                case LorvevelLinker.STATE_DISCONNECTED:
                    report(1021);
                    break;
                case LorvevelLinker.STATE_FAILED:
                    report(1022);
                    break;
            }
        }
    };

    private final LorvevelLinker.RaceListener mRaceListener = new LorvevelLinker.RaceListener() {
        @Override
        public void onRaceReceived(int raceType, int raceId, byte[] packet) {
            if (mView != null) {
                mView.dataReceived(new LorvevelBaseMsg(packet));
            }
        }
    };

    private final LorvevelFotaListener mFotaListener = new LorvevelFotaListener() {
        @Override
        public void onDualFotaInfo(String agentVersion, int agentBattery, int partnerBattery) {
            // Ignored unless a read is awaited; during an upgrade this answer comes from the
            // manager's own read.
            if (mIsReadingInfo) {
                mIsReadingInfo = false;
                report(1012);
            }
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
            if (mIsReadingInfo) {
                mIsReadingInfo = false;
                // Only a link this step opened is dropped; a link carrying a running upgrade is
                // left up.
                if (mIsCheckingLink) {
                    LorvevelSDK.getInst().getLorvevelLinker().disconnect();
                }
                report(1022);
            }
        }
    };

    public OtaFragmentPresenter() {
        // Starts tracking the top activity the first time any presenter is made for this
        // application.
        trackTopActivity(BaseApplication.getInstance());
    }

    public void connect(String name, String mac) {
        KLog.d(TAG, "connect " + name + " " + mac);
        LorvevelLinker linker = LorvevelSDK.getInst().getLorvevelLinker();
        // The linker is shared by the SDK, so these listeners stay on it until onDetachView
        // removes them.
        linker.addConnectionListener(mConnectionListener);
        linker.addRaceListener(mRaceListener);
        // Moves the FOTA listener off any earlier manager so it no longer reports here.
        if (mFotaMgr != null) {
            mFotaMgr.removeListener(mFotaListener);
        }
        // A different address or a new SDK link gives a new manager.
        mFotaMgr = BtOtaManager.getInstance().getFotaMgr(mac);
        mFotaMgr.addListener(mFotaListener);
        // Already linked to this address: no state change will come, so the linked status and the
        // read start here; otherwise the connection listener drives them.
        if (linker.isConnected() && mac.equals(linker.getAddress())) {
            report(1011);
            readInfo();
        } else {
            linker.connect(new LinkParam(mac));
        }
    }

    /** Reads version and battery; while an upgrade runs, its manager reads them itself. */
    private void readInfo() {
        mIsReadingInfo = true;
        // isBusy marks a running upgrade; then no query is sent, the upgrade's own read is
        // awaited, and a failure will not drop the link.
        mIsCheckingLink = !mFotaMgr.isBusy();
        if (mIsCheckingLink) {
            mFotaMgr.queryDualFotaInfo();
        }
    }

    private void report(int connectingStatus) {
        if (mView != null) {
            mView.connectStatus(connectingStatus);
        }
    }

    public String getCurrentActivityName(Activity activity) {
        // Falls back to the given activity's class until an activity has been resumed since
        // tracking began.
        return sTopActivityName != null ? sTopActivityName : activity.getClass().getName();
    }

    private static synchronized void trackTopActivity(Application app) {
        // Repeat calls for the same application, or a null one, register nothing.
        if (app == null || app == sTrackedApp) {
            return;
        }
        sTrackedApp = app;
        sTopActivityName = null;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume overwrites it, so the last resumed activity wins.
                sTopActivityName = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void onDetachView() {
        LorvevelLinker linker = LorvevelSDK.getInst().getLorvevelLinker();
        // Removal happens before super clears mView; callbacks already under way still check mView
        // for null.
        linker.removeConnectionListener(mConnectionListener);
        linker.removeRaceListener(mRaceListener);
        if (mFotaMgr != null) {
            mFotaMgr.removeListener(mFotaListener);
        }
        super.onDetachView();
    }

    public interface IView extends com.telrotra.contro.gearphone.base.mvp.IView {
        void connectStatus(int connectingStatus);

        void dataReceived(LorvevelBaseMsg msg);
    }
}
