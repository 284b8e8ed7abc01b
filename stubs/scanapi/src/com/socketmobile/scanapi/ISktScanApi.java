// Stand-in for the Socket Mobile ScanAPI SDK, which no registry serves here: only what the app calls.
// The host's side of the link to a scanner; the scanner itself is played by SktScanner.
package com.socketmobile.scanapi;

public interface ISktScanApi {
    /** Opens the link; config names the file scans are read from (null: SktScanner.DEFAULT_INPUT). 0 when opened. */
    long Open(String config);

    /** Blocks until the scanner's next event; null once this link is closed. */
    ISktScanObject WaitForScanObject() throws InterruptedException;

    /** Asks the connected scanner for its battery level, answered by a BATTERY_LEVEL event. */
    void GetBatteryLevel();
}
