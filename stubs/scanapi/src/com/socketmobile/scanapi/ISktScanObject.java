// Stand-in for the Socket Mobile ScanAPI SDK, which no registry serves here: only what the app calls.
// One event from the scanner: its arrival, removal, a decoded barcode or its battery level.
package com.socketmobile.scanapi;

public interface ISktScanObject {
    int DEVICE_ARRIVAL = 1;
    int DEVICE_REMOVAL = 2;
    int DECODED_DATA = 3;
    int BATTERY_LEVEL = 4;

    int getKind();

    String getDeviceName();

    char[] getData();

    String getSymbologyName();

    /** The scanner's battery level in percent when the event was sent. */
    int getBatteryLevel();
}
