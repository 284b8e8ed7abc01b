/*
 * Package-private callback that is given one scan object per run call.
 */
package com.zenvonor.showlink.scannerUtils;

import com.socketmobile.scanapi.ISktScanObject;

interface ICommandContextCallback {
    void run(ISktScanObject object);
}
