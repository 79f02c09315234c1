/*
 * A Bluetooth device found by a search, with the signal strength it was heard at.
 */
package com.miderix.api.cls;

import android.bluetooth.BluetoothDevice;

public class CommBlueDev {
    BluetoothDevice device;
    int rssi;

    public CommBlueDev(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }
}
