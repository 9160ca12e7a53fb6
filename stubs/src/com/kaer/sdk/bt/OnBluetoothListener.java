/** Stand-in for the Kaer reader SDK (com.kaer.sdk.bt): Bluetooth link callbacks. */
package com.kaer.sdk.bt;

public interface OnBluetoothListener {
    void connectResult(boolean connected);

    /** The open link broke without disconnectBt. */
    void connectionLost();
}
