/*
 * Implements the settings screen as a fragment whose views are bound by ButterKnife and whose
 * stored values are read from and written back through the SettingsManager singleton. onCreateView
 * inflates and binds the views, onActivityCreated creates the sound player and manager and fills
 * the views, and onResume refreshes volume, current show and default salesperson each time the
 * screen returns. Clicks open other screens, confirmation prompts or pick lists, and prompt
 * answers come back through onDialogClosed keyed by dialog id. mCurrentShowId is the shared flag,
 * -1 meaning no show, that later label updates test before touching the current show.
 */
package com.zenvonor.showlink.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.database.DatabaseHelper;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Salesperson;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;
import com.zenvonor.showlink.ui.EmailLeadsActivity;
import com.zenvonor.showlink.ui.HelpPageActivity;
import com.zenvonor.showlink.ui.PairScannerActivity;
import com.zenvonor.showlink.ui.SettingsActivity;
import com.zenvonor.showlink.ui.ShowListActivity;
import com.zenvonor.showlink.ui.StatisticsActivity;
import com.zenvonor.showlink.ui.tablet.kioskmode.KioskWelcomeActivity;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.IAlertHelperIds;
import com.zenvonor.showlink.utils.NetworkHelper;
import com.zenvonor.showlink.utils.SAGEFirebaseInstanceIDService;
import com.zenvonor.showlink.utils.SAGEFirebaseMessagingService;
import com.zenvonor.showlink.utils.SoundPlayer;

import java.util.Collection;

/**
 * Acts as the AlertHelper listener for its own prompts, so every showPrompt call passes this and
 * the answer arrives in onDialogClosed.
 */
public class SettingsFragment extends Fragment implements AlertHelper.AlertDialogListener, IAlertHelperIds {

    private static final String TAG = "SettingsFragment";
    /**
     * Request code for the database email flow; onActivityResult matches it to delete the
     * temporary database copy.
     */
    private static final int SEND_DATABASE_REQUEST = 104;

    @BindView(R.id.volume_bar)
    SeekBar mVolumeBar;

    @BindView(R.id.txt_settings_scanner_battery_level)
    TextView mSettingsScannerBatteryLevel;

    @BindView(R.id.text_setting_show_id)
    TextView mTextShowId;

    @BindView(R.id.text_setting_show_name)
    TextView mTextShowName;

    @BindView(R.id.txt_settings_server_badge_key)
    TextView mTextBadgeKey;

    // Layout Statistics and Email Leads
    @BindView(R.id.lyt_settings_email_leads)
    View mSettingsEmailLeadsLayout;

    // Lyt Kiosk Mode
    @BindView(R.id.lyt_settings_kiosk_mode)
    View mkioskModeLayout;

    @BindView(R.id.lyt_settings_statistics)
    View mSettingsStatisticsLayout;

    @BindView(R.id.group_settings_debug_notification)
    View mSettingsKeyPushLayout;

    @BindView(R.id.txt_settings_debug_notification)
    TextView mSettingsKeyPushText;

    @BindView(R.id.chk_settings_prevent_device_sleep)
    CompoundButton mCheckPreventDeviceSleep;

    @BindView(R.id.chk_settings_lower_brightness)
    CompoundButton mCheckLowerBrightness;

    @BindView(R.id.chk_settings_rotate_to_scan)
    CompoundButton mCheckRotateScan;

    @BindView(R.id.lbl_salesperson)
    TextView mLabelSalesPerson;

    @BindView(R.id.txt_settings_sleep_when_inactive_selected)
    TextView mTimeSelected;

    @BindView(R.id.txt_settings_salesperson_selected)
    TextView mSalespersonSelected;

    @BindView(R.id.lyt_settings_sleep_when_inactive)
    View mSleepWhenInactive;

    @BindView(R.id.chk_settings_default_follow_up)
    CompoundButton mCheckDefaultFollowUp;

    // Layout Rotate to Scan
    @BindView(R.id.layout_settings_rotate_to_scan)
    View mLayoutRotateScan;

    @BindView(R.id.lyt_settings_logout)
    View mLogout;

    /**
     * Both are null until onActivityCreated, so the seek bar listener set in onCreateView relies
     * on touches only arriving after that callback.
     */
    private SoundPlayer mSoundPlayer;
    private SettingsManager mSettingsManager;
    /**
     * Account show id of the current show, or -1 when none is selected.
     */
    private int mCurrentShowId;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);

        mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is saved and previewed only when the drag ends, so one sound plays per
                // adjustment rather than one per progress step.
                updateVolume(seekBar.getProgress());
                mSoundPlayer.playSound(SoundPlayer.SoundTypes.GOODSCAN);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSoundPlayer = new SoundPlayer(getActivity(), null);
        // The manager must exist before loadDataToView runs, since every value shown there comes
        // from it.
        mSettingsManager = SettingsManager.getInstance(getActivity());

        // The result is not used here; if no scanner application instance exists the
        // NullPointerException is swallowed and view loading still happens.
        try {
            ScannerSettingsApplication.getInstance().getBatteryLevel();
        } catch (NullPointerException ignored) {
        }

        loadDataToView();
    }

    protected void loadDataToView() {
        FragmentActivity activity = getActivity();
        // The logout row is hidden entirely in rental builds.
        mLogout.setVisibility(mSettingsManager.isRentalApp(activity) ? View.GONE : View.VISIBLE);

        // Without permission to write system settings the label falls back to 0, which
        // setSleepTimeValue shows as the first sleep option.
        int sleepValue = mSettingsManager.canWriteSystemSettings(activity) ?
                mSettingsManager.getSleepTimeout(activity) : 0;
        setSleepTimeValue(sleepValue);

        // Volume
        mVolumeBar.setProgress(mSettingsManager.getSoundValue());

        // An empty battery string keeps whatever text the layout already holds.
        if (!SettingsManager.getInstance(activity).getBatteryLevel().isEmpty()) {
            mSettingsScannerBatteryLevel.setText(SettingsManager.getInstance(activity).getBatteryLevel());
        }

        // Display
        mCheckPreventDeviceSleep.setChecked(mSettingsManager.isPreventDeviceSleep());
        // setChecked fires the bound OnCheckedChanged handlers only when the state changes, so
        // loading a true value writes that same value back to the manager; for rotate-to-scan it
        // also sends the orientation broadcast.
        mCheckLowerBrightness.setChecked(mSettingsManager.isLowerBrightness());
        mCheckRotateScan.setChecked(mSettingsManager.isRotateScan());
        mCheckDefaultFollowUp.setChecked(mSettingsManager.isDefaultFollowUp());
        // Kiosk mode is offered only on tablets that are not in bizcard mode.
        mkioskModeLayout.setVisibility((!ActivityHelper.isTablet(activity) ||
                mSettingsManager.isBizcardMode()) ? View.GONE : View.VISIBLE);

        // With a show, statistics stay visible only when it has a non-empty statistics URL;
        // without one, email leads and statistics are both hidden and the id becomes -1.
        if (mSettingsManager.getCurrentShow() != null) {
            mCurrentShowId = mSettingsManager.getCurrentShow().getAcctShowID();
            if (mSettingsManager.getCurrentShow().getStatisticsUrl() == null || mSettingsManager.getCurrentShow().getStatisticsUrl().isEmpty()) {
                mSettingsStatisticsLayout.setVisibility(View.GONE);
            }
        } else {
            mCurrentShowId = -1;
            mSettingsEmailLeadsLayout.setVisibility(View.GONE);
            mSettingsStatisticsLayout.setVisibility(View.GONE);
        }
        updateSalespersonField();
        // Rotate-to-scan cannot be changed while a scanner is connected.
        mLayoutRotateScan.setEnabled(!Global.isScannerConnected());
        mCheckRotateScan.setEnabled(!Global.isScannerConnected());

        // The push debug group is always hidden when the view is filled.
        mSettingsKeyPushLayout.setVisibility(View.GONE);
    }

    private String getRegistrationId() {
        return SAGEFirebaseInstanceIDService.getRegistrationId();
    }

    /**
     * Saves the seek bar position through the manager, which also receives the activity.
     */
    protected void updateVolume(int value) {
        mSettingsManager.setSoundValue(value, getActivity());
    }

    /**
     * Runs after onActivityCreated and again on every return, so changes made in screens launched
     * from here, such as a new show chosen in the show list, appear without rebuilding the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        mVolumeBar.setProgress(mSettingsManager.getSoundValue());
        updateCurrentShow();
        loadDefaultSalesperson();
    }

    @Override
    public void onDialogClosed(int dialogId, int resultCode) {
        // Only resultCode 1 acts. Any other result leaves everything unchanged. The dialog ids
        // match the ones passed to showPrompt: 5 for logout, 15 for kiosk mode and 16 for the
        // write-settings permission.
        if (resultCode == 1) {
            switch (dialogId) {
                case 5:
                    // Confirmed logout is handed to the User singleton with the activity.
                    User.getInstance().logout(getActivity());
                    break;
                case 15:
                    Intent intent = new Intent(getActivity(), KioskWelcomeActivity.class);
                    getActivity().startActivity(intent);
                    // On tablets the settings host is finished after kiosk mode starts.
                    finishIfTablet();
                    break;
                case 16:
                    // Opens the system screen where the user grants write-settings permission for
                    // this package; a failure to start it is logged and the fragment carries on.
                    Intent intentSettingsPermission = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intentSettingsPermission.setData(Uri.parse("package:" + "com.zenvonor.showlink"));
                    intentSettingsPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getActivity().startActivity(intentSettingsPermission);
                    } catch (Exception ex) {
                        Log.e("Showlink", "error starting permission intent", ex);
                    }
                    break;
            }
        }
    }

    @OnClick(R.id.lyt_settings_logout)
    public void onClickLogout() {
        // Dialog id 5 routes the confirmed answer to the logout case in onDialogClosed.
        AlertHelper.showPrompt(getActivity(),
                5,
                this,
                R.string.logout_title,
                getString(R.string.logout_message),
                getString(R.string.okButton),
                getString(R.string.cancelButton)
        );
    }

    @OnClick(R.id.lyt_settings_email_leads)
    public void onClickEmailLeads() {
        if (mSettingsManager.getCurrentShow() != null) {
            Intent intent = new Intent(getActivity(), EmailLeadsActivity.class);
            // The extra is set only when at least one lead is not yet uploaded.
            if (DataAccess.getInstance().numberLeadsNoUpload() > 0) {
                intent.putExtra("SHOW_EMAIL_MSG", true);
            }
            getActivity().startActivity(intent);
        } else {
            AlertHelper.showAlert(getActivity(), R.string.no_show_selected, getString(R.string.select_show_leads_message));
        }
    }

    @OnClick(R.id.lyt_settings_statistics)
    public void onClickStatistics() {
        // Statistics need a network connection; offline the user gets an alert instead of the
        // screen.
        if (NetworkHelper.isOnline()) {
            Intent intent = new Intent(getActivity(), StatisticsActivity.class);
            getActivity().startActivity(intent);
        } else {
            AlertHelper.showAlert(getActivity(), R.string.showlink, getString(R.string.statistics_offline));
        }
    }

    @OnClick(R.id.lyt_settings_salesperson)
    public void onClickDefaultSalesperson() {
        // The salesperson list belongs to the current show, so without a show only an alert is
        // shown.
        if (mSettingsManager.getCurrentShow() != null) {
            showSalespersonList();
        } else {
            AlertHelper.showAlert(getActivity(), R.string.no_show_selected, getString(R.string.no_salesperson_message), -1);
        }
    }

    @OnClick(R.id.lyt_settings_pair_scanner)
    public void onClickPairScanner() {
        // On tablets the host activity is finished before the pair screen starts; on other devices
        // a SETTINGS_RESULT_FINISH result for request 101 finishes it in onActivityResult.
        finishIfTablet();
        startActivityForResult(new Intent(getActivity(), PairScannerActivity.class), 101);
    }

    @OnClick(R.id.lyt_settings_sleep_when_inactive)
    public void onClickSleepWhenInactive() {
        // Sleep timeout changes need write-settings permission, so without it prompt 16 leads to
        // the system permission screen instead of the options list.
        if (!mSettingsManager.canWriteSystemSettings(getActivity())) {
            AlertHelper.showPrompt(getActivity(),
                    16,
                    this,
                    R.string.write_settings_permission_title,
                    getString(R.string.write_settings_permission_message),
                    getString(R.string.okButton),
                    getString(R.string.cancelButton)
            );
        } else {
            showSleepOptions();
        }
    }

    @OnClick(R.id.lyt_settings_kiosk_mode)
    public void onClickKioskMode() {
        showKioskNotification();
    }

    @OnClick(R.id.lyt_settings_send_database)
    public void onClickSendDatabase() {
        // The cast requires the host to be SettingsActivity; any other host throws
        // ClassCastException.
        final SettingsActivity activity = (SettingsActivity) getActivity();
        activity.showProgressBar(getString(R.string.loading));
        // The database is emailed off the main thread, and the progress bar is hidden back on the
        // UI thread once sendDatabaseByEmail returns.
        new Thread() {
            @Override
            public void run() {
                DatabaseHelper.sendDatabaseByEmail(getActivity(), SEND_DATABASE_REQUEST);
                activity.runOnUiThread(activity::hideProgressBar);
            }
        }.start();
    }

    @OnClick(R.id.lyt_settings_list_show)
    public void showListShow() {
        finishIfTablet();
        // Shares request code 101 with pair scanner, so either screen can close settings by
        // returning SETTINGS_RESULT_FINISH.
        startActivityForResult(new Intent(getActivity(), ShowListActivity.class), 101);
    }

    @OnClick(R.id.lyt_settings_help_page)
    public void showHelpPage() {
        finishIfTablet();
        startActivity(new Intent(getActivity(), HelpPageActivity.class));
    }

    @OnCheckedChanged(R.id.chk_settings_prevent_device_sleep)
    public void onCheckedChangedPreventDeviceSleep(boolean isChecked) {
        mSettingsManager.setPreventDeviceSleep(isChecked, getActivity());
    }

    @OnCheckedChanged(R.id.chk_settings_lower_brightness)
    public void onCheckedChangedLowerBrightness(boolean isChecked) {
        mSettingsManager.setLowerBrightness(isChecked, getActivity());
    }

    @OnCheckedChanged(R.id.chk_settings_rotate_to_scan)
    public void onCheckedChangedRotateToScan(boolean isChecked) {
        mSettingsManager.setRotateScan(isChecked, getActivity());
        // The local broadcast tells listeners in the app to reapply the orientation mode after the
        // new value is stored.
        Intent intent = new Intent("ACTION_SET_ORIENTATION_MODE");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @OnCheckedChanged(R.id.chk_settings_default_follow_up)
    public void onCheckedChangedDefaultFollowUp(boolean isChecked) {
        mSettingsManager.setDefaultFollowUp(isChecked, getActivity());
    }

    /**
     * Used before launching other screens so that on tablets the settings host does not stay open
     * behind them.
     */
    private void finishIfTablet() {
        if (ActivityHelper.isTablet(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The temporary database is deleted whatever result code the email flow returns.
        if (requestCode == SEND_DATABASE_REQUEST) {
            DatabaseHelper.deleteTemporalDatabase();
        } else if (requestCode == 101 && resultCode == SettingsActivity.SETTINGS_RESULT_FINISH) {
            getActivity().finish();
        }
    }

    /**
     * Maps a sleep timeout to its label: 0 gives the first option text, 99 the last, and any other
     * value is read as minutes, so 10 gives the minutes plural for quantity 10.
     */
    private void setSleepTimeValue(int value) {
        String[] sleepOptions = getResources().getStringArray(R.array.sleep_options_text);
        Resources resources = getResources();

        switch (value) {
            case 0:
                mTimeSelected.setText(sleepOptions[0]);
                break;
            case 99:
                mTimeSelected.setText(sleepOptions[sleepOptions.length - 1]);
                break;
            default: // minutes
                mTimeSelected.setText(resources.getQuantityString(R.plurals.minutes, value, value));
                break;
        }
    }

    /**
     * Reads the show from the manager each time, so a show picked in another screen replaces the
     * one loaded earlier.
     */
    private void updateCurrentShow() {
        BasicShow currentShow = SettingsManager.getInstance(getActivity()).getCurrentShow();
        mCurrentShowId = currentShow != null ? currentShow.getAcctShowID() : -1;
        // mCurrentShowId is assigned first because updateSalespersonField relies on it to decide
        // whether getCurrentShow() may be dereferenced.
        updateSalespersonField();
        if (mCurrentShowId != -1) {
            mTextShowId.setVisibility(View.VISIBLE);
            mTextShowName.setText(currentShow.getName());
            mTextShowId.setText(getString(R.string.settings_show_id, currentShow.getAcctShowID()));

            // An empty badge key hides the badge line rather than showing a blank one.
            if (currentShow.getBadgekey().isEmpty()) {
                mTextBadgeKey.setVisibility(View.GONE);
            } else {
                mTextBadgeKey.setVisibility(View.VISIBLE);
                mTextBadgeKey.setText(currentShow.getBadgekey());
            }
        } else {
            mTextShowId.setVisibility(View.GONE);
            mTextShowName.setText(getString(R.string.select_a_show));
            mTextBadgeKey.setVisibility(View.GONE);
        }
    }

    private void updateSalespersonField() {
        // The mCurrentShowId > -1 test is what makes the getCurrentShow() calls below non-null, so
        // mCurrentShowId must be refreshed before this runs. For example, the label "Booth Rep" is
        // shown as "Default Booth Rep".
        mLabelSalesPerson.setText(mCurrentShowId > -1 &&
                mSettingsManager.getCurrentShow().getSalesPersonFieldLabel() != null &&
                mSettingsManager.getCurrentShow().getSalesPersonFieldLabel().length() > 0 ?
                "Default " + mSettingsManager.getCurrentShow().getSalesPersonFieldLabel() :
                getString(R.string.settings_default_salesperson));
    }

    /**
     * Kiosk mode needs a selected show; with one, prompt 15 asks for confirmation, and without one
     * only an alert is shown.
     */
    private void showKioskNotification() {
        if (mSettingsManager.getCurrentShow() != null) {
            AlertHelper.showPrompt(getActivity(),
                    15,
                    this,
                    -1,
                    getString(R.string.kiosk_mode_notification),
                    getString(R.string.okButton),
                    getString(R.string.cancelButton)
            );
        } else {
            AlertHelper.showAlert(getActivity(), null, -1, getString(R.string.kiosk_mode_notification_no_show_selected), -1);
        }
    }

    /**
     * If AlertHelper returns no builder, no list is shown.
     */
    private void showSleepOptions() {
        AlertDialog.Builder builder = AlertHelper.createBuilder(getActivity());
        if (builder != null) {
            final String[] sleepOptions = getResources().getStringArray(R.array.sleep_options_text);
            builder.setItems(sleepOptions, (dialog, id) -> {
                mTimeSelected.setText(sleepOptions[id]);
                // The text and value arrays are indexed by the same position, so both must list
                // options in the same order; the label is set straight from the text array rather
                // than through setSleepTimeValue.
                final int[] sleepValues = getResources().getIntArray(R.array.sleep_options_value);
                mSettingsManager.updateApplicationSleepMode(sleepValues[id], getActivity());
            }).show();

        }
    }

    /**
     * Needs a current show, which onClickDefaultSalesperson checks before calling.
     */
    private void showSalespersonList() {
        AlertDialog.Builder builder = AlertHelper.createBuilder(getActivity());
        if (builder != null) {
            Collection<Salesperson> salespersonList = mSettingsManager.getCurrentShow().getSalespersonList();
            // An empty list gets a single none entry so the dialog always has one row to pick.
            if(salespersonList.isEmpty()) {
                salespersonList.add(Salesperson.getNone(mSettingsManager.getCurrentShow()));
            }
            final String[] salespersonNames = Salesperson.toArray(salespersonList);
            builder.setItems(salespersonNames, (dialog, id) -> {
                String itemSelected = salespersonNames[id];
                // Picking the entry whose text matches the none label stores an empty string,
                // which loadDefaultSalesperson shows as the none label again.
                mSettingsManager.setDefaultSalesperson(itemSelected.equals(getString(R.string.none_salesperson)) ? "" : itemSelected, getActivity());
                loadDefaultSalesperson();
            }).show();
        }
    }

    /**
     * A null or empty stored value is shown as the none label.
     */
    private void loadDefaultSalesperson() {
        String defaultSalesperson = mSettingsManager.getDefaultSalesperson();
        if (defaultSalesperson != null && defaultSalesperson.length() > 0)
            mSalespersonSelected.setText(defaultSalesperson);
        else {
            mSalespersonSelected.setText(R.string.none_salesperson);
        }
    }

    @OnClick(R.id.txt_settings_debug_notification)
    public void onClickPushToken() {
        Context context = getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the push registration id as plain text under the clip label "Session Token", then
        // confirms with a short toast.
        ClipData clip = ClipData.newPlainText("Session Token", getRegistrationId());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.txt_settings_debug_show_test_notification)
    public void onClickShowTestNotification() {
        // Posts a local test notification with the text "Test Notification", creating its channel
        // when needed.
        SAGEFirebaseMessagingService.createNotificationChannelAndShowNotification(getContext(), "Test Notification");
    }

}
