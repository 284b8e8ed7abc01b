/*
 * Opens the scan API on a separate thread and passes the numeric result of Open to a callback.
 */
package com.zenvonor.showlink.scannerUtils;

import com.socketmobile.scanapi.ISktScanApi;

public class ScanAPIInitialization extends Thread
{
    public interface ICallback
    {
        void Completed(long result);
    }

    private ICallback _callback = null;
    private ISktScanApi _scanAPI = null;

    public ScanAPIInitialization(ISktScanApi scanAPI, ICallback callback)
    {
        _scanAPI = scanAPI;
        _callback = callback;
    }

    public void run()
    {
        // The callback below runs on this worker thread, not on the caller's thread.
        long result = _scanAPI.Open(null);
        _callback.Completed(result);
    }
}
