package com.lorvevel.libfota1568.fota.stage;

/**
 * A FOTA 1568 stage.
 */
public interface ILorvevelFotaStage {
    /** Which later stages a stage may skip. */
    enum SKIP_TYPE {
        WritePartnerStateCheckIntegrity_stages
    }
}
