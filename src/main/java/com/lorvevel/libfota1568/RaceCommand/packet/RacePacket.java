package com.lorvevel.libfota1568.RaceCommand.packet;

/**
 * The FOTA 1568 name of the one RACE packet class (libbase's).
 */
public class RacePacket extends com.lorvevel.libbase.RaceCommand.packet.RacePacket {
    public RacePacket(byte type, int raceId, byte[] payload) {
        super(type, raceId, payload);
    }
}
