/*
 * Abstract activity that shows a camera preview feeding a barcode detector, while subclasses
 * choose formats and handle detections and photos. onCreate reads intent flags, keeps the screen
 * on and calls init, which builds the camera source or asks for camera permission; a granted
 * result calls init again. onResume starts the preview, enables an orientation listener and, for
 * closeOnRotate or kiosk use, starts or refreshes an inactivity timer; onPause undoes these, and
 * onDestroy releases the preview. Orientation changes either close the screen or update camera
 * rotation, and detections reach onBarcodeDetected through the processor built with
 * BarcodeTrackerFactory.
 */
package com.zenvonor.showlink.vision;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import butterknife.BindView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.utils.ActivityLoader;
import com.zenvonor.showlink.utils.InactivityTimer;
import com.zenvonor.showlink.utils.Permission;

/**
 * Activity for the Barcode Reading feature.
 */
public abstract class BarcodeCaptureActivity extends BaseActivity
        implements BarcodeTracker.BarcodeUpdateListener, CameraSource.PictureCallback {

    private static final String TAG = "Barcode-reader";

    /**
     * Null until createCameraSource succeeds, and set back to null when starting fails; takePhoto,
     * setTorch, setCameraRotation and getCameraRotation use it without a null check.
     */
    private CameraSource mCameraSource;

    /**
     * Assigned from R.id.preview_view by BarcodeCaptureActivity_ViewBinding.
     */
    @BindView(R.id.preview_view)
    CameraSourcePreview mPreview;

    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * Idle seconds given to InactivityTimer: 15 normally, 120 when isKiosk returns true.
     */
    private static final int AUTO_CLOSE_SECONDS = 15;
    private static final int AUTO_CLOSE_KIOSK_SECONDS = 120;

    /**
     * Created lazily in onResume, and only when closeOnRotate or isKiosk is true.
     */
    private InactivityTimer inactivityTimer;

    // constants used to pass extra data in the intent
    public static final String AutoFocus = "AutoFocus";
    /**
     * Intent extra keys; autofocus defaults to on and flash to off when the extras are absent.
     */
    public static final String UseFlash = "UseFlash";

    private boolean autoFocus;
    private boolean useFlash;
    /**
     * Set once a permission request has been made; after that init builds the camera source even
     * if the permission check still fails, so the request is not repeated.
     */
    private boolean wasPermissionAlreadyChecked;

    /**
     * Last degree value from the orientation listener; -1 means none yet, so the first reading
     * only records a value.
     */
    protected int mOrientation =-1;
    OrientationEventListener mRestoreOrientationListener;
    protected boolean closeOnRotate;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);


        // Defaults to false; when true, turning the device to portrait while the screen is locked
        // in landscape finishes the activity.
        closeOnRotate = getIntent().getBooleanExtra("closeOnRotate",false);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        autoFocus = getIntent().getBooleanExtra(AutoFocus, true);
        useFlash = getIntent().getBooleanExtra(UseFlash, false);

        init();

        mRestoreOrientationListener = new OrientationEventListener(BarcodeCaptureActivity.this) {
            @Override
            public void onOrientationChanged(int orientation) {
                int oldOrientation = mOrientation;
                mOrientation = orientation;
                // Every change of even one degree, such as 90 to 91, is forwarded. The listener's
                // unknown value is also -1, so after a flat-device reading the next value is
                // treated as a first one.
                if (oldOrientation != -1 && oldOrientation != mOrientation) {
                    BarcodeCaptureActivity.this.onOrientationChanged(mOrientation);
                }
            }
        };
    }

    /**
     * Called from onCreate and again after camera permission is granted.
     */
    public void init() {
        boolean rc = checkPermission(Permission.CAMERA);
        if (rc || wasPermissionAlreadyChecked) {
            createCameraSource(autoFocus, useFlash);
        } else {
            requestCameraPermission();
        }
    }

    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();

        // Barcode formats come from the subclass, and the detector's processor gets a tracker
        // factory built around this activity, so detections come back to it.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(getSupportedCodes())
                .build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(this);
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

        // If the detector is not operational, an error dialog is shown and mCameraSource stays
        // null.
        if (!barcodeDetector.isOperational()) {
            displayFrameworkBugMessageAndExit(R.string.msg_camera_framework_bug);
        } else {
            // Requests a 1600x1024 preview at 15 fps; turning autofocus or flash off passes null
            // for that mode.
            mCameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                    .setFacing(useFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(1600, 1024)
                    .setRequestedFps(15.0f)
                    .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                    .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                    .build();
        }
    }

    public boolean useFrontCamera() {
        // getExtras() returns null when the intent has no extras at all, so the launching intent
        // has to carry some; a missing key reads as false, the back camera.
        return getIntent().getExtras().getBoolean("USE_FRONT_CAMERA");
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing when no camera source exists yet, for example while permission is still
        // pending.
        startCameraSource();
        mRestoreOrientationListener.enable();
        // The timer is created on the first resume with 15 or 120 seconds; later resumes call
        // onActivity on the existing one.
        if (closeOnRotate | isKiosk())
            if (inactivityTimer != null) {
                inactivityTimer.onActivity();
            } else {
                inactivityTimer=new InactivityTimer(this, isKiosk() ? AUTO_CLOSE_KIOSK_SECONDS :AUTO_CLOSE_SECONDS);
            }

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The inactivity timer is shut down when this object is finalized.
        if (inactivityTimer!= null)
            inactivityTimer.shutdown();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.stop();
        }
        // The timer is cancelled while paused, so the screen is not auto-closed in the background.
        if (closeOnRotate | isKiosk())
            stopCloseTimer();

        mRestoreOrientationListener.disable();
    }

    private void stopCloseTimer() {
        if (inactivityTimer != null)
            inactivityTimer.cancel();
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null)
            try {
                mPreview.release();
            } catch (Exception ignored) {
            }
    }

    /**
     * Barcode formats the detector should read.
     */
    public abstract int getSupportedCodes();


    private void requestCameraPermission() {
        requestPermission(Permission.CAMERA);
    }


    @Override
    public void requestPermission(Permission requestedPermission) {
        // The flag is set before delegating, so a later init call goes ahead without a second
        // request.
        wasPermissionAlreadyChecked=true;
        super.requestPermission(requestedPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the base class.
        if (requestCode!= Permission.CAMERA.requestCode) return;
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
            init();
            return;
        }
        // A denied or empty result, such as a cancelled request, shows the permission message with
        // a button that closes the activity.
        displayFrameworkBugMessageAndExit(R.string.msg_camera_framework_permission);
    }


    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // A Play Services problem only shows the resolution dialog; starting the camera is still
        // attempted after it.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource);
            } catch (Exception e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // A source that failed to start is released and dropped, so it stays null until
                // createCameraSource runs again.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The focus and camera keys are consumed so the hardware buttons do not reach other
        // handlers.
        if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows an error dialog whose button closes the activity.
     * @param resId the string id message to display
     */
    private void displayFrameworkBugMessageAndExit(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeCaptureActivity.this);
        // The dialog cannot be dismissed by back or outside taps, so only its buttons close it,
        // and the cancel button finishes the activity.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(resId));
        builder.setPositiveButton(R.string.cancelButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        addScanManuallyButton(builder);
        builder.show();
    }

    /**
     * Hook for subclasses to add an extra button to the error dialog; it adds nothing here.
     */
    public void addScanManuallyButton(AlertDialog.Builder builder) {
    }

    public abstract void onBarcodeDetected(Barcode result);
    public abstract void onPictureTaken(byte[] bytes);

    public void takePhoto() {
        // Passing this as callback sends the captured bytes to onPictureTaken.
        mCameraSource.takePicture(null,this);
    }

    public void setTorch(boolean on) {
        mCameraSource.setFlashMode(on? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onOrientationChanged(int orientation) {
        int screenOrientation = ActivityLoader.getScreenOrientation(this);
        // Landscape and reverse landscape both count as locked.
        boolean isLocked = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        // Portrait device orientation, closeOnRotate set and a landscape or reverse-landscape
        // screen orientation all have to hold for the activity to close; otherwise only the camera
        // rotation is updated, and only when a source exists.
        if (isPortraitOrientation(orientation) && closeOnRotate&&  isLocked) {
            this.finish();
        } else if (mCameraSource!= null) {
            setCameraRotation();
        }

    }

    public void setCameraRotation() {
        // The rotation depends on whether the front camera is in use, as read from the intent.
        mCameraSource.setRotation(useFrontCamera());
    }

    public int getCameraRotation() {
        return mCameraSource.getRotation();
    }

    private boolean isPortraitOrientation(int orientation) {
        return !ActivityLoader.isLandscapeMode(this,orientation);
    }

    @Override
    public boolean displayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Subclasses return true to get the 120-second timeout and an inactivity timer even without
     * closeOnRotate.
     */
    protected boolean isKiosk() {
        return false;
    }
}
