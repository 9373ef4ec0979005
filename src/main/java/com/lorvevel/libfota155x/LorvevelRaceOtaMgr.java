package com.lorvevel.libfota155x;

import com.lorvevel.libbase.RaceStageMgr;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.liblinker.LorvevelLinker;

import java.nio.charset.StandardCharsets;

/**
 * Runs the libfota155x stages over the link; keeps the storage type to work on and the versions
 * the earbuds report, and hands the stages' reports to the added listeners.
 */
public class LorvevelRaceOtaMgr extends RaceStageMgr {
    protected LorvevelFotaListenerMgr mLorvevelFotaListenerMgr = new LorvevelFotaListenerMgr();
    protected byte mFotaStorageType = 0;
    protected byte[] mAgentVersion;
    protected byte[] mClientVersion;

    public LorvevelRaceOtaMgr(LorvevelLinker linker) {
        super(linker);
        TAG = "LorvevelRaceOtaMgr";
    }

    public void addListener(LorvevelRaceOtaListener listener) {
        mLorvevelFotaListenerMgr.addListener(listener);
        super.addListener(listener);
    }

    public LorvevelFotaListenerMgr getFotaListenerMgr() {
        return mLorvevelFotaListenerMgr;
    }

    public byte getFotaStorageType() {
        return mFotaStorageType;
    }

    /** The agent's version string; its side (_L or _R) tells which side the agent is. */
    public void setAgentVersion(byte[] version) {
        mAgentVersion = version;
        RaceStage.gIsAgentRight = new String(version, StandardCharsets.US_ASCII).trim().endsWith("_R");
        gLogger.d(TAG, "agent version " + new String(version, StandardCharsets.US_ASCII)
                + ", agent right: " + RaceStage.gIsAgentRight);
    }

    public void setClientVersion(byte[] version) {
        mClientVersion = version;
    }

    public byte[] getAgentVersion() {
        return mAgentVersion;
    }

    public byte[] getClientVersion() {
        return mClientVersion;
    }
}
