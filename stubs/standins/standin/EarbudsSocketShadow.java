package standin;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

/**
 * Stands in for the radio between the phone and the earbuds: Robolectric's Bluetooth socket, which
 * on connect hands its streams to the Earbuds stand-in installed for the socket's remote address
 * (others behave as Robolectric's own). Enable it with
 * {@code @Config(shadows = EarbudsSocketShadow.class)} or {@code shadows=standin.EarbudsSocketShadow}
 * in robolectric.properties.
 */
@Implements(BluetoothSocket.class)
public class EarbudsSocketShadow extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket mRealSocket;

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        Earbuds earbuds = Earbuds.find(mRealSocket.getRemoteDevice() == null
                ? null : mRealSocket.getRemoteDevice().getAddress());
        if (earbuds != null) {
            earbuds.serve(this);
        }
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        Earbuds.socketClosed(this);
    }

    @Resetter
    public static void reset() {
        Earbuds.uninstallAll();
    }
}
