/*
 * Stand-in for the DataSpace indoor BLE locating library (com.dataspace.ble.locating, a vendor jar):
 * locates the phone from the car park's Bluetooth beacons. There are no beacons here: it never
 * finds one, and getCalculatedLngLat() answers {-1, -1}, which the callers read as "not located".
 */
package com.dataspace.ble.locating;

import android.app.Activity;

public class dataspace_BluetoothLocating {

    public dataspace_BluetoothLocating() {
    }

    public void init(Activity activity) {
    }

    public double[] getCalculatedLngLat() {
        return new double[] {-1, -1};
    }
}
