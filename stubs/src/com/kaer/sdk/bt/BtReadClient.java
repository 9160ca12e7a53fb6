/**
 * Stand-in for the Kaer Bluetooth ID-card reader (com.kaer.sdk.bt). Connecting hands on to the host: the
 * address must be a device bonded to the enabled BluetoothAdapter. States: 0 not connected, 2 connected.
 */
package com.kaer.sdk.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.kaer.sdk.IDCardItem;
import com.kaer.sdk.ReadClient;
import com.kaer.sdk.utils.CardCode;

public class BtReadClient extends ReadClient {
    private static final BtReadClient INSTANCE = new BtReadClient();
    private OnBluetoothListener listener;
    private volatile int state;

    public static BtReadClient getInstance() {
        return INSTANCE;
    }

    public void setBluetoothListener(OnBluetoothListener listener) {
        this.listener = listener;
    }

    public boolean connectBt(BluetoothDevice device) {
        return connectBt(device.getAddress());
    }

    public boolean connectBt(String address) {
        boolean ok = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(address)) {
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                ok |= address.equalsIgnoreCase(d.getAddress());
            }
        }
        state = ok ? 2 : 0;
        if (listener != null) listener.connectResult(ok);
        return ok;
    }

    public boolean disconnectBt() {
        state = 0;
        return true;
    }

    public int getBtState() {
        return state;
    }

    public IDCardItem readCert() {
        return state == 2 ? readCard(true) : new IDCardItem(CardCode.NO_READER);
    }
}
