/*
 * Starts the app's screens and scanner activities, and works out screen orientation for them.
 * Navigation methods build an Intent, set launch flags and extras, and start the target. The
 * scanner variants use startActivityForResult, so the caller's result handler receives the scan
 * under a Global request code. Each scanner launch first calls getScreenOrientation and passes its
 * value as the "screenRotation" extra. getScreenOrientation and isLandscapeMode both infer whether
 * the device's natural orientation is portrait from the current rotation and display size; the two
 * request methods lock the activity to sensor-driven portrait or landscape.
 */
package com.zenvonor.showlink.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.zenvonor.showlink.ui.ScannerActivity;
import com.zenvonor.showlink.ui.phone.ScanLeadPhoneActivity;
import com.zenvonor.showlink.ui.tablet.ScanLeadTabletActivity;
import com.zenvonor.showlink.ui.tablet.kioskmode.KioskScannerActivity;

public class ActivityLoader {

    /**
     * Picks the tablet or phone scan screen from the isTablet resource through ActivityHelper,
     * then opens it with the clear-top navigation below.
     */
    public static void goToScanLeadActivity(Activity activity) {
        goToActivity(
                activity,
                ActivityHelper.isTablet(activity) ?
                        ScanLeadTabletActivity.class :
                        ScanLeadPhoneActivity.class);
    }

    public static void goToActivity(Activity currentActivity, Class<?> childActivityClazz) {
        // With FLAG_ACTIVITY_CLEAR_TOP, if the target already runs in the task, the activities
        // above it are finished and it comes to the front instead of a second copy being stacked.
        Intent intent = new Intent(currentActivity, childActivityClazz)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        currentActivity.startActivity(intent);
    }

    /**
     * A null activity is ignored. isAutoStart becomes the "closeOnRotate" extra, "allowManualLead"
     * is always true for this entry point, and the result returns under Global.CAMERA_SCAN_RESULT.
     */
    public static void startScannerActivity(Activity activity, boolean isAutoStart) {
        if (activity != null) {
            int screenRotation = getScreenOrientation(activity);
            // setFlags replaces any flags on the Intent, so SINGLE_TOP is the only one set; a
            // scanner already at the top of the task is reused rather than stacked again.
            activity.startActivityForResult(
                    getIntentForScanner(activity)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("closeOnRotate", isAutoStart)
                            .putExtra("allowManualLead", true)
                            .putExtra("screenRotation", screenRotation),
                    Global.CAMERA_SCAN_RESULT);
        }
    }

    /**
     * Opens the same scanner with the QR overlay and IS_BIZCARD false, without the single-top flag
     * or a closeOnRotate extra; results arrive under Global.CAMERA_SCAN_RESULT.
     */
    public static void startScannerQRActivity(Activity activity) {
        int screenRotation = getScreenOrientation(activity);
        activity.startActivityForResult(
                getIntentForScanner(activity)
                        .putExtra("IS_BIZCARD", false)
                        .putExtra("OVERLAY_TYPE", Global.OverlayType.OVERLAY_TYPE_QR)
                        .putExtra("screenRotation", screenRotation),
                Global.CAMERA_SCAN_RESULT);
    }

    /**
     * Uses the separate kiosk scanner activity rather than getIntentForScanner, asking it for the
     * front camera.
     */
    public static void startKioskScannerActivity(Activity activity) {
        int screenRotation = getScreenOrientation(activity);
        LogHelper.log("startKioskScannerActivity screenRotation " + screenRotation);
        activity.startActivityForResult(
                new Intent(activity, KioskScannerActivity.class)
                        .putExtra("USE_FRONT_CAMERA", true)
                        .putExtra("IS_BIZCARD", false)
                        .putExtra("screenRotation", screenRotation),
                Global.CAMERA_SCAN_RESULT);
    }

    /**
     * Opens the scanner in business-card mode with the camera overlay. Its request code,
     * Global.BIZCARD_SCANNER_FOR_BADGE_SETUP, is the same one startScannerForBadgeSetupActivity
     * uses, so results of both come back under that one code.
     */
    public static void startBizCardScannerActivity(Activity activity, boolean isAutoStart) {

        int screenRotation = getScreenOrientation(activity);
        LogHelper.log("startBizCardScannerActivity screenRotation " + screenRotation
                + " autoStarted " + isAutoStart);

        activity.startActivityForResult(
                getIntentForScanner(activity)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("IS_BIZCARD", true)
                        .putExtra("closeOnRotate", isAutoStart)
                        .putExtra("screenRotation", screenRotation)
                        .putExtra("OVERLAY_TYPE", Global.OverlayType.OVERLAY_TYPE_CAMERA),
                Global.BIZCARD_SCANNER_FOR_BADGE_SETUP);
    }

    /**
     * Badge setup never closes on rotate and marks the scanner with IS_BADGE_SETUP.
     */
    public static void startScannerForBadgeSetupActivity(Activity activity) {
        int screenRotation = getScreenOrientation(activity);
        LogHelper.log("startScannerForBadgeSetupActivity screenRotation " + screenRotation);
        activity.startActivityForResult(
                getIntentForScanner(activity)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("closeOnRotate", false)
                        .putExtra("screenRotation", screenRotation)
                        .putExtra("OVERLAY_TYPE", Global.OverlayType.OVERLAY_TYPE_CAMERA)
                        .putExtra("IS_BADGE_SETUP", true),
                Global.BIZCARD_SCANNER_FOR_BADGE_SETUP);
    }

    private static Intent getIntentForScanner(Activity activity) {
        return new Intent(activity, ScannerActivity.class);
    }

    /**
     * Returns an ActivityInfo SCREEN_ORIENTATION_* value for the current display, or portrait for
     * a null activity.
     */
    public static int getScreenOrientation(Activity activity) {

        if (activity == null) return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // Natural portrait is rotation 0 or 180 with a taller-than-wide display, or 90 or 270
            // with a wider one. A phone at ROTATION_90 with 1920x1080 pixels lands here and yields
            // LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    // Only reached if getRotation returns a value outside the four Surface
                    // constants.
                    Log.e("Orientation",
                            "Unknown screen orientation. Defaulting to " + "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Natural landscape: rotation 0 is already landscape, so each rotation maps a quarter
            // turn over. A tablet at ROTATION_90 showing 1600x2560 is taller than wide, fails the
            // test above, and yields PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e("Orientation",
                            "Unknown screen orientation. Defaulting to " + "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    public static void requestScreenOrientationPortrait(Activity activity) {
        // SENSOR_PORTRAIT lets the sensor choose between portrait and reverse portrait, but never
        // landscape.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void requestScreenOrientationLandscape(Activity activity) {
        // SENSOR_LANDSCAPE lets the sensor choose between the two landscape directions, but never
        // portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    }

    /**
     * deviceOrientation is a sensor angle in degrees from an OrientationEventListener;
     * ORIENTATION_UNKNOWN counts as not landscape.
     */
    public static boolean isLandscapeMode(Activity activity, int deviceOrientation) {

        if (deviceOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) return false;

        // Bounds are exclusive: 46 to 134 and 226 to 314 degrees count as landscape, while exactly
        // 45, 135, 225 or 315 count as portrait.
        boolean deviceInLandscape = (deviceOrientation > 45 && deviceOrientation < 135)
                || (deviceOrientation > 225 && deviceOrientation < 315);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // on devices whose natural orientation is landscape the sensor angle is inverted
        if (!((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height)) {
            // Uses the same natural-orientation test as getScreenOrientation. A landscape-natural
            // tablet held in its normal position reports about 0 degrees, which reads as portrait
            // above and is flipped to landscape here.
            deviceInLandscape = !deviceInLandscape;
        }

        return deviceInLandscape;
    }
}
