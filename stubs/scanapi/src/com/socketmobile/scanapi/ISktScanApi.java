// Stand-in for the Socket Mobile ScanAPI SDK, which no registry serves here: only what the app calls.
package com.socketmobile.scanapi;

public interface ISktScanApi {
    long Open(String config);
}
