package com.zenvonor.showlink.utils;

import com.zenvonor.showlink.entities.Lead;

import java.util.Comparator;

/**
 * Orders lead info rows by last scan time, newest first.
 */
public class LeadScanTimeComparator implements Comparator<String[]> {
    @Override
    public int compare(String[] first, String[] second) {
        return Lead.getLastScanTimeStamp(second).compareTo(Lead.getLastScanTimeStamp(first));
    }
}
