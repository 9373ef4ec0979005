package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

//0x1C07
/**
 * Reads the version of the role asked for: runs the libfota155x stage of the same name, which
 * hands it to the manager (the agent's also tells gIsAgentRight).
 */
public class FotaStage_00_GetAgentClientVersion extends FotaStage {

    public FotaStage_00_GetAgentClientVersion(LorvevelFotaMgr1568 mgr, byte role) {
        super(mgr, new com.lorvevel.libfota155x.stage.common.FotaStage_00_GetAgentClientVersion(mgr, role));
        TAG = "00_GetAgentClientVersion";
    }
}
