/*
 * A small replacement for the unserved akexorcist Android-BluetoothSPP library: only the member
 * the app uses (the extra under which DevListActivity returns the picked device).
 */
package app.akexorcist.bluetotohspp.library;

public class BluetoothState {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
