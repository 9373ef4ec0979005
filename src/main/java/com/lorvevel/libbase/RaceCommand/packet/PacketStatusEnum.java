package com.lorvevel.libbase.RaceCommand.packet;

/**
 * State of one queued command: NotSend until its response is accepted (Success), or refused for
 * good (Error).
 */
public enum PacketStatusEnum {
    NotSend,
    Success,
    Error
}
