package com.zenvonor.showlink.scannerUtils;

import com.zenvonor.showlink.utils.Global;

import java.io.Serializable;

/**
 * Holds one scan result in public fields with no validation.
 */
public class BadgeKeyInfo implements Serializable {
    public Global.DeviceType deviceType;
    /** the content result of the scan */
    public String content;
    /** the symbology type of the scan */
    public String symbology;
    /** battery level of the device in % when being performing the scan */
    public int scannerBatteryLevel;
}
