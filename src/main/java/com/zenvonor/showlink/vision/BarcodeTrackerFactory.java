/*
 * Supplies the vision MultiProcessor with one new BarcodeTracker for each barcode it starts
 * following; every tracker gets the same context passed to the constructor.
 */
package com.zenvonor.showlink.vision;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes a BarcodeTracker for each new barcode; the context must implement
 * BarcodeTracker.BarcodeUpdateListener.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final Context mContext;

    public BarcodeTrackerFactory(Context context) {
        mContext = context;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeTracker(mContext);
    }
}
