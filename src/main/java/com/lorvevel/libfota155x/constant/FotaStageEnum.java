package com.lorvevel.libfota155x.constant;

/**
 * The FOTA stage an error is told for.
 */
public enum FotaStageEnum {
    None,
    Cancel,
    CheckIntegrity,
    GetAgentClientVersion,
    TwsActiveFotaPreparation,
    WriteState,
    TwsWriteState
}
