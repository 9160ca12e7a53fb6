/**
 * Stand-in for the Kaer USB (OTG) ID-card reader (com.kaer.sdk.otg). Connecting hands on to the host: a
 * device with the set vendor/product id must be in UsbManager's device list, with permission granted.
 */
package com.kaer.sdk.otg;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.kaer.sdk.IDCardItem;
import com.kaer.sdk.ReadClient;
import com.kaer.sdk.utils.CardCode;
import com.kaer.sdk.utils.LogUtils;

public class OtgReadClient extends ReadClient {
    private static final OtgReadClient INSTANCE = new OtgReadClient();
    private int vid, pid;
    private volatile boolean connected;

    public static OtgReadClient getInstance() {
        return INSTANCE;
    }

    public void setVidPid(int vid, int pid) {
        this.vid = vid;
        this.pid = pid;
    }

    public void enableLog(boolean on) {
        LogUtils.setDebug(on);
    }

    /** 0 = reader connected, NO_READER = no such USB device, SERVER_ERROR = the server link is not open. */
    public int connectDevice(Context context) {
        UsbManager um = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        connected = false;
        if (um != null) {
            for (UsbDevice d : um.getDeviceList().values()) {
                connected |= d.getVendorId() == vid && d.getProductId() == pid && um.hasPermission(d);
            }
        }
        if (!connected) return CardCode.NO_READER;
        return isServerLinked() ? 0 : CardCode.SERVER_ERROR;
    }

    public void disconnectOtg() {
        connected = false;
    }

    public IDCardItem readCertWithNet() {
        return connected ? readCard(true) : new IDCardItem(CardCode.NO_READER);
    }

    public IDCardItem readCertWithoutNet() {
        return connected ? readCard(false) : new IDCardItem(CardCode.NO_READER);
    }
}
