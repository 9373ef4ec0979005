package com.lorvevel.libfota1568.fota;

import com.lorvevel.libbase.constant.AgentPartnerEnum;

/**
 * Told how a FOTA 1568 run goes.
 */
public interface LorvevelFotaListener {
    /** Read by queryDualFotaInfo: the agent's version string and both sides' battery (%). */
    void onDualFotaInfo(String agentVersion, int agentBattery, int partnerBattery);

    /** Progress (0-100) of the role's image. */
    void onProgressChanged(int progress, AgentPartnerEnum role);

    /** Both images are written and checked: the earbuds wait for the commit. */
    void onTransferCompleted();

    /** The earbuds came back from the commit's reboot, both sides with the new image. */
    void onDeviceRebooted();

    void onError(LorvevelFotaErrorEnum errorEnum);
}
