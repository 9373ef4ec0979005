package com.ixreno.contro.blelibrary.common;

import java.util.UUID;

/**
 * GATT layout of the device: one UART-style service with an RX characteristic the app writes
 * commands to and a TX characteristic that notifies the replies.
 */
public class BleConstants {

    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
}
