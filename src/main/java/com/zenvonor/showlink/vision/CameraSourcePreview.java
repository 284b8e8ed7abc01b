/*
 * Holds a SurfaceView and ties a CameraSource's preview to its surface. Starting the source and
 * creating the surface may happen in either order: start passes the holder only if the surface
 * already exists, and surfaceCreated attaches it if the source started first. onLayout sizes the
 * surface to cover this view at the preview's aspect ratio and centres it, so the overflow lies
 * past this view's edges.
 */
package com.zenvonor.showlink.vision;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a camera source's preview, scaled to fill this view and cropped to keep its proportions.
 */
public class CameraSourcePreview extends ViewGroup implements SurfaceHolder.Callback {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView mSurfaceView;
    /**
     * Set between surfaceCreated and surfaceDestroyed; the holder is handed to the camera only
     * while its surface exists.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView);
    }

    /**
     * The camera starts at once; its picture shows once the surface exists.
     */
    public void start(CameraSource cameraSource) throws IOException {
        mCameraSource = cameraSource;
        cameraSource.start(mSurfaceAvailable ? mSurfaceView.getHolder() : null);
        // The preview size is known only once the camera is open, so layout runs again to size the
        // surface.
        requestLayout();
    }

    public void stop() {
        if (mCameraSource != null) {
            // The reference is kept, so a later release still reaches the detector.
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceAvailable = true;
        if (mCameraSource != null) {
            try {
                mCameraSource.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e(TAG, "Could not show the camera preview.", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not detached here; a later start begins without a display until
        // surfaceCreated attaches the new one.
        mSurfaceAvailable = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int childWidth = width;
        int childHeight = height;
        // Before start, or while stopped, the surface simply fills the view.
        Camera.Size size = mCameraSource == null ? null : mCameraSource.getPreviewSize();
        if (size != null) {
            // The camera's size is landscape; a portrait view shows it turned.
            boolean portrait = height > width;
            int previewWidth = portrait ? size.height : size.width;
            int previewHeight = portrait ? size.width : size.height;
            // The larger scale makes the preview cover the view. For a 1080x2160 portrait view and
            // a 1280x720 preview turned to 720x1280, the scales are 1.5 and 1.6875, so the surface
            // is 1215x2160 and x = (1080 - 1215) / 2 = -67.
            float scale = Math.max((float) width / previewWidth, (float) height / previewHeight);
            childWidth = Math.round(previewWidth * scale);
            childHeight = Math.round(previewHeight * scale);
        }
        int x = (width - childWidth) / 2;
        int y = (height - childHeight) / 2;
        mSurfaceView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        mSurfaceView.layout(x, y, x + childWidth, y + childHeight);
    }
}
