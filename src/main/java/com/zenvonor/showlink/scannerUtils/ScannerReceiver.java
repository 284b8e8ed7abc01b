/*
 * Turns scanner broadcasts into actions on the one BaseActivity the receiver was built for.
 * onReceive branches on the intent action. For decoded data, it packs the scan into a BadgeKeyInfo
 * and passes it to the activity as its BadgeKeyCodeListener. For scanner removal and arrival, it
 * updates the action bar scanner label, the stored and shown battery text and the rotate-to-scan
 * controls, and shows or dismisses a disconnect dialog. For a battery-level answer, it stores the
 * value and shows it. The disconnect dialog is held in mDeviceAlert so that a later arrival can
 * close it.
 */
package com.zenvonor.showlink.scannerUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.AppCallback;
import com.zenvonor.showlink.webservices.requests.LogToServerRequest;
import com.zenvonor.showlink.webservices.responses.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Broadcast receiver class to handle the various intent declared in ScannerSettingsApplication
 */
public class ScannerReceiver extends BroadcastReceiver {
    /**
     * Same object as baseActivity, held through the listener type; each decoded scan is handed to
     * its doBadgeKeyDecode.
     */
    private  BadgeKeyCodeListener mBadgeKeyCodeListener;

    private BaseActivity baseActivity;
    /**
     * Disconnect dialog on screen, or null; cleared when the user taps OK, and dismissed when the
     * scanner comes back while the activity is in the foreground.
     */
    private AlertDialog mDeviceAlert;

    /**
     * The activity is stored in both fields, so it must implement BadgeKeyCodeListener.
     */
    public ScannerReceiver(BaseActivity activity) {
        this.mBadgeKeyCodeListener = activity;
        this.baseActivity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // The receiver works on the activity it was made for, whatever context the broadcast brings.
        context = baseActivity;
        // We've been notified that data has arrived from the scanner
        if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_DATA_ARRIVAL)) {
            char[] scanData = intent.getCharArrayExtra(ScannerSettingsApplication.EXTRA_DECODEDDATA);

            BadgeKeyInfo badgeKeyInfo = new BadgeKeyInfo();

            // The battery level arrives as text with a percent sign. Stripping the sign and
            // parsing turns "85%" into 85, while text that is not an int, such as "n/a", falls to
            // 0 in the catch below.
            String batteryLevel = intent.getStringExtra(ScannerSettingsApplication.EXTRA_BATTERYLEVEL);
            batteryLevel = batteryLevel.replaceAll("%", "");
            badgeKeyInfo.symbology = intent.getStringExtra(ScannerSettingsApplication.EXTRA_SYMBOLOGY_NAME);
            badgeKeyInfo.content = String.valueOf(scanData);

            int scannerBatteryLevel;
            try {
                scannerBatteryLevel = Integer.parseInt(batteryLevel);
            } catch(Exception e) {
                scannerBatteryLevel = 0;
            }

            badgeKeyInfo.scannerBatteryLevel = scannerBatteryLevel;
            // Every scan delivered by this receiver is tagged with the SOCKET_MOBILE_7XI device
            // type.
            badgeKeyInfo.deviceType = Global.DeviceType.SOCKET_MOBILE_7XI;

            mBadgeKeyCodeListener.doBadgeKeyDecode(badgeKeyInfo);
        } else if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_SCANNER_REMOVAL)) {

            /* Scanner removed */
            /* Remove the connected scanner from screen */
            if(!baseActivity.isActivityOnBackground()) {
                // The disconnect is logged to the server only when the activity is in the
                // foreground, just before the dialog is built.
                executeLogToServerRequest(context);
                // context was replaced by baseActivity at the top of onReceive, so this check and
                // the Activity casts below always see that activity.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    AlertDialog.Builder builder = AlertHelper.createBuilder(activity);
                    // When AlertHelper returns no builder, no dialog is shown and mDeviceAlert
                    // keeps its previous value.
                    if (builder != null) {
                        builder.setMessage(R.string.scanner_disconnected_message);
                        builder.setNeutralButton(R.string.okButton,
                                (dialog, id) -> {
                                    mDeviceAlert = null;
                                    dialog.cancel();
                                });

                        SettingsManager.getInstance(context).activateKeepScreenOnFlag(activity);
                        mDeviceAlert = builder.create();
                        mDeviceAlert.show();
                    }
                }
            }

            PackageManager pm = context.getPackageManager();
            Activity curActivity = (Activity) context;
            TextView tv = curActivity.findViewById(R.id.actionbar_scanner_text);

            if (tv != null)
            {
                // After removal, devices without a camera report that no scanner is connected,
                // while devices with one report that the camera is connected.
                if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    tv.setText(context.getString(R.string.no_scanner_conected));
                } else {
                    tv.setText(context.getString(R.string.camera_conected));
                }
            }

            // The not-connected text is saved in SettingsManager and written to the battery field
            // of the settings screen; the field is left alone if the current layout lacks it.
            SettingsManager.getInstance(context).setBatteryLevel(context.getString(R.string.scanner_not_connected));
            setBatteryFieldText(curActivity, context.getString(R.string.scanner_not_connected));
            // Rotate-to-scan is enabled here after removal and disabled again on arrival.
            setRotateToScanEnabled(baseActivity, true);

        } else if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_SCANNER_ARRIVAL)) {

            // We've been notified that the scanner has been reconnected
            if (!baseActivity.isActivityOnBackground()) {
                // The dialog is dismissed only while the activity is in the foreground; in the
                // background the reference is kept.
                if (mDeviceAlert != null) {
                    mDeviceAlert.dismiss();
                    mDeviceAlert = null;
                }
            }

            String deviceName = intent.getStringExtra(ScannerSettingsApplication.EXTRA_DEVICENAME);

            PackageManager packageManager = context.getPackageManager();
            // On devices with a camera, the device name from the broadcast is replaced by the
            // camera-connected string before it is stored in Global and shown.
            if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
            {
                deviceName = context.getString(R.string.scanner_camera_connected);
            }

            Global.setScannerName(deviceName);

            Activity curActivity = (Activity) context;
            TextView tv = curActivity.findViewById(R.id.actionbar_scanner_text);
            if (tv != null) {
                tv.setText(deviceName);
            }


            // Only asks the scanner; the battery field is updated in the GET_BATTERYLEVEL_COMPLETE
            // branch once it answers.
            ScannerSettingsApplication.getInstance().getBatteryLevel();
            SettingsManager.getInstance(context).activateKeepScreenOnFlag(curActivity);
            setRotateToScanEnabled(baseActivity, false);
        } else if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_ERROR_MESSAGE)) {

            /* Intent sent from the service if an error occurred in the service. */
            SettingsManager.getInstance(context).activateKeepScreenOnFlag((Activity)context);
        } else if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_CLOSE_ACTIVITY)) {

        } else if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.GET_BATTERYLEVEL_COMPLETE)) {
            // This battery text is stored and shown exactly as received, percent sign included,
            // unlike the parsed number put into scan data.
            String batteryLevel = intent.getStringExtra(ScannerSettingsApplication.EXTRA_BATTERYLEVEL);
            SettingsManager.getInstance(context).setBatteryLevel(batteryLevel);
            setBatteryFieldText((Activity)context, batteryLevel);
        }
    }
    /**
     * Reports an abrupt scanner disconnect for the current show, using account show id 0 when no
     * show is selected; the call is queued asynchronously and its success result is ignored.
     */
    protected void executeLogToServerRequest(Context context) {
        int acctShowId = 0;
        if(SettingsManager.getInstance(context).getCurrentShow() != null) {
            acctShowId = SettingsManager.getInstance(context).getCurrentShow().getAcctShowID();
        }

        ApiManager.getInstanceService().logToServer(new LogToServerRequest(acctShowId, LogToServerRequest.SCANNER_ABRUPTLY_DISCONNECTED, null))
                .enqueue(new AppCallback<BaseResponse>(null) {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {

            }
        });
    }

    /**
     * Writes text into the battery field of any activity; nothing happens when that field is not
     * in its layout.
     */
    public static void setBatteryFieldText(Activity activity, String newText) {
        TextView tv = activity.findViewById(R.id.txt_settings_scanner_battery_level);
        if (tv != null) {
            tv.setText(newText);
            tv.refreshDrawableState();
        }
    }

    /**
     * The row and its checkbox are looked up separately, so a layout holding only one of them
     * still gets that one updated.
     */
    public static void setRotateToScanEnabled(Activity activity, boolean enabled) {
        View view = activity.findViewById(R.id.layout_settings_rotate_to_scan);
        if (view != null) {
            view.setEnabled(enabled);
        }

        view = activity.findViewById(R.id.chk_settings_rotate_to_scan);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

}
