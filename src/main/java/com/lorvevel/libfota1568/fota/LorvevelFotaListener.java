package com.lorvevel.libfota1568.fota;

import com.lorvevel.libbase.constant.AgentPartnerEnum;

/**
 * Told how a FOTA 1568 run goes.
 */
public interface LorvevelFotaListener {
    void onProgressChanged(int progress, AgentPartnerEnum role);

    void onTransferCompleted();
}
