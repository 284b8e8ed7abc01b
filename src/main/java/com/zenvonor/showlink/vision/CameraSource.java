/*
 * Opens a camera with the Builder's facing, preview size, frame rate, focus and flash mode, shows
 * its preview on a SurfaceHolder and feeds its NV21 frames to the detector. Two frame buffers
 * circulate between the camera and a single-thread executor. The mDetecting flag lets only one
 * frame be in detection, and each buffer goes back to the camera once it is detected or dropped.
 * Methods that change mCamera synchronize on this object, so start, stop and the callbacks' checks
 * of mCamera don't interleave. release calls stop and then releases the detector too.
 */
package com.zenvonor.showlink.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the camera preview and hands its frames to a detector on a background thread, one frame at
 * a time; frames that arrive while one is being detected are dropped.
 */
public class CameraSource {

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    private final Context mContext;
    private final Detector<?> mDetector;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Requested values are only targets: start picks the supported preview size and fps range
     * nearest to them.
     */
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    private float mRequestedFps = 30.0f;
    /**
     * Stay null unless set; a null mode keeps the camera's own default (see isSupported).
     */
    private String mFocusMode;
    private String mFlashMode;

    /**
     * Non-null only between start and stop; the frame and picture callbacks compare their camera
     * against it to tell whether it is still the open one.
     */
    private Camera mCamera;
    private int mCameraId;
    /**
     * Chosen by start and kept after stop; getPreviewSize hides it while stopped.
     */
    private Camera.Size mPreviewSize;
    /**
     * Frame rotation in quarter turns, the same values as Surface.ROTATION_*.
     */
    private int mRotation;
    /**
     * Made anew by each start and shut down by stop; its single thread runs detections one after
     * another.
     */
    private ExecutorService mExecutor;
    /**
     * True from the moment a frame is handed to the executor until its detection ends; frames
     * arriving meanwhile go back to the camera unprocessed.
     */
    private final AtomicBoolean mDetecting = new AtomicBoolean();

    private CameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    /**
     * build returns the very instance these setters fill, so setters called after build still
     * change that source.
     */
    public static class Builder {
        private final CameraSource mSource;

        public Builder(Context context, Detector<?> detector) {
            mSource = new CameraSource(context, detector);
        }

        /**
         * @param facing Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
         */
        public Builder setFacing(int facing) {
            mSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mSource.mRequestedPreviewWidth = width;
            mSource.mRequestedPreviewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mSource.mRequestedFps = fps;
            return this;
        }

        /**
         * A null or unsupported mode leaves the camera's default.
         */
        public Builder setFocusMode(String mode) {
            mSource.mFocusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            mSource.mFlashMode = mode;
            return this;
        }

        public CameraSource build() {
            return mSource;
        }
    }

    /**
     * Opens the camera and starts the preview. A null holder starts it without a display;
     * setPreviewDisplay adds one once the surface exists.
     */
    synchronized void start(SurfaceHolder holder) throws IOException {
        // A second start while the camera is open does nothing, so the old settings and buffers
        // stay in use.
        if (mCamera != null) {
            return;
        }
        // Throws IOException when no camera faces that way, before anything has been opened.
        mCameraId = findCamera(mFacing);
        Camera camera = Camera.open(mCameraId);
        Camera.Parameters parameters = camera.getParameters();
        mPreviewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        int[] fpsRange = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        // NV21 is the format that both the buffer size below and Frame.Builder in onPreviewFrame
        // assume.
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (isSupported(mFocusMode, parameters.getSupportedFocusModes())) {
            parameters.setFocusMode(mFocusMode);
        }
        if (isSupported(mFlashMode, parameters.getSupportedFlashModes())) {
            parameters.setFlashMode(mFlashMode);
        }
        // Focus and flash were applied only if listed as supported, so the camera is never handed
        // a mode it does not list.
        camera.setParameters(parameters);
        mCamera = camera;
        // Must follow the assignment to mCamera, because setRotation returns early while it is
        // null.
        setRotation(mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);

        // The executor has to exist before startPreview, since the first frame callback submits
        // work to it.
        mExecutor = Executors.newSingleThreadExecutor();
        camera.setPreviewCallbackWithBuffer(this::onPreviewFrame);
        // NV21 uses 12 bits per pixel, so a 1024x768 preview needs 1024 * 768 * 12 / 8 = 1,179,648
        // bytes.
        int bufferSize = mPreviewSize.width * mPreviewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        // Two buffers let the camera fill one while the detector reads the other; a frame that
        // arrives while no buffer is queued is discarded by the camera.
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.addCallbackBuffer(new byte[bufferSize]);
        if (holder != null) {
            camera.setPreviewDisplay(holder);
        }
        camera.startPreview();
    }

    /**
     * Does nothing while stopped; CameraSourcePreview calls this when its surface appears after
     * start.
     */
    synchronized void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            mCamera.setPreviewDisplay(holder);
        }
    }

    /**
     * The preview size in the camera's own (landscape) orientation, or null while stopped.
     */
    synchronized Camera.Size getPreviewSize() {
        return mCamera == null ? null : mPreviewSize;
    }

    /**
     * Closes the camera; start opens it again.
     */
    public synchronized void stop() {
        if (mCamera != null) {
            // The callback is cleared before release so no more frames arrive, and nulling mCamera
            // keeps running detections from queueing their buffer on the released camera.
            mCamera.stopPreview();
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.release();
            mCamera = null;
        }
        if (mExecutor != null) {
            // shutdown lets an already queued detection finish but does not wait for it.
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    /**
     * Closes the camera and the detector for good.
     */
    public void release() {
        // The camera is stopped first so no new frames are queued for the detector being released.
        stop();
        mDetector.release();
    }

    /**
     * The JPEG arrives unrotated; getRotation tells how far to turn it. The preview goes on
     * afterwards.
     */
    public synchronized void takePicture(Camera.ShutterCallback shutter, final PictureCallback callback) {
        if (mCamera != null) {
            // The camera stops its preview to take a picture, so the JPEG callback restarts it,
            // but only if this same camera is still open; no raw-image callback is passed.
            mCamera.takePicture(shutter, null, (data, camera) -> {
                callback.onPictureTaken(data);
                synchronized (CameraSource.this) {
                    if (mCamera == camera) {
                        camera.startPreview();
                    }
                }
            });
        }
    }

    public synchronized void setFlashMode(String mode) {
        // Remembered even while stopped, so the next start applies it; an unsupported mode is
        // stored but not applied now.
        mFlashMode = mode;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (isSupported(mode, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        }
    }

    /**
     * Matches the preview and the frames to the screen's current rotation.
     */
    public synchronized void setRotation(boolean front) {
        if (mCamera == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The display rotation counts quarter turns 0 to 3, so times 90 gives degrees.
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int angle;
        int displayAngle;
        if (front) {
            // Example: a front camera mounted at 270 in portrait gives (270 + 0) % 360 = 270, so
            // mRotation is 3 and the display turns (360 - 270) % 360 = 90.
            angle = (info.orientation + degrees) % 360;
            // The front preview is mirrored.
            displayAngle = (360 - angle) % 360;
        } else {
            // Example: a back camera mounted at 90 with the screen at rotation 1 (90 degrees)
            // gives (90 - 90 + 360) % 360 = 0, so frames need no turn.
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        // The camera's orientation and degrees are both multiples of 90, so this division is
        // exact.
        mRotation = angle / 90;
        mCamera.setDisplayOrientation(displayAngle);
    }

    /**
     * @return a Surface.ROTATION_* value
     */
    public int getRotation() {
        return mRotation;
    }

    private void onPreviewFrame(final byte[] data, final Camera camera) {
        // While a detection is running this frame is dropped, and its buffer goes back at once so
        // the camera can refill it.
        if (!mDetecting.compareAndSet(false, true)) {
            camera.addCallbackBuffer(data);
            return;
        }
        mExecutor.execute(() -> {
            try {
                // ByteBuffer.wrap does not copy the bytes, which is why the buffer goes back to
                // the camera only after detection finishes.
                mDetector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), mPreviewSize.width, mPreviewSize.height, ImageFormat.NV21)
                        .setRotation(mRotation)
                        .build());
            } finally {
                // Cleared in finally so a detector exception still frees the slot for the next
                // frame.
                mDetecting.set(false);
                synchronized (CameraSource.this) {
                    // A buffer from a stopped or reopened camera is let go instead of being queued
                    // on it.
                    if (mCamera == camera) {
                        camera.addCallbackBuffer(data);
                    }
                }
            }
        });
    }

    private static int findCamera(int facing) throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The lowest-indexed camera with the wanted facing wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        throw new IOException("No camera facing " + facing);
    }

    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // The list must not be empty; on a tie the earlier size stays, since only a strictly
        // smaller difference replaces it.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (sizeDiff(size) < sizeDiff(best)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Sum of the width and height gaps. For a 1024x768 request, 1280x720 scores 256 + 48 = 304 and
     * 960x720 scores 64 + 48 = 112, so 960x720 wins.
     */
    private int sizeDiff(Camera.Size size) {
        return Math.abs(size.width - mRequestedPreviewWidth) + Math.abs(size.height - mRequestedPreviewHeight);
    }

    /**
     * The supported range nearest to the requested rate, in the camera's thousandths of a frame.
     */
    private int[] chooseFpsRange(List<int[]> ranges) {
        // 30 fps becomes 30000. Between [15000, 30000] scoring 15000 + 0 and [30000, 30000]
        // scoring 0, the fixed range wins. An empty list returns null, and start then leaves the
        // rate as it was.
        int fps = (int) (mRequestedFps * 1000.0f);
        int[] best = null;
        for (int[] range : ranges) {
            if (best == null || Math.abs(fps - range[0]) + Math.abs(fps - range[1])
                    < Math.abs(fps - best[0]) + Math.abs(fps - best[1])) {
                best = range;
            }
        }
        return best;
    }

    /**
     * A null mode or a null list of modes (the camera lacks that feature) both count as
     * unsupported.
     */
    private static boolean isSupported(String mode, List<String> modes) {
        return mode != null && modes != null && modes.contains(mode);
    }
}
