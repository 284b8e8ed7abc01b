/*
 * Runs the lead-scanning screen. Scans from a hardware scanner, the camera, business-card photos
 * or the manual entry dialog arrive through local broadcasts, activity results or decoder
 * callbacks, and every one ends in scanLead. scanLead creates or updates a Lead for the current
 * show and rebuilds the ViewPager2 of lead pages. The current show and the current lead live in
 * SettingsManager, so every path here reads and writes that shared state through getCurrentShow
 * and getCurrentLead. Show details come back through ShowListManager callbacks; once saved, they
 * are announced with an "updateShow" broadcast that this same activity receives to reload items
 * and reset the pager. A SyncLeadManager uploads leads in the background, and its broadcasts drive
 * the sync, pending-count and offline icons and let logout wait until pending leads are sent.
 */
package com.zenvonor.showlink.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.database.DatabaseHelper;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.exception.ShowLinkException;
import com.zenvonor.showlink.fragments.LeadListFragment;
import com.zenvonor.showlink.fragments.ScanLeadFragment;
import com.zenvonor.showlink.managers.BadgeDelimiterManager;
import com.zenvonor.showlink.managers.DialogConstantsManager;
import com.zenvonor.showlink.managers.LeadManager;
import com.zenvonor.showlink.managers.OnDecoderListener;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.managers.ShowListManager;
import com.zenvonor.showlink.managers.SyncLeadManager;
import com.zenvonor.showlink.scannerUtils.BadgeKeyCodeUtils;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;
import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;
import com.zenvonor.showlink.ui.leads.OnCurrentLeadListener;
import com.zenvonor.showlink.utils.ActivityLoader;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.DecoderHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.LocationHelper;
import com.zenvonor.showlink.utils.LocationRequestListener;
import com.zenvonor.showlink.utils.LogHelper;
import com.zenvonor.showlink.utils.NetworkHelper;
import com.zenvonor.showlink.utils.Permission;
import com.zenvonor.showlink.utils.SoundPlayer;
import com.zenvonor.showlink.utils.Util;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.AppCallback;
import com.zenvonor.showlink.webservices.requests.LoginRequest;
import com.zenvonor.showlink.webservices.requests.ProcessBizCardRequest;
import com.zenvonor.showlink.webservices.responses.LoginResponse;
import com.zenvonor.showlink.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Abstract because subclasses supply updateLeadList, sendUpdateLeadListBroadcastIntent and
 * onBadgeDelimiterExecuted. Most per-lead UI work is handed to the registered page fragment
 * through the LeadListener interface.
 */
public abstract class ScanLeadActivity extends MediaActivity implements Lead.OnLeadSelectedListener, Lead.OnLeadDeletedListener, Item.OnItemSelectedListener, LocationRequestListener, OnDecoderListener,
        SoundPlayer.SoundPlayerListener, OnCurrentLeadListener, ShowListManager.ShowInformationCallback {
    private static final String TAG = "ScanLeadActivity";

    // intent codes
    private final static int SEND_DATABASE_REQUEST = 201;

    /**
     * Static, so it outlives any one activity instance. Page fragments register themselves through
     * setCurrentFragment. getLeadListener, createFragment and setAdapter all read it, so lead UI
     * calls go to whichever fragment registered last.
     */
    private static ScanLeadFragment mCurrentFragment;

    // sync contants
    private static final long MINUTES_UPDATE_THRESHOLD = 180;
    /**
     * 180 minutes is 10,800,000 ms. refreshShowByCoordinates only asks for a new GPS fix once this
     * much time has passed since the saved UI timestamp.
     */
    private static final long MILLIS_UPDATE_THRESHOLD = TimeUnit.MINUTES.toMillis(MINUTES_UPDATE_THRESHOLD); // milliseconds

    /**
     * Compared with BasicShow.getItemSort in loadShowItems. A show whose sort flag equals 0 gets
     * its items sorted; any other value keeps the order the database returned.
     */
    private static final int FLAG_SORT_ITEMS_LIST = 0;
    /**
     * Symbology stored on every lead made from the manual entry dialog, both typed and blank ones.
     */
    private static final String MANUAL_SYMBOLOGY = "Manual";

    /**
     * Used as padding on all four sides of the custom title in the show-selection dialog.
     */
    @BindDimen(R.dimen.default_android_margin)
    int margin;

    @BindView(R.id.actionbar)
    protected ActionBar mActionBar;

    // variable for keeping track of sync icon status.
    @BindView(R.id.iconAnimateSync)
    ImageView mIconAnimateSync;
    // button for uploading leads
    @BindView(R.id.iconBase)
    ImageView mIcon;
    // Pending leads for uploading icon
    @BindView(R.id.iconPendinLeads)
    ImageView mIconPendinLeads;
    // No internet icon.
    @BindView(R.id.iconNoInternet)
    ImageView mIconNoInternet;

    @BindView(R.id.text_num_upload_lead)
    TextView mQty;

    @BindView(R.id.actionbar_scanner_text)
    TextView mScannerTextView;

    @BindView(R.id.actionbar_show_text)
    TextView mShowText;

    @BindView(R.id.actionbar_show_note_text)
    TextView mShowNoteText;

    @BindView(R.id.lead_view)
    protected View leadView;
    @BindView(R.id.leadlist_fragment)
    protected View leadListView;
    @BindView(R.id.divider)
    protected View divider;

    /**
     * Built in onCreate. It is enabled in onResume and enableOrientationChange, and disabled on
     * pause, stop, destroy and while the manual entry dialog is open.
     */
    protected OrientationEventListener mOrientationListener;
    protected int mLeadTableWidth = 0;
    /**
     * Last known orientation. onConfigurationChangedAux updates it only while not paused.
     * getShowLeadList reads it to pick the tablet-landscape variant of the lead list.
     */
    protected boolean mIsLandscape = false;

    /**
     * Static, so it survives across activity instances. onCreate sets it back to true, so the
     * first onResume after each creation runs validateShowChange(true); later resumes only
     * consider the GPS refresh.
     */
    private static boolean mIsFirstRun = true;

    /**
     * Stored and returned through the setCurrentFocusView and getCurrentFocusView overrides; this
     * class does not otherwise read it.
     */
    private View mLastFocusedView;

    protected SettingsManager mSettingsManager;

    /**
     * Sticky ACTION_BATTERY_CHANGED intent, obtained once in onCreate by registering a null
     * receiver. getLead reads the level and scale for every lead from this one snapshot.
     */
    private Intent mBatteryStatus;

    /**
     * True from onResume until onPause. doBadgeKeyDecode decodes only while it is true, except
     * that a camera scan switches it on itself.
     */
    private boolean mIsRunning;

    /**
     * The single manual entry dialog. Any previous one is canceled before a new one is created, so
     * at most one is open from this field.
     */
    private AlertDialog mWontScanAlertDialog;

    /**
     * Set on pause, when a scanner result arrives, and when rotate-to-scan opens the scanner
     * window; cleared in onResume. While it is true, rotation neither opens the scanner nor
     * updates mIsLandscape.
     */
    private boolean mIsPaused = false;
    /**
     * True while a show-detail, business-card or login call or the scan thread is running. It
     * blocks new scans in onScanLeadEvent and blocks rotate-to-scan.
     */
    private boolean mIsExecutingService = false;
    /**
     * Set when logout has to wait for pending leads to upload. ACTION_SYNC_DONE only retries the
     * logout while this is true.
     */
    private boolean mIsWaitingForSync = false;

    private DecoderHelper mDecoderManager;

    /**
     * Taken from the SCAN_TO_LOGIN extra. In validateShowChange it makes a one-show login apply
     * that show even when another show is current.
     */
    private boolean mIsScanLogin;

    private SoundPlayer mSoundPlayer;

    /**
     * Null until initializeLeadFields runs. The icon methods check for null and initialize lazily,
     * because broadcasts can arrive before onPostCreate.
     */
    private AnimationDrawable mSyncAnimation;
    private SyncLeadManager mUploadLeadTask;

    /**
     * Kept for the show reload in LoadShowAsyncTask and for saveShowInformation. Other requests
     * create a fresh ShowListManager each time.
     */
    private ShowListManager mManagerShowList;

    /**
     * Two of these receivers are registered in registerLocalNotifications and two in onPostCreate;
     * onDestroy unregisters all four.
     */
    private BroadcastReceiver mScannerResultsReceiver;
    private BroadcastReceiver mShowReceiver;
    private BroadcastReceiver mManualBadgeKeyReceiver;
    private BroadcastReceiver mSyncInfoReceiver;

    /**
     * Created anew on each GPS request in getGPSLocation and null before the first one, hence the
     * null check in onDestroy.
     */
    private LocationHelper mLocationHelper;

    @BindView(R.id.viewpager)
    protected ViewPager2 mViewPager;
    /**
     * Replaced with a new instance on every setAdapter call, so other methods must not hold on to
     * an old one.
     */
    private LeadPagerAdapter mAdapter;

    /**
     * Gate for LeadPagerAdapter.setLeadList. resetViewPager clears it after a show change so list
     * refreshes leave the pager empty; a scan or a lead selection sets it again.
     */
    private boolean mUpdateViewPager = true;

    /**
     * Keeps a second show-selection dialog from stacking on the first. updateCurrentShow and
     * setNewShow clear it; these are the paths the dialog's buttons take.
     */
    private boolean isShowingShowSelectionAlert = false;
    public boolean isShowingShowSelectionAlert() {
        return isShowingShowSelectionAlert;
    }

    /**
     * Reloads the current show from the database off the UI thread. Then, on the UI thread, it
     * refreshes the custom fields, shows any pending show alert, and updates the lead list, lead
     * counter and sync icon.
     */
    public class LoadShowAsyncTask extends AsyncTask<Lead, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressBar(getString(R.string.loading));
        }

        @Override
        protected Void doInBackground(Lead... params) {
            // The reloaded show replaces the current show held in SettingsManager, so
            // onPostExecute below reads the fresh copy.
            setCurrentShow(mManagerShowList.reloadCurrentShowFromDB(getApplicationContext()));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread only after doInBackground has finished, so every step here
            // sees the reloaded show.
            loadCustomFieldsArray();
            updateCurrentShow(getCurrentShow());
            updateLeadList();
            updateTextLeadScanned(false);
            initializeLeadFields();
        }

    }

    /**
     * NORMAL is a decoded badge, BIZCARD a lead returned by the business-card service, and MANUAL
     * a lead typed or generated in the manual entry dialog.
     */
    public enum LeadScanType {
        NORMAL, BIZCARD, MANUAL
    }

    /**
     * Implemented by ScanLeadFragment, since getLeadListener returns the static ScanLeadFragment
     * field as this type. The activity calls it for every focus, scan-field, photo and status
     * change on the visible lead page.
     */
    public interface LeadListener {
        void requestRootFocus();

        void setFocusChangeEnabled(boolean b);

        void setScanIconEnabled(boolean b);

        void triggerUpdateLead();

        void triggerUpdateLeadWithCheck();

        void scanItem(String content);

        void scanQuantity(String content);

        void scanSalesPerson(String content);

        void displayScannerWindow(boolean isRotateScan);

        void scanFollowUp();

        void scanHotLead();

        void addItems();

        void loadLead(Lead lead);

        void resetFocusedView();

        void cleanLeadFields();

        void displayShowItems();

        void displayLeadInfo(Lead scannedLead);

        void selectItem(Item item);

        void setLeadPhoto(Lead lead);

        void setLead(Lead lead);

        void appendNumber(String number);

        void updateMessageBadgeKey();

        void updateSalesPersonButton();

        void syncStatus(boolean isOnline);

        void showLeadScannedMessage(Lead scannedLead, boolean showDetailButton);

        void showBadScanLayout(boolean isVisible);

        void updateNonIndustryFields();
    }

    /**
     * Returns null until a fragment has called setCurrentFragment.
     */
    protected LeadListener getLeadListener() {
        return mCurrentFragment;
    }

    protected abstract void updateLeadList();

    protected abstract void sendUpdateLeadListBroadcastIntent();

    public void setLandscape(boolean landscape) {
        mIsLandscape = landscape;
    }

    /**
     * Called at the end of every onConfigurationChangedAux run. It is empty here, so a subclass
     * can override it to relayout.
     */
    public void checkOrientation() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_lead_activity);
        ButterKnife.bind(this);

        mSoundPlayer = new SoundPlayer(this, this);

        // Starts the three-hour window that refreshShowByCoordinates measures against.
        saveUITimestamp();

        resetIsFirstRun();

        // Read once per creation; validateShowChange uses it together with its showMessage
        // argument.
        mIsScanLogin = getIntent().getBooleanExtra("SCAN_TO_LOGIN", false);

        mSettingsManager = SettingsManager.getInstance(getApplicationContext());
        mUploadLeadTask = new SyncLeadManager(this);
        // Starts background lead syncing. onResume calls startProcess on the same manager and
        // onDestroy shuts it down.
        mUploadLeadTask.runService();

        // In rental mode this puts the app into lock task mode; logout leaves it through
        // unlockApplication.
        lockApplication();

        BadgeDelimiterManager.getInstance().loadBadgeLimiters();

        mManagerShowList = new ShowListManager();

        // Registering a null receiver does not subscribe to updates; it only returns the last
        // sticky battery broadcast.
        mBatteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Reacts to physical rotation even when the activity orientation is fixed. It forwards
        // only while isOrientationPortraitMode() is true and passes the listener's value on
        // unchanged.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public synchronized void onOrientationChanged(final int screenOrientation) {
                if (isOrientationPortraitMode()) {
                    onConfigurationChangedAux(screenOrientation);
                }
            }
        };


        // In portrait mode the listener starts disabled here; onResume enables it again.
        if (isOrientationPortraitMode()) {
            disableOrientationListeners();
        }

        // The NEED_UPDATED extra requests fresh show details for the current show right away.
        if (getIntent().getBooleanExtra("NEED_UPDATED", false)) {
            refreshCurrentShow();
        }

        // Registered here and unregistered in onDestroy. The listener maps each connectivity
        // change onto the no-connection icon.
        registerReceiver(NetworkHelper.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NetworkHelper.getInstance().setNetworkStateListener(isOnline -> {
            setVisibleNoConnectionIcon(!isOnline);
        });

        registerLocalNotifications();

        // The helper gets this activity as its OnDecoderListener, so decoded data comes back
        // through onScanLeadEvent and the support-code and field-code callbacks below.
        mDecoderManager = new DecoderHelper(this);

        int showId = getCurrentShowId();

        // With no current show, the one saved in the database is adopted and its details are
        // requested again. Either way User receives the show ID, which is -1 when there is no
        // show.
        if (getCurrentShow() == null) {
            BasicShow show = new ShowListManager().loadCurrentShowFromDB(getApplicationContext());
            if (show != null) {
                showId = show.getAcctShowID();
                SettingsManager.getInstance(this).setCurrentShow(show);
                setNewShow(show);
            }
        }
        User.getInstance().setAcctShowID(showId);

        // Fills the pager with the current show's leads and moves to the current lead's page, if
        // there is one.
        setAdapter(getShowLeadList());

        // Applies the starting orientation, which can open the rotate-to-scan scanner window
        // straight away.
        onConfigurationChangedAux(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In portrait mode the orientation is pinned to portrait again before the new orientation
        // is processed.
        if (isOrientationPortraitMode()) {
            ActivityLoader.requestScreenOrientationPortrait(this);
        }

        onConfigurationChangedAux(newConfig.orientation);
    }

    /**
     * Opens the scanner window when the device turns to landscape from portrait and the activity
     * is neither paused nor busy with a service. The outer condition lets this happen when
     * rotate-to-scan is on with no external scanner connected, or on any tablet. The inner check
     * repeats the rotate-scan test under the lock, so a tablet with rotate-scan off opens nothing.
     * Example: on a phone with rotate-scan on and no scanner, turning to landscape calls
     * displayScannerWindow(true) and sets mIsPaused. Because mIsPaused is now set, mIsLandscape
     * stays false until onResume.
     */
    private void onConfigurationChangedAux(final int screenOrientation) {
        final boolean isLandscape = isLandscape(screenOrientation);

        if (((mSettingsManager.isRotateScan() && !ScannerSettingsApplication.getInstance().isDeviceConnected()) || isTablet(this)) && isLandscape && !isLandscape() && !mIsPaused && !mIsExecutingService) {
            synchronized (this) {
                if (mSettingsManager.isRotateScan() && !isLandscape()) {
                    disableOrientationListeners();
                    mIsPaused = true;
                    if (getLeadListener() != null) {
                        getLeadListener().displayScannerWindow(true);
                    }
                }
            }
        }

        // don't update this property if screen orientation is changed but activity is not in resumed state
        if (!mIsPaused && (screenOrientation != Configuration.ORIENTATION_UNDEFINED)) {
            mIsLandscape = isLandscape;
        }

        // Runs on every call, paused or not.
        checkOrientation();
    }

    /**
     * Called by each page fragment. Because the field is static, the latest caller replaces the
     * previous fragment.
     */
    public void setCurrentFragment(ScanLeadFragment fragment) {
        mCurrentFragment = fragment;
    }

    protected boolean isLandscape() {
        return mIsLandscape;
    }

    /**
     * One receiver handles manual-lead, scanner and business-card results; the second maps each
     * sync and status action onto an update method.
     */
    private void registerLocalNotifications() {
        IntentFilter mFilterScannerResults = new IntentFilter();
        mFilterScannerResults.addAction("scannerResults");
        mFilterScannerResults.addAction("bizcardResults");
        mFilterScannerResults.addAction("manualLead");
        mScannerResultsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    // Opens the manual entry dialog.
                    case "manualLead":
                        addLead();
                        break;

                    case "scannerResults":
                        // A "scanner_cancel" extra means the scan was canceled, so nothing is
                        // processed. Otherwise the activity is marked paused before decoding,
                        // which stops rotation from reopening the scanner.
                        if (!intent.hasExtra("scanner_cancel")) {
                            mIsPaused = true;
                            processScannerResult(intent);
                        }
                        break;

                    // The only action left in the filter is "bizcardResults". It either reports an
                    // SD-card error or decodes the image and uploads it.
                    default:
                        if (intent.hasExtra("biz_sdcard_error")) {
                            processBizCardError();
                        } else {
                            onBizCardReturned(getBizCardEncoded(intent));
                        }

                        break;
                }
            }
        };

        // Register mReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mScannerResultsReceiver,
                mFilterScannerResults);

        // Each action maps one to one onto the update method in the switch below.
        IntentFilter syncInfoFilter = new IntentFilter();
        syncInfoFilter.addAction("ACTION_UPDATE_SYNC_ICON");
        syncInfoFilter.addAction("ACTION_UPDATE_COUNTER");
        syncInfoFilter.addAction("ACTION_REFRESH_SHOW");
        syncInfoFilter.addAction("ACTION_UPDATE_INFO");
        syncInfoFilter.addAction("ACTION_UPDATE_LEADS_COUNTER");
        syncInfoFilter.addAction("ACTION_SYNC_DONE");
        syncInfoFilter.addAction("ACTION_REFRESH_LEAD_INFO");
        mSyncInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "ACTION_UPDATE_LEADS_COUNTER":
                        // FILTER_ACTION true rebuilds the whole pager; false or missing only hands
                        // the new list to the current adapter.
                        updateTextLeadScanned(intent.getBooleanExtra("FILTER_ACTION", false));
                        break;
                     case "ACTION_UPDATE_COUNTER":
                        updateCountLead();
                        break;
                    case "ACTION_UPDATE_SYNC_ICON":
                        // HAS_CONNECTION defaults to true, so a broadcast without it counts as
                        // online when the spinner stops.
                        setVisibleSynIcon(intent.getBooleanExtra("SYNC_ICON_VISIBLE", false), intent.getBooleanExtra("HAS_CONNECTION", true));
                        break;
                    case "ACTION_REFRESH_SHOW":
                        refreshCurrentShow();
                        break;
                    case "ACTION_UPDATE_INFO":
                        updateCurrentLead();
                        break;
                    case "ACTION_SYNC_DONE":
                        syncIsDone();
                        break;
                    case "ACTION_REFRESH_LEAD_INFO":
                        // Redraws the lead details on the current page from the lead held in
                        // SettingsManager.
                        getLeadListener().displayLeadInfo(mSettingsManager.getCurrentLead());
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncInfoReceiver,
                syncInfoFilter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState ) {
        super.onPostCreate(savedInstanceState);
        // Loads the sync animation so the icon methods can start and stop it.
        initializeLeadFields();

        boolean isOnline = NetworkHelper.isOnline();

        // A positive value is a show ID the login response wants set; zero or less means it names
        // none.
        int id = User.getInstance().getLoginResponse().getAcctShowIDtoSet();
        if (existShowSelected() || (id > 0)) {
            // The show is reloaded from the database only when a non-empty current lead exists.
            if (isLeadValid(getCurrentLead())) {
                new LoadShowAsyncTask().execute(new Lead());
            }

            // When offline, and either no show is pending or the pending one is already current,
            // the progress bar is hidden here.
            if (((id <= 0) || (id == getCurrentShowId())) && (!isOnline)) {
                setVisibleProgressBar(false, null);
            }
        }

        final PackageManager pm = getPackageManager();

        // Label priority: a connected scanner's name, then "no scanner" with the scan icon
        // disabled when the device has no camera, and otherwise the camera text.
        if (Global.isScannerConnected()) {
            mScannerTextView.setText(Global.getScannerName());
        } else if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            if (getLeadListener() != null) {
                getLeadListener().setScanIconEnabled(false);
            }

            mScannerTextView.setText(getString(R.string.no_scanner_conected));
        } else {
            mScannerTextView.setText(getString(R.string.camera_conected));
        }

        mActionBar.getSettingsButton().setOnClickListener(view -> showSettingsActivity());
        // Focus changes are disabled and focus is moved to the root before leaving. The chosen
        // lead comes back in onActivityResult under ACTIVITY_LEAD_LIST.
        mActionBar.getLeadsButton().setOnClickListener(view -> {
            getLeadListener().setFocusChangeEnabled(false);
            getLeadListener().requestRootFocus();
            showLeadListActivity();
        });

        // Register mShowReceiver to receive messages.
        final IntentFilter filter = new IntentFilter();
        // "updateShow" is sent by notifyChangeShow in this same class, so a saved show detail
        // loops back here into changeCurrentShow.
        filter.addAction("updateShow");
        mShowReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                changeCurrentShow();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mShowReceiver,
                filter);

        // Register BadgeKey to receive messages
        final IntentFilter badgeKeyFilter = new IntentFilter();
        // Asks the current page to refresh its badge-key message.
        badgeKeyFilter.addAction("manualBadgeKey");
        mManualBadgeKeyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (getLeadListener() != null) {
                    getLeadListener().updateMessageBadgeKey();
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mManualBadgeKeyReceiver,
                badgeKeyFilter);

        // Lite builds show the login ID in the action bar.
        if (User.isLiteVersion()) {
            mActionBar.showLoginId(User.getInstance().getLogin());
        }
    }

    /**
     * Shows the manual entry dialog. OK with text creates a MANUAL lead whose registration ID, raw
     * data and hash all come from the trimmed text. OK with empty text shows an error alert with
     * dialog ID 17, and onDialogClosed reopens this dialog when that alert's button 1 is pressed.
     * The neutral button creates a MANUAL lead with empty content, which getLead replaces with the
     * next badge sequence. Orientation changes stay off while the dialog is open, and every button
     * turns them back on.
     */
    protected void addLead() {
        View view = getLayoutInflater().inflate(R.layout.dialog_view_with_edit_text, null, false);
        final EditText edit = view.findViewById(R.id.edit_text);
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
        edit.setHint(R.string.reg_id_hint);

        View titleView = getLayoutInflater().inflate(R.layout.add_lead_dialog_title, null);

        AlertDialog.Builder builder = AlertHelper.createBuilder(this);

        // When the builder cannot be created, no dialog is shown and orientation handling is left
        // as it was.
        if (builder != null) {
            builder.setCancelable(false);
            builder.setCustomTitle(titleView);

            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                String regID = edit.getText().toString().trim();

                // Whitespace-only input counts as empty because of the trim above.
                if (regID.isEmpty()) {
                    AlertHelper.showAlert(this, this, getString(R.string.add_lead_error), 17);
                } else {
                    BadgeKeyInfo badgeKeyInfo = new BadgeKeyInfo();
                    badgeKeyInfo.content = regID;
                    badgeKeyInfo.symbology = MANUAL_SYMBOLOGY;
                    badgeKeyInfo.deviceType = Global.DeviceType.KEYBOARD_MODE;
                    scanLead(LeadScanType.MANUAL, badgeKeyInfo, true);
                }
                cancelWontScanAlertDialog();
                enableOrientationChange();
            });
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
                cancelWontScanAlertDialog();
                enableOrientationChange();
            });
            builder.setNeutralButton(R.string.add_black_button, (dialogInterface, i) -> {
                BadgeKeyInfo badgeKeyInfo = new BadgeKeyInfo();
                badgeKeyInfo.content = "";
                badgeKeyInfo.symbology = MANUAL_SYMBOLOGY;
                badgeKeyInfo.deviceType = Global.DeviceType.KEYBOARD_MODE;
                scanLead(LeadScanType.MANUAL, badgeKeyInfo, true);
                cancelWontScanAlertDialog();
                enableOrientationChange();
            });

            builder.setView(view);

            // Closes any earlier manual dialog first, so mWontScanAlertDialog always refers to the
            // one on screen.
            cancelWontScanAlertDialog();
            disableOrientationChange();
            mWontScanAlertDialog = builder.create();
            // Keeps the soft keyboard hidden when the dialog first opens.
            mWontScanAlertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mWontScanAlertDialog.show();
        }
    }

    protected void cancelWontScanAlertDialog() {
        if (mWontScanAlertDialog != null) {
            mWontScanAlertDialog.cancel();
        }
    }

    @Override
    protected void onResume() {
        // Resumes sync processing before the rest of the screen is refreshed.
        mUploadLeadTask.startProcess();


        // A null animation means onPostCreate has not loaded the icons yet.
        if (mSyncAnimation == null) {
            initializeLeadFields();
        }
        // After returning from the scanner screen the listener is enabled only after 2000 ms, so
        // onConfigurationChangedAux cannot run during that time.
        if(ScannerActivity.finishedRecently()) {
            new Handler().postDelayed(()-> {
                mOrientationListener.enable();
            }, 2000
            );

        } else {
            mOrientationListener.enable();
        }

        mIsRunning = true;

        updateCountLead();
        updateShowName();

        ScannerSettingsApplication application = ((ScannerSettingsApplication) getApplication());
        // The first resume after creation checks the login's show list. Later resumes that come
        // back from the background only refresh by GPS, once the three-hour threshold has passed.
        if (mIsFirstRun) {
            validateShowChange(true);
            mIsFirstRun = false;
        } else if (application.wasInBackground) {
            refreshShowByCoordinates();
        }

        // Cleared before the busy state is applied again, so the progress bar matches
        // mIsExecutingService when the screen comes back.
        mIsPaused = false;
        setIsExecutingService(mIsExecutingService);
        super.onResume();

        // Shows the current show's alert once, if the showShowMessage flag is still set.
        showShowAlertIfNeeded();
    }

    @Override
    protected void onPause() {

        // Saves edits on the visible lead before the activity stops receiving scans.
        if (getLeadListener() != null) {
            // update lead
            getLeadListener().triggerUpdateLeadWithCheck();
        }

        mIsRunning = false;
        disableOrientationListeners();
        // Scanner results and orientation changes seen while paused then leave mIsLandscape
        // unchanged.
        mIsPaused = true;

        super.onPause();
    }

    protected boolean isPaused() {
        return mIsPaused;
    }

    @Override
    protected void onStop() {
        disableOrientationListeners();

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        mViewPager.setAdapter(null);

        LogHelper.log("ScanLeadActivity onDestroy");

        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mScannerResultsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mManualBadgeKeyReceiver);
        
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncInfoReceiver);

        // Stops the sync service started in onCreate.
        mUploadLeadTask.shutDownService();

        // The listener is cleared before the receiver is unregistered, so no network callback
        // reaches this destroyed activity.
        NetworkHelper.getInstance().setNetworkStateListener(null);
        unregisterReceiver(NetworkHelper.getInstance());

        if (mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }

        if (mLocationHelper != null) {
            mLocationHelper.disconnect();
        }

        disableOrientationListeners();

        super.onDestroy();
    }

    @Override
    public boolean displayHomeAsUpEnabled() {
        return false;
    }

    public void disableOrientationListeners() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    /**
     * Only disables the sensor listener. enableOrientationChange additionally calls the parent's
     * unlockScreenOrientation.
     */
    public void disableOrientationChange() {
        disableOrientationListeners();
    }

    public void enableOrientationChange() {
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }

        unlockScreenOrientation();
    }

    /**
     * Example: 179 minutes after the saved timestamp nothing happens; at 180 minutes the timestamp
     * is saved again and a GPS request starts, which ends in a login and
     * validateShowChange(false).
     */
    private void refreshShowByCoordinates() {
        //  3 hours in millis are update_threshold
        if (System.currentTimeMillis() - retriveUITimestamp() >= MILLIS_UPDATE_THRESHOLD) {
            saveUITimestamp();
            getGPSLocation();
        }
    }

    /**
     * Public and static, so other screens can make the next resume of this activity rerun show
     * validation.
     */
    public static void resetIsFirstRun() {
        mIsFirstRun = true;
    }

    /**
     * Decides which show to use from the login's show list. No shows means only the current show's
     * display is refreshed. One show that is already current means nothing to do. One show is
     * applied directly when none is current, or on a scan login when showMessage is true.
     * Otherwise the user chooses from a dialog, including the case of a single show that differs
     * from the current one.
     */
    protected void validateShowChange(boolean showMessage) {
        LoginResponse loginResponse = User.getInstance().getLoginResponse();
        final ArrayList<BasicShow> basicShowArrayList = loginResponse.getShowsToSet();
        final int size = basicShowArrayList.size();

        int currentShowId = getCurrentShowId();

        // invalid scanned show ID after each resume/open the app:
        User.getInstance().setScannedShowID(-1);

        if (size > 0) {
            // Example: the list holds only show 42 and show 42 is already current, so nothing
            // changes.
            if (size == 1 && (currentShowId == loginResponse.getAcctShowIDtoSet())) {
                return;
            }
            // Applying the show only requests its details; it becomes current in
            // onShowInfoServiceExecuted.
            if (size == 1 && (currentShowId == -1 || (mIsScanLogin && showMessage))) {
                final BasicShow basicShow = loginResponse.getAcctShowtoSet();
                setNewShow(basicShow);
            } else {
                if (!isShowingShowSelectionAlert) {
                    AlertDialog.Builder builder = AlertHelper.createBuilder(this);

                    TextView view = new TextView(this);
                    view.setPadding(margin, margin, margin, margin);
                    view.setTypeface(null, Typeface.BOLD);
                    view.setTextSize(16);
                    view.setText(R.string.gps_show_title);

                    builder.setCustomTitle(view);

                    // Names are listed in list order, so the clicked index `which` selects the
                    // matching BasicShow.
                    String[] showNameList = new String[size];
                    for (int cter = 0; cter < size; cter++) {

                        showNameList[cter] = basicShowArrayList.get(cter).getName();
                    }

                    builder.setItems(showNameList, (dialog, which) -> {
                        final BasicShow basicShow = basicShowArrayList.get(which);
                        setNewShow(basicShow);
                    });

                    builder.setCancelable(false);

                    // "No thanks" keeps the current show and clears the dialog flag through
                    // updateCurrentShow.
                    builder.setNeutralButton(R.string.no_thanks, (dialog, which) -> updateCurrentShow());

                    // Set before showing the dialog. Because the dialog cannot be canceled, only
                    // its item or neutral button clears the flag again.
                    isShowingShowSelectionAlert = true;
                    builder.show();
                }
            }
        } else {
            updateCurrentShow();
        }
    }

    /**
     * With a current show this shows its name, requests badge delimiters, writes the show's items
     * for the user's account into the database, and reloads them into the show and the pager. With
     * no show (ID -1) the "no show selected" text is shown. The lead counter is refreshed in both
     * cases.
     */
    public void updateCurrentShow() {
        isShowingShowSelectionAlert = false;
        int showID = getCurrentShowId();
        BasicShow show = getCurrentShow();

        if (showID != -1) {
            setShowText(show.getName());
            BadgeDelimiterManager.getInstance().requestBadgeLimiter(this);

            int userAccountID = User.getInstance()
                    .getAccountID();
            DataAccess.getInstance().insertShowItems(userAccountID, show);
            loadShowItems(show);
        } else {
            setShowText("");
        }

        updateTextLeadScanned(false);
    }

    /**
     * set text of the current show
     */
    public void setShowText(String text) {
        if (text == null || text.isEmpty()) {
            mShowText.setText(R.string.no_show_selected);
        } else {
            mShowText.setText(text);
        }
    }

    /**
     * The item list is always read for the current show's ID; the currentShow argument only passes
     * the null check and decides sorting. The sorted list is stored on the current show and pushed
     * to the visible lead pages.
     */
    @Override
    public void loadShowItems(BasicShow currentShow) {
        if (currentShow != null && User.getInstance() != null) {
            List<Item> itemsList = getItemsListFromDatabase();
            if (currentShow.getItemSort() == FLAG_SORT_ITEMS_LIST) {
                Collections.sort(itemsList);
            }

            getCurrentShow().setItemsList(itemsList);

            mAdapter.syncLeadItems();
        }
    }

    /**
     * Returns an empty list when there is no current show, so callers can sort and store it
     * without a null check.
     */
    protected List<Item> getItemsListFromDatabase() {
        List<Item> itemsList = new ArrayList<>();

        BasicShow show = getCurrentShow();
        if (show != null) {
            itemsList = DataAccess.getInstance().getCurrentItems(show.getAcctShowID());
        }

        return itemsList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera screen returns both badge and business-card scans under CAMERA_SCAN_RESULT.
        // SCAN_TYPE 1, also the default when the extra is missing, stays a badge scan; any other
        // value is handled as a business card.
        if (requestCode == Global.CAMERA_SCAN_RESULT && data != null) {
            final int scanType = data.getIntExtra("SCAN_TYPE", 1);
            requestCode = scanType == 1 ? Global.CAMERA_SCAN_RESULT : Global.BIZCARD_SCANNER;
        }

        switch (requestCode) {
            case Global.CAMERA_SCAN_RESULT:
                if (resultCode == RESULT_OK) {
                    processScannerResult(data);
                }
                break;

            case Global.BIZCARD_SCANNER:
                if (resultCode == RESULT_OK) {
                    onBizCardReturned(getBizCardEncoded(data));
                } else {
                    // A canceled business-card capture is reported only when the result carries
                    // the SD-card error extra.
                    if (data != null && data.hasExtra("biz_sdcard_error")) {
                        processBizCardError();
                    }
                }
                break;

            case Global.ACTIVITY_LEAD_LIST:
                // When selecting a Lead from the LeadListActivity, it will notify
                // ScanLeadActivity mAdapter via onLeadSelected.
                if (resultCode == RESULT_OK) {
                    onLeadSelected(data.getStringExtra("SELECTED_LEAD"));
                }

                break;
        }
    }

    @Override
    protected void onBitmapReturned(String path, Bitmap bitmap) {
        super.onBitmapReturned(path, bitmap);

        // A null bitmap means the photo could not be read; the lead is left untouched.
        if (bitmap == null) {
            showErrorMessage(R.string.take_photo_error_message);
        } else {

            Lead lead = getCurrentLead();
            if (lead != null) {
                lead.hasPic(true);
                // The photo is rotated and resized to 384 wide and 512 high before Base64
                // encoding, keeping the stored string bounded.
                lead.setPhoto(encodeBitmap(rotateAndResizeBitmap(
                        bitmap, path, BITMAP_WIDTH_SMALL, BITMAP_HEIGHT_SMALL)));

                getLeadListener().setLeadPhoto(lead);
                // A lead that is loaded on a page is saved through the fragment's
                // triggerUpdateLead; otherwise it is written straight to the database.
                if (lead.isLoad()) {

                    getLeadListener().triggerUpdateLead();
                } else {

                    DataAccess.getInstance().createOrUpdateLead(lead, false);
                }
            }
        }
    }

    /**
     * The BIZCARD extra holds a URI string, which is resolved to a file path, read into a bitmap
     * and Base64-encoded. onBizCardReturned treats an empty result as failure.
     */
    public String getBizCardEncoded(Intent data) {
        return encodeBitmap(
                convertImageUriToBitmap(getRealPathFromURI(Uri.parse(data.getStringExtra("BIZCARD")))));
    }

    /**
     * An empty encoding is reported as a memory-card error; any other string is uploaded to the
     * business-card service.
     */
    protected void onBizCardReturned(String imageBase64) {
        if (!imageBase64.equals("")) {
            executeBizCardRequest(imageBase64);
        } else {
            processBizCardError();
        }
    }

    private void processBizCardError() {
        showErrorMessage(R.string.no_memory_card_camera);
    }

    private void processScannerResult(Intent data) {

        // A null result means the intent held nothing decodable, and the scan is dropped.
        BadgeKeyInfo badgeKeyInfo = BadgeKeyCodeUtils.getStringContentFromScannedData(data);

        if (badgeKeyInfo != null) {
            doBadgeKeyDecode(badgeKeyInfo);
        }
    }

    @Override
    public void doBadgeKeyDecode(BadgeKeyInfo badgeKeyInfo) {

        LogHelper.log(String.format("Decode BadgeKey %s", badgeKeyInfo.content));

        // Results from other devices are dropped between onPause and onResume. A camera scan sets
        // mIsRunning itself unless the activity is finishing, so it is decoded even then.
        if(badgeKeyInfo.deviceType == Global.DeviceType.CAMERA && !isFinishing()) {
            mIsRunning = true;
        }

        if(mIsRunning) {
            mDecoderManager.decodeInfo(badgeKeyInfo);
        }
    }

    /**
     * Synchronized so test-mode repeats and callbacks on different threads build leads one at a
     * time. It builds a candidate lead, then looks up an existing lead in the current show by the
     * candidate's raw-scan hash. The candidate is either saved as new (GOODSCAN) or the existing
     * lead is updated and moved to the front (REPSCAN). resetViewPager only controls feedback: the
     * sound, the five-second "scanned" message and the forced upload for live-data shows. Any
     * exception plays BADSCAN instead.
     */
    private synchronized void scanLead(LeadScanType leadScanType, final BadgeKeyInfo badgeKeyInfo, boolean resetViewPager) {
        if (isFinishing()) {
            return;
        }

        try {
            Lead newLead = getLead(leadScanType, badgeKeyInfo);
            getLeadListener().resetFocusedView();

            final BasicShow show = getCurrentShow();

            // With no show the user gets a bad-scan alert. Returning here also skips the live-data
            // upload check at the end.
            if (show == null) {
                onBadScan();
                return;
            }

            // For BIZCARD the hash comes from the lead the business-card service returned.
            final Lead currentLead = LeadManager.getInstance().getLeadFromDB(show.getAcctShowID(), newLead.getRawScanDataHash());

            SoundPlayer.SoundTypes soundType;

            boolean newLeadNeeded = checkExistingLead(leadScanType, currentLead);

            // Set only for a new business-card lead; it makes setAdapter expand the card image
            // after the rebuild.
            boolean reloadNeeded = newLeadNeeded && leadScanType == LeadScanType.BIZCARD;

            if (newLeadNeeded) {
                newLead.setDeviceId(Global.getDeviceID(this));
                // A lead whose registration ID is still empty gets the next badge sequence.
                if(newLead.getRegistrationId().isEmpty()) {
                    newLead.setRegistrationId(Global.getBadgeSequence(this));
                }
                newLead.setAcctShow(show);
                newLead.setPersonId(User.getInstance().getPersonID());
                newLead.setLoginId(User.getInstance().getLogin());

                setSalesPerson(newLead);

                // Follow-up is stored as 1 or 0 from the default follow-up setting.
                newLead.setFollowup(mSettingsManager.isDefaultFollowUp() ? 1 : 0);
                LeadManager.getInstance().saveLead(this, newLead);
                // The new lead is also added to the in-memory show, so the list read right after
                // includes it.
                show.addLead(newLead);

                soundType = SoundPlayer.SoundTypes.GOODSCAN;
            } else {
                // A repeat scan reassigns the lead to the current user, fills in a missing
                // salesperson, refreshes its timestamps and moves it to the front.
                currentLead.setPersonId(User.getInstance().getPersonID());
                currentLead.setLoginId(User.getInstance().getLogin());

                setSalesPerson(currentLead);

                LeadManager.getInstance().checkIfLeadIsVisible(this, currentLead);
                setScanTimes(currentLead, leadScanType);
                newLead = currentLead;
                LeadManager.getInstance().updateLead(this, newLead, true, false);
                show.moveLeadToFirst(newLead);
                soundType = SoundPlayer.SoundTypes.REPSCAN;
            }

            updateTextLeadScanned(false);

            // Lets list refreshes reach the pager again after resetViewPager turned them off.
            mUpdateViewPager = true;
            setCurrentLead(newLead);
            boolean finalReloadNeeded = reloadNeeded;
            // The pager is rebuilt on the UI thread because scanLead usually runs on the worker
            // thread started in onScanLeadEvent.
            runOnUiThread(() -> {
                setAdapter(getShowLeadList(), finalReloadNeeded);
                updateLeadList();
            });

            if (resetViewPager) {

                mSoundPlayer.playSound(soundType);
                if (newLeadNeeded) {
                    getLeadListener().showLeadScannedMessage(newLead, true);
                    // After 5000 ms the message is hidden by calling the same method with null and
                    // false.
                    mViewPager.postDelayed(() -> getLeadListener().showLeadScannedMessage(null, false), 5000);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            mSoundPlayer.playSound(SoundPlayer.SoundTypes.BADSCAN);
        }

        // Runs after the try block, also when a BADSCAN was played, but not after the no-show
        // return above.
        if (getCurrentShow().isLiveDataShow() && resetViewPager) {
            // force upload lead
            mUploadLeadTask.forceService();
        }

    }

    /**
     * Fills the salesperson only when a non-empty default is set and the lead has none, so a
     * salesperson already on the lead is kept. The button refresh is posted to the UI thread
     * because callers may run on a worker thread.
     */
    private void setSalesPerson(Lead lead) {
        if (mSettingsManager.getDefaultSalesperson() != null
                && mSettingsManager.getDefaultSalesperson().length() > 0
                && (lead.getSalesperson() == null
                    || lead.getSalesperson().isEmpty())) {

            lead.setSalesperson(mSettingsManager.getDefaultSalesperson());
            runOnUiThread(() -> getLeadListener().updateSalesPersonButton());
        }
    }

    private void onBadScan() {
        runOnUiThread(() -> {

            AlertHelper.showAlert(this, getString(R.string.error_no_selected));
            mSoundPlayer.playSound(SoundPlayer.SoundTypes.BADSCAN);
        });
    }

    /**
     * Returns true when a new lead must be created. MANUAL always creates one. NORMAL creates one
     * when the show has duplicate detection off or test mode is on. Any type creates one when no
     * lead with the same hash exists. Example: a NORMAL rescan with duplicate detection on and
     * test mode off finds the old lead and returns false, so the old lead is updated; in test mode
     * the same rescan returns true and creates a duplicate.
     */
    private boolean checkExistingLead(LeadScanType leadScanType, Lead currentLead) {
        BasicShow show = getCurrentShow();
        boolean isTestMode = mSettingsManager.isTestMode();

        return leadScanType == LeadScanType.MANUAL || (leadScanType == LeadScanType.NORMAL && (!show.allowDuplicateDetection() || isTestMode)) || currentLead == null;
    }

    /**
     * Builds the candidate lead for scanLead; only NORMAL and MANUAL read badgeKeyInfo. May throw
     * ShowLinkException, which scanLead reports with BADSCAN.
     */
    private Lead getLead(LeadScanType leadScanType, BadgeKeyInfo badgeKeyInfo) throws ShowLinkException {
        Lead newLead;
        BasicShow show = getCurrentShow();

        switch (leadScanType) {
            case NORMAL:
                String badgeKey = mSettingsManager.getCurrentBadgeKey();

                // Without a badge key setting, the whole scanned content is kept raw and hashed
                // with MD5; with one, DecoderHelper parses the content against that key and the
                // show.
                if (badgeKey == null || badgeKey.length() == 0) {
                    newLead = new Lead();
                    newLead.setRegistrationId(Global.getBadgeSequence(this));
                    newLead.setRawScanData(badgeKeyInfo.content);
                    newLead.setRawScanDataHash(Util.md5(badgeKeyInfo.content));
                    newLead.updateLastScanTimeStamp();
                    newLead.updateEditTimeStamp();
                    newLead.setScannerBatteryLevel(badgeKeyInfo.scannerBatteryLevel);
                } else {
                    newLead = DecoderHelper.decodeBadgeLead(badgeKeyInfo, badgeKey, show);
                }

                // Battery percent is level * 100 / scale in integer math. Example: level 45 with
                // scale 50 stores 90.
                newLead.setDeviceBatteryLevel(mBatteryStatus.getIntExtra(
                        BatteryManager.EXTRA_LEVEL, -1) * 100 / mBatteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1));

                newLead.setSymbology(badgeKeyInfo.symbology);
                break;

            case MANUAL:
                // A blank manual lead gets the next badge sequence, which then becomes its
                // registration ID, raw data and hash source.
                if (badgeKeyInfo.content.isEmpty()) {
                    badgeKeyInfo.content = Global.getBadgeSequence(this);
                }

                newLead = new Lead();
                newLead.setSymbology(badgeKeyInfo.symbology);
                newLead.setDeviceType(badgeKeyInfo.deviceType.getCode());
                newLead.setRegistrationId(badgeKeyInfo.content);
                newLead.setRawScanData(badgeKeyInfo.content);
                newLead.setRawScanDataHash(Util.md5(badgeKeyInfo.content));
                break;

            case BIZCARD:
                // Takes the lead that executeBizCardRequest stored from the service response.
                newLead = getCurrentBizCardLead();
                newLead.setSymbology("bizCard");
                break;

            default:
                newLead = null;
                break;
        }
        return newLead;
    }

    /**
     * Business-card rescans refresh the scan timestamp, other types the last-scan timestamp. The
     * edit timestamp is refreshed for every type.
     */
    private void setScanTimes(Lead newLead, LeadScanType leadScanType) {
        if (leadScanType == LeadScanType.BIZCARD) {
            newLead.updateScanTimeStamp();
        } else {
            newLead.updateLastScanTimeStamp();
        }

        newLead.updateEditTimeStamp();
    }

    @Override
    public void onLeadDeleted() {
        // Clears the fields on the visible page after a lead is deleted.
        getLeadListener().cleanLeadFields();
    }

    /**
     * Moves the pager to the chosen lead's page, found by GUID. When the adapter shows only one
     * page, possibly the empty placeholder, it is rebuilt from the full list first. Focus is
     * cleared so no field keeps it across the page change. On layouts with a visible lead list
     * fragment, that list is refreshed too.
     */
    @Override
    public void onLeadSelected(String guid) {
        mUpdateViewPager = true;
        ArrayList<String[]> leads = getShowLeadList();
        int newIndex = Lead.indexOf(leads, guid);

        if (mAdapter.getItemCount() == 1) {
            setAdapter(leads);
        }

        View v = getCurrentFocus();
        if (v != null) {
            v.clearFocus();
        }
        goToLead(newIndex);

        LeadListFragment fragment = (LeadListFragment) getSupportFragmentManager().findFragmentById(
                R.id.leadlist_fragment);
        if (fragment != null && fragment.isVisible()) {
            fragment.updateList();
        }
    }

    @Override
    public void onItemSelected(int id) {
        final BasicShow show = getCurrentShow();
        // Items not found in the current show are ignored.
        Item item = show.getItemWithId(id);
        if (item != null) {
            getLeadListener().selectItem(item);
        }
    }

    private ArrayList<String[]> getShowLeadList() {
        // Tablets in landscape get a different variant of the lead rows from SettingsManager.
        return mSettingsManager.getShowCurrentLeadList(isTablet(this) && isLandscape());
    }

    protected Lead getCurrentLead() {
        return mSettingsManager.getCurrentLead();
    }

    /**
     * Null and empty leads both count as invalid.
     */
    private boolean isLeadValid(Lead lead) {
        return lead != null && !lead.isEmpty();
    }

    protected String getCurrentRawScanData() {
        return mSettingsManager.getCurrentRawScanData();
    }

    protected Lead getCurrentBizCardLead() {
        return mSettingsManager.getCurrentBizCardLead();
    }

    public void setCurrentLead(Lead lead) {
        mSettingsManager.setCurrentLead(lead);
    }

    protected void setCurrentBizCardLead(Lead lead) {
        BasicShow show = getCurrentShow();
        if (show != null) {
            show.setCurrentBizCardLead(lead);
        }
    }

    /**
     * -1 is the "no show" value that validateShowChange, updateCurrentShow and the User show ID
     * all rely on.
     */
    protected int getCurrentShowId() {
        BasicShow show = getCurrentShow();
        return show != null ? show.getAcctShowID() : -1;
    }

    /**
     * Clears the current lead, leaves a single empty page, and stops list refreshes from refilling
     * the pager until a scan or selection sets mUpdateViewPager again.
     */
    private void resetViewPager() {
        List<String[]> empty = new ArrayList();
        mUpdateViewPager = false;
        setCurrentLead(null);
        setAdapter(empty);
    }

    public abstract void onBadgeDelimiterExecuted();

    /**
     * Hook called whenever the show changes; empty here.
     */
    public void loadCustomFieldsArray() {
    }

    protected void updateShowName() {
        BasicShow show = getCurrentShow();
        setShowText(show != null ? show.getName() : "");
    }

    /**
     * Reached through the "updateShow" broadcast. It reloads items and custom fields, empties the
     * pager and updates the inactive-show note. Setting showShowMessage arms the show's alert for
     * the next updateCurrentShow(BasicShow) or onResume.
     */
    protected void changeCurrentShow() {
        BasicShow show = getCurrentShow();

        if (show != null) {
            loadShowItems(show);
            loadCustomFieldsArray();
            resetViewPager();
            updateShowInactiveMessage();
        } else {
            mShowNoteText.setVisibility(View.GONE);
        }

        DialogConstantsManager.getInstance().showShowMessage = true;
        updateCurrentShow();
    }

    private void updateShowInactiveMessage() {
        BasicShow show = getCurrentShow();

        // The note is shown only for an inactive current show; no show or an active show hides it.
        if (show != null && show.isShowInactive()) {
            mShowNoteText.setText(getString(R.string.show_note));
            mShowNoteText
                    .setVisibility(View.VISIBLE);
        } else {
            mShowNoteText.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the animated sync drawable into the sync icon. The icon methods call this whenever
     * mSyncAnimation is still null.
     */
    protected void initializeLeadFields() {
        mSyncAnimation = (AnimationDrawable) getResources()
                .getDrawable(R.drawable.ic_action_sync);

        mIconAnimateSync.setImageDrawable(mSyncAnimation);
    }

    @Override
    public int getScreenWidth() {
        Point screenSize = Util.getScreenSize(this);
        return screenSize.x;
    }

    /**
     * Both the upload icon and the no-internet icon add items on the page and then force an
     * upload.
     */
    private void setUpUploadLeadIcon() {
        // mIcon listener
        final View.OnClickListener mIconClickListener = view -> {
            getLeadListener().addItems();
            mUploadLeadTask.forceService(true);
        };
        mIcon.setOnClickListener(mIconClickListener);
        mIconNoInternet.setOnClickListener(mIconClickListener);
    }

    public synchronized void updateCountLead() {
        // Counts as connected only when the device is online and internet is reachable.
        updateCountLead(NetworkHelper.isOnline() && NetworkHelper.hasInternet());
    }

    /**
     * Runs on the UI thread. It sets up the icon listeners, reads the number of leads not yet
     * uploaded, and shows that number with the right status icons.
     */
    public synchronized void updateCountLead(boolean hasConnection) {

        runOnUiThread(() -> {

            if (mSyncAnimation == null) {

                initializeLeadFields();
            }

            setUpUploadLeadIcon();

            final long leadCount = DataAccess.getInstance()
                    .numberLeadsNoUpload();

            if (hasConnection) {
                updateStatusIcons(false);
            } else {
                updateStatusIcons(true);
                // While offline the pending-leads icon is hidden even when leads are waiting.
                mIconPendinLeads.setVisibility(View.GONE);
            }

            if (leadCount > 0) {

                // The upload icon appears only when online and no sync animation is running, so it
                // never shows beside the spinner.
                if (hasConnection && !mSyncAnimation.isRunning()) {
                    mIcon.setVisibility(View.VISIBLE);
                }

                // Counts above 999 use 8sp text so four or more digits fit; for example 1000 is
                // shown at 8sp and 999 at 12sp.
                mQty.setTextSize(TypedValue.COMPLEX_UNIT_SP, leadCount > 999 ? 8f : 12f);
                mQty.setText(String.valueOf(leadCount));
                mQty.setVisibility(View.VISIBLE);
            } else {

                if (hasConnection && !mSyncAnimation.isRunning()) {
                    mIcon.setVisibility(View.VISIBLE);
                }

                mIconPendinLeads.setVisibility(View.GONE);
                mQty.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A visible request starts the spinner and hides the upload and pending icons; a visible
     * request while it already runs changes nothing. A hidden request stops it and shows either
     * the upload icon or the offline icon, depending on hasConnection.
     */
    public synchronized void setVisibleSynIcon(final boolean visible, final boolean hasConnection) {

        runOnUiThread(() -> {
            if (mSyncAnimation == null) {
                initializeLeadFields();
            }

            if (visible && !mSyncAnimation.isRunning()) {
                System.out.println("animate");
                mSyncAnimation.start();
                if (mIconAnimateSync != null) {
                    mIconAnimateSync.setVisibility(View.VISIBLE);
                }
                if (mIcon != null) {
                    mIcon.setVisibility(View.GONE);
                }

                if (mIconPendinLeads != null) {
                    mIconPendinLeads.setVisibility(View.GONE);
                }

                updateStatusIcons(false);
            } else if (!visible) {

                mSyncAnimation.stop();
                System.out.println("stop animate" + " - hasConnection " + hasConnection);
                if (mIconAnimateSync != null) {
                    mIconAnimateSync.setVisibility(View.GONE);
                }

                if (hasConnection) {
                    if (mIcon != null) {
                        mIcon.setVisibility(View.VISIBLE);
                    }

                    updateStatusIcons(false);
                } else {
                    updateStatusIcons(true);
                }
            }
        });
    }

    /**
     * Going offline shows the offline icon at once. Coming back online restores the upload icon
     * only when no sync animation is running.
     */
    public synchronized void setVisibleNoConnectionIcon(final boolean visible) {

        runOnUiThread(() -> {

            if (mSyncAnimation == null) {
                initializeLeadFields();
            }

            if (visible) {
                updateStatusIcons(true);
                if (mIconPendinLeads != null) {
                    mIconPendinLeads.setVisibility(View.GONE);
                }
            } else {
                if (!mSyncAnimation.isRunning()) {
                    updateStatusIcons(false);
                    if (mIcon != null) {
                        mIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Reloads the current show from the database. The pager is rebuilt only when a show exists and
     * the lead is valid.
     */
    public void updateLeadAfterDownload(Lead lead) {

        ShowListManager manager = new ShowListManager();
        setCurrentShow(manager.reloadCurrentShowFromDB(this));

        if (getCurrentShow() != null && isLeadValid(lead)) {
            setAdapter(getShowLeadList());
        }
    }

    // region :: Scan Icon and reader icons
    protected void showSettingsActivity() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * The chosen lead comes back through onActivityResult as ACTIVITY_LEAD_LIST.
     */
    protected void showLeadListActivity() {
        startActivityForResult(new Intent(this, LeadListActivity.class),
                Global.ACTIVITY_LEAD_LIST);
    }

    /**
     * Runs on the UI thread. update=true rebuilds the pager; false hands the list to the current
     * adapter, which ignores it while mUpdateViewPager is false. The counter shows the list size,
     * or 0 for a null list.
     */
    public synchronized void updateTextLeadScanned(boolean update) {

        runOnUiThread(() -> {
            ArrayList<String[]> list = getShowLeadList();
            int size = list == null ? 0 : list.size();
            if(update) {
                setAdapter(list);
            } else {
                mAdapter.setLeadList(list);
            }
            mActionBar.showTextLeadScanned(size);
        });
    }

    private void setAdapter(List<String[]> leadList) {
        setAdapter(leadList, false);
    }
    /**
     * Each call creates a new adapter and opens the current lead's page. Example: when the current
     * lead's GUID is in row 3, the pager opens page 3; when it is missing or there is no current
     * lead, page 0 opens.
     */
    private void setAdapter(List<String[]> leadList, boolean setBusinessCard) {
        Lead currentLead = getCurrentLead();
        int position = 0;

        mAdapter = new LeadPagerAdapter(this, leadList);

        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the visible page alive.
        mViewPager.setOffscreenPageLimit(1);

        if (currentLead != null) {
            String guid = currentLead.getGuid();

            for (int i = 0; i < leadList.size(); i++) {
                if (Lead.getGuid(leadList.get(i)).equals(guid)) {
                    position = i;
                    break;
                }
            }
        }
        goToLead(position);

        // The 100 ms delay lets the rebuilt pager settle before the registered fragment expands
        // the business-card image.
        if (setBusinessCard && mCurrentFragment != null) {
            mViewPager.postDelayed(() -> {
                mCurrentFragment.setBusinessCardImageExpanded(true);
            }, 100);
        }
    }

    /**
     * Jumps without the page-change animation.
     */
    private void goToLead(int position) {
        mViewPager.setCurrentItem(position, false);
    }

    /**
     * Only a real show (ID above 0) with a non-empty alert message can alert. showShowMessage is
     * cleared first, so the alert appears once per arming.
     */
    private void updateCurrentShow(BasicShow show) {
        if(getCurrentShowId() > 0) {
            final String alertMsg = show.getAlertMsg();
            if (alertMsg != null && alertMsg.length() > 0) {
                final DialogConstantsManager dialogConstantsManager = DialogConstantsManager.getInstance();
                if (dialogConstantsManager.showShowMessage) {
                    dialogConstantsManager.showShowMessage = false;
                    AlertHelper.showAlert(this, show.getAlertMsg());
                }
            }
        }

        updateTextLeadScanned(false);
    }

    /**
     * Refreshes custom fields and broadcasts "updateShow", which this activity's own show receiver
     * turns into changeCurrentShow. It also triggers the subclass's lead-list broadcast, the
     * badge-key message and the lead counter.
     */
    private void notifyChangeShow() {

        loadCustomFieldsArray();

        Intent intentUpdateShow = new Intent("updateShow");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentUpdateShow);

        sendUpdateLeadListBroadcastIntent();

        if (getLeadListener() != null) {
            getLeadListener().updateMessageBadgeKey();
        }

        updateTextLeadScanned(false);
    }

    /**
     * Callback from ShowListManager.requestShowDetail. With no current show, a show is adopted
     * only if its badge key is non-empty, on the UI thread, where it is also saved as the user's
     * show ID. With a current show, the detail is saved directly.
     */
    @Override
    public void onShowInfoServiceExecuted(BasicShow show) {
        if (getCurrentShow() == null) {

            if (!show.getBadgekey().isEmpty()) {

                runOnUiThread(() -> {
                    DialogConstantsManager.getInstance().showShowMessage = true;
                    mSettingsManager.setCurrentShow(show);
                    Global.saveUserShowID(ScanLeadActivity.this, show == null ? -1 : show.getAcctShowID());
                    loadCustomFieldsArray();
                    saveShowDetailInfo(show);
                });
            }
        } else {
            saveShowDetailInfo(show);
        }
    }

    /**
     * Stores the show information, loads the show's leads from the database into it, makes it
     * current, and announces the change.
     */
    private void saveShowDetailInfo(BasicShow show) {
        mManagerShowList.saveShowInformation(show);

        // load lead info from DB
        show.setLeadList(LeadManager.getInstance().getLeadsByShow(this, show.getAcctShowID()));

        SettingsManager.getInstance(this).setCurrentShow(show);

        notifyChangeShow();
    }

    @Override
    public void onShowInfoServiceProgress(boolean isProcessing) {
        // Ties the progress bar and the busy flag to the show-detail request.
        setIsExecutingService(isProcessing);
    }

    /**
     * The progress bar and mIsExecutingService always change together, so scans stay blocked
     * exactly while the spinner shows.
     */
    public void setIsExecutingService(boolean isExecutingService) {
        setVisibleProgressBar(isExecutingService, getString(R.string.loading));
        mIsExecutingService = isExecutingService;
    }

    public synchronized void refreshCurrentShow() {
        if (getCurrentShow() != null) {
            requestCurrentShowDetail();
        }
    }

    protected void requestCurrentShowDetail() {
        new ShowListManager().requestShowDetail(this, this, getCurrentShow());
    }

    protected void requestShowDetail(BasicShow show) {
        new ShowListManager().requestShowDetail(this, this, show);
    }

    /**
     * Clears the selection flag and requests details; the show becomes current only when
     * onShowInfoServiceExecuted runs.
     */
    public synchronized void setNewShow(BasicShow show) {
        isShowingShowSelectionAlert = false;
        requestShowDetail(show);
    }

    // region :: GPS location methods

    private void getGPSLocation() {
        // A new helper on each request. The result comes back in onLocationChanged, and a granted
        // location permission restarts it from onRequestPermissionsResult.
        mLocationHelper = new LocationHelper(this, this);
        mLocationHelper.initRequest();
    }

    /**
     * Stores the coordinates and the current show ID on User, then logs in again. The new login
     * response's show list is checked by validateShowChange(false).
     */
    @Override
    public void onLocationChanged(Location location) {
        User user = User.getInstance();

        user.setLatitude(location.getLatitude());
        user.setLongitude(location.getLongitude());

        user.setAcctShowID(getCurrentShowId());

        executeLoginRequest();
    }

    /**
     * Sets the busy flag, sends the Base64 image with the current show ID and, on success, saves
     * the returned lead as a BIZCARD scan. Service and connection errors clear the busy flag; the
     * connection error also shows an alert.
     */
    private void executeBizCardRequest(String encoded) {
        setIsExecutingService(true);

        ProcessBizCardRequest request = new ProcessBizCardRequest(getCurrentShowId(), encoded);

        Call<Lead> call = ApiManager.getInstanceService().processBizCard(request);
        call.enqueue(new AppCallback<Lead>(this) {
            @Override
            public void onSuccess(Call<Lead> call, Response<Lead> response) {
                Lead lead = response.body();
                lead.setSymbology("BizCard");
                setCurrentBizCardLead(lead);
                setIsExecutingService(false);
                // A null BadgeKeyInfo works here because getLead does not read it for BIZCARD.
                scanLead(LeadScanType.BIZCARD, null, true);
            }

            @Override
            public void onServiceError(Call<Lead> call, Response<Lead> response) {
                super.onServiceError(call, response);
                setIsExecutingService(false);
            }

            @Override
            public void onPostServiceError(Call<Lead> call, Response<Lead> response) {
                super.onPostServiceError(call, response);
                // Dialog ID 17 is not used here, so closing this alert does not reopen the manual
                // entry dialog.
                AlertHelper.showAlert(ScanLeadActivity.this, getString(R.string.bizcard_upload_error), ScanLeadActivity.this);
            }

            @Override
            public void onConnectionError(Call<Lead> call, Throwable e) {
                super.onConnectionError(call, e);
                setIsExecutingService(false);
                AlertHelper.showAlert(ScanLeadActivity.this, ScanLeadActivity.this, R.string.error_title, getString(R.string.connection_error_generic), 4);
            }
        });
    }

    private void executeLoginRequest() {

        setIsExecutingService(true);

        LoginRequest request = new LoginRequest(this);

        Call<LoginResponse> call = ApiManager.getInstanceService().login(request);
        call.enqueue(new AppCallback<LoginResponse>(this) {
            @Override
            public void onSuccess(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();

                User.getInstance().setLoginResponse(loginResponse, false);
                // false keeps a single-show scan login from reapplying its show, and re-offers the
                // choice when several shows come back.
                validateShowChange(false);
                setIsExecutingService(false);
            }

            @Override
            public void onServiceError(Call<LoginResponse> call, Response<LoginResponse> response) {
                super.onServiceError(call, response);
                setIsExecutingService(false);
            }

            @Override
            public void onConnectionError(Call<LoginResponse> call, Throwable e) {
                super.onConnectionError(call, e);
                setIsExecutingService(false);
            }
        });
    }
    // endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted location request restarts the GPS helper; any denial shows a toast,
        // whatever the request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (werePermissionsGranted(grantResults)) {
            // Location
            if (requestCode == Permission.LOCATION.requestCode) {
                mLocationHelper.initRequest();
            }
        } else {
            Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Going offline also clears SyncLeadManager.isDownloadingLeads. Coming online only hides the
     * offline icon and leaves the upload icon to the callers.
     */
    private void updateStatusIcons(boolean isOffline) {
        if (isOffline) {
            SyncLeadManager.isDownloadingLeads = false;
            if(mIconNoInternet != null) {
                mIconNoInternet.setVisibility(View.VISIBLE);
            }

            if(mIcon != null) {
                mIcon.setVisibility(View.GONE);
            }
        } else {
            if(mIconNoInternet != null) {
                mIconNoInternet.setVisibility(View.GONE);
            }
        }

        // The fragment receives the online state, the inverse of isOffline.
        if (getLeadListener() != null) {
            getLeadListener().syncStatus(!isOffline);
        }
    }

    @Override
    public void onFollowUpSupportCode() {
        // Special decoder codes act only when a lead is current.
        if (getCurrentLead() != null) {
            getLeadListener().scanFollowUp();
        }
    }

    @Override
    public void onHotLeadSupportCode() {
        if (getCurrentLead() != null) {
            getLeadListener().scanHotLead();
        }
    }

    @Override
    public void onSummaryLeadsSupportCode() {
        // The database statistics are read on a worker thread and shown in an alert on the UI
        // thread.
        showProgressBar(getString(R.string.loading));

        new Thread() {
            @Override
            public void run() {
                final DataAccess dataAccess = DataAccess.getInstance();
                final String stats = dataAccess.getDatabaseStats();
                runOnUiThread(() -> {

                    hideProgressBar();
                    AlertHelper.showAlert(ScanLeadActivity.this, R.string.title_scan_summary, stats);
                });
            }
        }.start();
    }

    @Override
    public void onResendLeadsSupportCode() {
        showProgressBar(getString(R.string.loading));

        new Thread() {
            @Override
            public void run() {
                // reset synchronized status for all the leads of the current show
                BasicShow show = getCurrentShow();

                if (show != null) {
                    // Marks every lead of the current show for upload again, but only when the
                    // show lists at least one lead.
                    if (show.getDisplayLeadList().size() > 0) {

                        LeadManager.getInstance().updateLeadListToUnload(ScanLeadActivity.this, show);
                        runOnUiThread(() -> {

                            hideProgressBar();
                            Toast.makeText(ScanLeadActivity.this, R.string.resend_leads,
                                    Toast.LENGTH_SHORT).show();
                        });
                    }
                }
                // With nothing to resend the progress bar goes as well.
                runOnUiThread(() -> hideProgressBar());
            }
        }.start();
    }

    @Override
    public void onTestModeSupportCode(boolean enabled) {
        // With test mode on, onScanLeadEvent repeats each scan 500 times, and NORMAL scans always
        // create new leads.
        mSettingsManager.setTestMode(enabled);
        Toast.makeText(this, enabled ? R.string.test_mode_on : R.string.test_mode_off,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBadgeDataSupportCode() {
        if (getCurrentLead() == null) {
            return;
        }

        // Shows the raw scan data of the current lead.
        AlertHelper.showAlert(this, R.string.badge_data_message, getCurrentRawScanData());
    }

    @Override
    public void onSendDatabaseSupportCode() {
        showProgressBar(getString(R.string.loading));

        new Thread() {
            @Override
            public void run() {

                // The worker thread only posts back, so the email intent starts on the UI thread
                // with SEND_DATABASE_REQUEST as its request code.
                runOnUiThread(() -> {

                    DatabaseHelper.sendDatabaseByEmail(ScanLeadActivity.this, SEND_DATABASE_REQUEST);
                    hideProgressBar();
                });
            }
        }.start();
    }

    /**
     * Leaves lock task mode first, then keeps the screen orientation fixed while User.logout runs.
     */
    private void logout() {
        // stop lock task mode if it's on
        unlockApplication();

        lockCurrentScreenOrientation();

        User.getInstance().logout(this);

        unlockScreenOrientation();
    }

    public boolean hasLeadsPendingForUploading() {
        return DataAccess.getInstance().numberLeadsNoUpload() > 0;
    }

    @Override
    public void onLogoutSupportCode() {
        // With leads pending, the upload is forced and the logout waits for ACTION_SYNC_DONE;
        // otherwise it logs out at once.
        if (hasLeadsPendingForUploading()) {
            showProgressBar(getString(R.string.uploading));
            mIsWaitingForSync = true;
            mUploadLeadTask.forceService();
        } else {
            logout();
        }
    }

    private void retryToLogout() {
        // After the forced sync, leads still pending block the logout with an alert instead of
        // another wait.
        if (hasLeadsPendingForUploading()) {
            AlertHelper.showAlert(this, getString(R.string.abort_scan_to_logout));
        } else {
            logout();
        }
    }

    private void syncIsDone() {
        // Only acts when a logout is waiting, so routine sync completions are ignored.
        if (mIsWaitingForSync) {
            mIsWaitingForSync = false;
            retryToLogout();
            hideProgressBar();
        }
    }

    @Override
    public void onQuantityDecoderCode(BadgeKeyInfo badgeKeyInfo) {
        // Field codes reach the page only while a lead is current. Each one also records the
        // scanner's battery level on that lead.
        if (getCurrentLead() != null) {
            getLeadListener().scanQuantity(badgeKeyInfo.content);
            getCurrentLead().setScannerBatteryLevel(badgeKeyInfo.scannerBatteryLevel);
        }
    }

    @Override
    public void onItemDecoderCode(BadgeKeyInfo badgeKeyInfo) {
        if (getCurrentLead() != null) {
            getLeadListener().scanItem(badgeKeyInfo.content);
            getCurrentLead().setScannerBatteryLevel(badgeKeyInfo.scannerBatteryLevel);
        }
    }

    @Override
    public void onSalesPersonDecoderCode(BadgeKeyInfo badgeKeyInfo) {
        if (getCurrentLead() != null) {
            getLeadListener().scanSalesPerson(badgeKeyInfo.content);
            getCurrentLead().setScannerBatteryLevel(badgeKeyInfo.scannerBatteryLevel);
        }
    }

    @Override
    public void onNumberDecoderCode(BadgeKeyInfo badgeKeyInfo) {
        if (getCurrentLead() != null) {
            getLeadListener().appendNumber(badgeKeyInfo.content);
            getCurrentLead().setScannerBatteryLevel(badgeKeyInfo.scannerBatteryLevel);
        }
    }

    @Override
    public void onScanLeadEvent(BadgeKeyInfo badgeKeyInfo) {

        // Scans that arrive while a service or an earlier scan is running are dropped. The work
        // runs on a new thread; for example, in test mode scanLead runs 500 times and only the
        // last run, when iterators is 1, gives feedback.
        if(!mIsExecutingService) {
            setIsExecutingService(true);
            new Thread(() -> {
                // test mode repeats the scan; only the last run plays sound and forces upload
                int iterators = 1;
                if (mSettingsManager.isTestMode()) {
                    iterators = 500;
                }
                while (iterators > 0) {
                    scanLead(LeadScanType.NORMAL, badgeKeyInfo, iterators == 1);
                    iterators--;
                }

                setIsExecutingService(false);
            }).start();
        }
    }

    private void lockApplication() {
        // Rental installs enter lock task mode.
        if (mSettingsManager.isRentalApp(this)) {
            // lock application.
            startLockTask();
        }
    }

    private void unlockApplication() {
        ActivityManager myAM = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Leaves lock task mode only when the device is in it.
        if (myAM.isInLockTaskMode()) {
            stopLockTask();
        }
    }

    public void updateCurrentLead() {
        // Reached through ACTION_UPDATE_INFO; reloads the show and rebuilds the pager for the lead
        // held in SettingsManager.
        updateLeadAfterDownload(SettingsManager.getInstance(this).getCurrentLead());
    }

    @Override
    public void onDialogClosed(int dialogId, int buttonId) {
        super.onDialogClosed(dialogId, buttonId);
        // Button 1 on the empty-input alert (dialog ID 17) reopens the manual entry dialog. Every
        // dialog close clears the busy flag.
        if (buttonId == 1 && dialogId == 17) {
            addLead();
        }

        setIsExecutingService(false);
    }

    @Override
    public void showBadScanLayout(boolean isVisible) {
        if(getLeadListener() != null) {
            getLeadListener().showBadScanLayout(isVisible);
        }
    }

    @Override
    public View getCurrentFocusView() {
        return mLastFocusedView;
    }

    @Override
    public void setCurrentFocusView(View currentFocusView) {
        mLastFocusedView = currentFocusView;
    }

    @Override
    public ArrayList<Item> getShowItems() {
        // Returns a new empty list when there is no show.
        return getCurrentShow() == null ? new ArrayList() : getCurrentShow().getItemList();
    }

    @Override
    public void sortShowItemsList() {
        // Sorts whatever the show's sort flag says and expects a current show to be set.
        List<Item> itemsList = getItemsListFromDatabase();
        Collections.sort(itemsList);
        getCurrentShow().setItemsList(itemsList);
    }

    @Override
    public boolean existShowSelected() {
        return getCurrentShow() != null;
    }

    @Override
    public void onLeadLoaded() {
        updateShowInactiveMessage();
    }

    @Override
    public BasicShow getCurrentShow() {
        return mSettingsManager.getCurrentShow();
    }

    public void setCurrentShow(BasicShow show) {
        mSettingsManager.setCurrentShow(show);
    }

    private void showShowAlertIfNeeded() {
        BasicShow currentShow = getCurrentShow();
        // The alert is shown once per arming of showShowMessage, which is cleared before the alert
        // appears.
        if (currentShow != null && currentShow.getAlertMsg() != null && !currentShow.getAlertMsg().isEmpty()
                && DialogConstantsManager.getInstance().showShowMessage) {
            DialogConstantsManager.getInstance().showShowMessage = false;
            AlertHelper.showAlert(this, currentShow.getAlertMsg());
        }
    }

    @Override
    public void enableLeadFields(Lead lead) {
    }

    /**
     * Turns rows of lead string data into ScanLeadFragment pages. Pages are keyed by lead GUID,
     * and registeredFragments maps each position to the fragment created for it so syncLeadItems
     * can reach them.
     */
    class LeadPagerAdapter extends FragmentStateAdapter {

        List<String[]> mLeads;
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public LeadPagerAdapter(FragmentActivity fm, List<String[]> leadList) {
            super(fm);

            // The adapter keeps its own copy of the rows, so the list passed in can change without
            // affecting the pages.
            mLeads = new ArrayList<>();
            mLeads.addAll(leadList);
            notifyDataSetChanged();
        }

        public void syncLeadItems() {

            for(int i = 0; i < registeredFragments.size(); i++) {
                int key = registeredFragments.keyAt(i);
                // get the object by the key.
                ScanLeadFragment fragment = (ScanLeadFragment) registeredFragments.get(key);
                // Fragments registered at positions past the end of the current list are skipped,
                // and so are pages not shown yet or any more.
                if(key < mLeads.size() && fragment.getView() != null) {
                    fragment.displayShowItems();
                }
            }

        }

        public void setLeadList(List<String[]> leadList) {
            // Ignored while mUpdateViewPager is false, which keeps the pager empty after
            // resetViewPager. A null list empties it and leaves only the placeholder page.
            if(mUpdateViewPager) {
                mLeads.clear();
                if (leadList != null) {
                    mLeads.addAll(leadList);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment createFragment(int position) {
            Lead lead = getLead(position);


            // Reuses the registered fragment when it holds the same lead and is not attached yet;
            // the lead is set on it again after 1000 ms. Otherwise a new fragment is created.
            if (mCurrentFragment != null && lead != null && lead.equals(mCurrentFragment.getCurrentLead()) && !mCurrentFragment.isAdded()) {
                new Handler().postDelayed(() -> {  mCurrentFragment.setLead(lead); }, 1000);
                registeredFragments.put(position, mCurrentFragment);
            } else {
                registeredFragments.put(position, ScanLeadFragment.newInstance(lead));
            }
            return registeredFragments.get(position);

        }

        public Lead getLead(int i) {

            // The empty list gives a null lead, which the single placeholder page receives.
            if(mLeads.isEmpty()) {
                return null;
            }

            return Lead.getCompleteLeadFromStringInfo(mLeads.get(i));
        }

        @Override
        public int getItemCount() {
            // Example: 0 leads still give 1 page; 5 leads give 5.
            return Math.max(1, mLeads.size());
        }

        // Pages are kept by their lead's GUID, so when the list changes each page keeps its lead.
        @Override
        public long getItemId(int position) {
            // The placeholder page of an empty list gets ID 0.
            return mLeads.isEmpty() ? 0 : Lead.getGuid(mLeads.get(position)).hashCode();
        }

        @Override
        public boolean containsItem(long itemId) {
            // Checks every current position, so a page whose lead left the list no longer matches
            // any ID and its fragment can be dropped.
            for (int i = 0; i < getItemCount(); i++) {
                if (getItemId(i) == itemId) {
                    return true;
                }
            }
            return false;
        }
    }
}
