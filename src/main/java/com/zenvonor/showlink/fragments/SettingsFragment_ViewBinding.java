/*
 * Connects a SettingsFragment to its inflated layout. The constructor looks up each required view
 * under the source view and stores most of them in the fragment's fields. It also attaches
 * check-change and click listeners that forward to the fragment's handler methods. Every view that
 * gets a listener is also kept in a private field here, so unbind can later detach all those
 * listeners and null the fragment's view fields. Use one instance per binding and call unbind at
 * most once, because a second call throws.
 */
package com.zenvonor.showlink.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

/**
 * Implements ButterKnife's Unbinder, so the fragment can hold this object and release its views
 * through unbind without knowing which views were bound.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled in. It is set to null by unbind, and that null is how a
     * repeated unbind is detected.
     */
    private SettingsFragment target;

    /**
     * Any view missing from source makes findRequiredView throw, and a view of the wrong class
     * makes castView throw, so binding fails at once rather than leaving a null field. The quoted
     * description strings only appear in those error messages, naming the field or method that
     * needed the view.
     */
    public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
        this.target = target;

        // Plain field bindings like this one add no listener, so they need no matching private
        // field. Only clearing the fragment field in unbind undoes them.
        target.mTextShowId = Utils.findRequiredViewAsType(source, R.id.text_setting_show_id, "field 'mTextShowId'", TextView.class);
        target.mTextShowName = Utils.findRequiredViewAsType(source, R.id.text_setting_show_name, "field 'mTextShowName'", TextView.class);
        target.mTextBadgeKey = Utils.findRequiredViewAsType(source, R.id.txt_settings_server_badge_key, "field 'mTextBadgeKey'", TextView.class);
        target.mLabelSalesPerson = Utils.findRequiredViewAsType(source, R.id.lbl_salesperson, "field 'mLabelSalesPerson'", TextView.class);
        target.mTimeSelected = Utils.findRequiredViewAsType(source, R.id.txt_settings_sleep_when_inactive_selected, "field 'mTimeSelected'", TextView.class);
        target.mSalespersonSelected = Utils.findRequiredViewAsType(source, R.id.txt_settings_salesperson_selected, "field 'mSalespersonSelected'", TextView.class);
        // This view is both stored in a fragment field and given a handler, so one lookup serves
        // both. The description names both uses for the error message.
        View chk_settings_prevent_device_sleep = Utils.findRequiredView(source, R.id.chk_settings_prevent_device_sleep, "field 'mCheckPreventDeviceSleep' and method 'onCheckedChangedPreventDeviceSleep'");
        // The fragment field is typed as CompoundButton, and castView checks that the view really
        // is one before assigning it.
        target.mCheckPreventDeviceSleep = Utils.castView(chk_settings_prevent_device_sleep, R.id.chk_settings_prevent_device_sleep, "field 'mCheckPreventDeviceSleep'", CompoundButton.class);
        // Kept as a plain View so unbind can reach it even after the fragment field is cleared. It
        // is cast back to CompoundButton there to remove the listener.
        this.preventDeviceSleepView = chk_settings_prevent_device_sleep;
        ((CompoundButton)chk_settings_prevent_device_sleep).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // A CompoundButton reports every change of checked state, including changes made in
            // code through setChecked. So if the fragment sets this box programmatically while the
            // listener is attached, its handler runs too.
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Only the new checked state is passed on; the button argument is dropped, so the
                // handler cannot tell which view fired except by its own name.
                target.onCheckedChangedPreventDeviceSleep(isChecked);
            }
        });
        View chk_settings_lower_brightness = Utils.findRequiredView(source, R.id.chk_settings_lower_brightness, "field 'mCheckLowerBrightness' and method 'onCheckedChangedLowerBrightness'");
        target.mCheckLowerBrightness = Utils.castView(chk_settings_lower_brightness, R.id.chk_settings_lower_brightness, "field 'mCheckLowerBrightness'", CompoundButton.class);
        this.lowerBrightnessView = chk_settings_lower_brightness;
        ((CompoundButton)chk_settings_lower_brightness).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onCheckedChangedLowerBrightness(isChecked);
            }
        });
        View chk_settings_rotate_to_scan = Utils.findRequiredView(source, R.id.chk_settings_rotate_to_scan, "field 'mCheckRotateScan' and method 'onCheckedChangedRotateToScan'");
        target.mCheckRotateScan = Utils.castView(chk_settings_rotate_to_scan, R.id.chk_settings_rotate_to_scan, "field 'mCheckRotateScan'", CompoundButton.class);
        this.rotateToScanView = chk_settings_rotate_to_scan;
        ((CompoundButton)chk_settings_rotate_to_scan).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onCheckedChangedRotateToScan(isChecked);
            }
        });
        // This layout is bound as a field only. It has no handler, so no private field keeps it
        // for unbind.
        target.mLayoutRotateScan = Utils.findRequiredView(source, R.id.layout_settings_rotate_to_scan, "field 'mLayoutRotateScan'");
        View chk_settings_default_follow_up = Utils.findRequiredView(source, R.id.chk_settings_default_follow_up, "field 'mCheckDefaultFollowUp' and method 'onCheckedChangedDefaultFollowUp'");
        target.mCheckDefaultFollowUp = Utils.castView(chk_settings_default_follow_up, R.id.chk_settings_default_follow_up, "field 'mCheckDefaultFollowUp'", CompoundButton.class);
        this.defaultFollowUpView = chk_settings_default_follow_up;
        ((CompoundButton)chk_settings_default_follow_up).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onCheckedChangedDefaultFollowUp(isChecked);
            }
        });
        // Click targets here are layout rows rather than buttons. The whole row view both fills
        // the fragment field and receives the click listener.
        View lyt_settings_kiosk_mode = Utils.findRequiredView(source, R.id.lyt_settings_kiosk_mode, "field 'mkioskModeLayout' and method 'onClickKioskMode'");
        target.mkioskModeLayout = lyt_settings_kiosk_mode;
        this.kioskModeView = lyt_settings_kiosk_mode;
        // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, so
        // a fast double tap calls onClickKioskMode only once. Each row below uses the same
        // listener type.
        lyt_settings_kiosk_mode.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            // The inner classes capture the constructor parameter target, not this.target. They
            // keep calling the fragment even after unbind nulls the field, which is why unbind
            // must also remove the listeners.
            public void doClick(View clicked) {
                target.onClickKioskMode();
            }
        });
        View lyt_settings_sleep_when_inactive = Utils.findRequiredView(source, R.id.lyt_settings_sleep_when_inactive, "field 'mSleepWhenInactive' and method 'onClickSleepWhenInactive'");
        target.mSleepWhenInactive = lyt_settings_sleep_when_inactive;
        this.sleepWhenInactiveView = lyt_settings_sleep_when_inactive;
        lyt_settings_sleep_when_inactive.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickSleepWhenInactive();
            }
        });
        // The SeekBar gets no listener here, so any change handling for it has to be set up by the
        // fragment itself.
        target.mVolumeBar = Utils.findRequiredViewAsType(source, R.id.volume_bar, "field 'mVolumeBar'", SeekBar.class);
        View lyt_settings_logout = Utils.findRequiredView(source, R.id.lyt_settings_logout, "field 'mLogout' and method 'onClickLogout'");
        target.mLogout = lyt_settings_logout;
        this.logoutView = lyt_settings_logout;
        lyt_settings_logout.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickLogout();
            }
        });
        View lyt_settings_statistics = Utils.findRequiredView(source, R.id.lyt_settings_statistics, "field 'mSettingsStatisticsLayout' and method 'onClickStatistics'");
        target.mSettingsStatisticsLayout = lyt_settings_statistics;
        this.statisticsView = lyt_settings_statistics;
        lyt_settings_statistics.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickStatistics();
            }
        });
        View lyt_settings_email_leads = Utils.findRequiredView(source, R.id.lyt_settings_email_leads, "field 'mSettingsEmailLeadsLayout' and method 'onClickEmailLeads'");
        target.mSettingsEmailLeadsLayout = lyt_settings_email_leads;
        this.emailLeadsView = lyt_settings_email_leads;
        lyt_settings_email_leads.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickEmailLeads();
            }
        });
        target.mSettingsScannerBatteryLevel = Utils.findRequiredViewAsType(source, R.id.txt_settings_scanner_battery_level, "field 'mSettingsScannerBatteryLevel'", TextView.class);
        // The view bound here has the id group_settings_debug_notification, while the field is
        // named mSettingsKeyPushLayout. Use the id when tracing it in the layout.
        target.mSettingsKeyPushLayout = Utils.findRequiredView(source, R.id.group_settings_debug_notification, "field 'mSettingsKeyPushLayout'");
        target.mSettingsKeyPushText = Utils.findRequiredViewAsType(source, R.id.txt_settings_debug_notification, "field 'mSettingsKeyPushText'", TextView.class);
        // From here on, the views only carry a click handler and are not stored in the fragment.
        // The private field is the only reference this binder keeps to them.
        View lyt_settings_default_salesperson = Utils.findRequiredView(source, R.id.lyt_settings_default_salesperson, "method 'onClickDefaultSalesperson'");
        this.defaultSalespersonView = lyt_settings_default_salesperson;
        lyt_settings_default_salesperson.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickDefaultSalesperson();
            }
        });
        View lyt_settings_pair_scanner = Utils.findRequiredView(source, R.id.lyt_settings_pair_scanner, "method 'onClickPairScanner'");
        this.pairScannerView = lyt_settings_pair_scanner;
        lyt_settings_pair_scanner.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickPairScanner();
            }
        });
        View lyt_settings_send_database = Utils.findRequiredView(source, R.id.lyt_settings_send_database, "method 'onClickSendDatabase'");
        this.sendDatabaseView = lyt_settings_send_database;
        lyt_settings_send_database.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickSendDatabase();
            }
        });
        // This row calls showListShow rather than an onClick-style method, so a search for click
        // handlers by name will not find it.
        View lyt_settings_selected_show = Utils.findRequiredView(source, R.id.lyt_settings_selected_show, "method 'showListShow'");
        this.selectedShowView = lyt_settings_selected_show;
        lyt_settings_selected_show.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.showListShow();
            }
        });
        View lyt_settings_help = Utils.findRequiredView(source, R.id.lyt_settings_help, "method 'showHelpPage'");
        this.helpView = lyt_settings_help;
        lyt_settings_help.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.showHelpPage();
            }
        });
        View lyt_settings_debug_notification = Utils.findRequiredView(source, R.id.lyt_settings_debug_notification, "method 'onClickPushToken'");
        this.debugNotificationView = lyt_settings_debug_notification;
        lyt_settings_debug_notification.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickPushToken();
            }
        });
        View lyt_settings_show_notification = Utils.findRequiredView(source, R.id.lyt_settings_show_notification, "method 'onClickShowTestNotification'");
        this.showNotificationView = lyt_settings_show_notification;
        lyt_settings_show_notification.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View clicked) {
                target.onClickShowTestNotification();
            }
        });
    }

    /**
     * Releases the bindings so the fragment no longer points at views of a destroyed layout, and
     * the views no longer call into the fragment.
     */
    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        // A second call finds target already null and throws IllegalStateException, so callers
        // must unbind exactly once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before any other step, so even if a later line throws, a repeated
        // call is still rejected.
        this.target = null;

        // Every fragment field assigned in the constructor is nulled here, 20 in all. Any new
        // binding added to the constructor needs a matching line in this block.
        target.mTextShowId = null;
        target.mTextShowName = null;
        target.mTextBadgeKey = null;
        target.mLabelSalesPerson = null;
        target.mTimeSelected = null;
        target.mSalespersonSelected = null;
        target.mCheckPreventDeviceSleep = null;
        target.mCheckLowerBrightness = null;
        target.mCheckRotateScan = null;
        target.mLayoutRotateScan = null;
        target.mCheckDefaultFollowUp = null;
        target.mkioskModeLayout = null;
        target.mSleepWhenInactive = null;
        target.mVolumeBar = null;
        target.mLogout = null;
        target.mSettingsStatisticsLayout = null;
        target.mSettingsEmailLeadsLayout = null;
        target.mSettingsScannerBatteryLevel = null;
        target.mSettingsKeyPushLayout = null;
        target.mSettingsKeyPushText = null;

        ((CompoundButton)this.preventDeviceSleepView).setOnCheckedChangeListener(null);
        // Each listener is detached before the reference is dropped. Afterwards, a checked change
        // made in code on the old view no longer reaches the fragment.
        this.preventDeviceSleepView = null;
        ((CompoundButton)this.lowerBrightnessView).setOnCheckedChangeListener(null);
        this.lowerBrightnessView = null;
        ((CompoundButton)this.rotateToScanView).setOnCheckedChangeListener(null);
        this.rotateToScanView = null;
        ((CompoundButton)this.defaultFollowUpView).setOnCheckedChangeListener(null);
        this.defaultFollowUpView = null;
        // Click listeners are removed the same way for all twelve click rows, including the five
        // the fragment itself never stored.
        this.kioskModeView.setOnClickListener(null);
        this.kioskModeView = null;
        this.sleepWhenInactiveView.setOnClickListener(null);
        this.sleepWhenInactiveView = null;
        this.logoutView.setOnClickListener(null);
        this.logoutView = null;
        this.statisticsView.setOnClickListener(null);
        this.statisticsView = null;
        this.emailLeadsView.setOnClickListener(null);
        this.emailLeadsView = null;
        this.defaultSalespersonView.setOnClickListener(null);
        this.defaultSalespersonView = null;
        this.pairScannerView.setOnClickListener(null);
        this.pairScannerView = null;
        this.sendDatabaseView.setOnClickListener(null);
        this.sendDatabaseView = null;
        this.selectedShowView.setOnClickListener(null);
        this.selectedShowView = null;
        this.helpView.setOnClickListener(null);
        this.helpView = null;
        this.debugNotificationView.setOnClickListener(null);
        this.debugNotificationView = null;
        this.showNotificationView.setOnClickListener(null);
        this.showNotificationView = null;
    }

    /**
     * There is one field for each view that received a listener in the constructor: four check
     * boxes and twelve click rows. Each is set once there and cleared in unbind, and nothing else
     * reads them.
     */
    private View preventDeviceSleepView;
    private View lowerBrightnessView;
    private View rotateToScanView;
    private View defaultFollowUpView;
    private View kioskModeView;
    private View sleepWhenInactiveView;
    private View logoutView;
    private View statisticsView;
    private View emailLeadsView;
    /**
     * These last six views are reachable only through this binder, since the fragment has no field
     * for them.
     */
    private View defaultSalespersonView;
    private View pairScannerView;
    private View sendDatabaseView;
    private View selectedShowView;
    private View helpView;
    private View debugNotificationView;
    private View showNotificationView;
}
