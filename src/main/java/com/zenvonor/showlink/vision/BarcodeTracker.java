package com.zenvonor.showlink.vision;

import android.content.Context;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Generic tracker which is used for tracking or reading a barcode (and can really be used for
 * any type of barcode). The contract for {@link Barcode} detection is for
 * the caller to send an instance of the {@link com.google.android.gms.vision.Detector} to a new instance
 * of {@link com.google.android.gms.vision.MultiProcessor}, along with an instance of this class which implements
 * {@link com.google.android.gms.vision.Tracker}'s callback methods ({@link com.google.android.gms.vision.Tracker#onNewItem(int, Object)},
 * {@link #onUpdate(com.google.android.gms.vision.Detector.Detections, Object)},
 * etc.  Through those methods, this class forwards the relevant type specific methods to the caller
 * through the {@link BarcodeTracker.BarcodeUpdateListener} given to this class in
 * the constructor.
 * <p>
 * The calling class will need to implement the {@link BarcodeTracker.BarcodeUpdateListener} interface
 * to receive {@link Barcode} detections from the detector.
 */
public class BarcodeTracker extends Tracker<Barcode> {

    /**
     * Implemented by the hosting context, which is checked in the constructor, to receive each
     * newly detected barcode.
     */
    public interface BarcodeUpdateListener {
        /**
         * Fires when a new {@link Barcode} is detected.
         *
         * @param barcode reference to the {@link Barcode} instance
         */
        void onBarcodeDetected(Barcode barcode);
    }

    /**
     * Set once from the constructor's context, which must implement the interface or construction
     * throws.
     */
    private BarcodeUpdateListener mBarcodeUpdateListener;

    /**
     * Constructor.
     *
     * @param context the context of which this instance is being run and registered. An instance
     *                of {@link BarcodeUpdateListener} is required.
     */
    BarcodeTracker(Context context) {
        // ensure that the context implements the right interface.
        if (!(context instanceof BarcodeUpdateListener))
            throw new RuntimeException(
                    "Hosting activity must implement BarcodeUpdateListener");
        else
            mBarcodeUpdateListener = (BarcodeUpdateListener) context;
    }

    /**
     * Called when a unique {@link Barcode} has been detected for the first time.
     *
     * @param id      unique ID of the barcode
     * @param barcode reference to the {@link Barcode} instance
     */
    @Override
    public void onNewItem(int id, Barcode barcode) {
        // Fires once per tracked barcode ID. The same barcode staying in view does not fire again,
        // because onUpdate is empty. It runs on the detector's frame-processing thread, so view
        // changes in the listener need the main thread.
        mBarcodeUpdateListener.onBarcodeDetected(barcode);
    }

    /**
     * Called when the {@link Barcode} is updated.
     *
     * @param detectionResults object detection results
     * @param barcode          reference to the {@link Barcode} instance
     */
    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode barcode) {
        // nothing to do
    }

    /**
     * Called when the {@link Barcode} has gone out of frame.
     *
     * @param detectionResults object detection results
     */
    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        // nothing to do.
    }

    /**
     * Called when the barcode detector is done.
     */
    @Override
    public void onDone() {
    }
}
