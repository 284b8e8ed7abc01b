/*
 * Process-wide holder for app settings and session state. Preferences for keeping the screen on,
 * dimming, rotate-to-scan, default follow-up, sound level and the per-show salesperson are read
 * once, when the first instance is built. Each setter writes its value back when given a context.
 * The current show, lead and last search text live only in memory. The class also drives window
 * flags and the system screen-off timeout: entering app sleep mode records the device timeout and
 * applies the app's timeout, and leaving it restores the recorded value.
 */
package com.zenvonor.showlink.managers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;
import com.zenvonor.showlink.ui.tablet.kioskmode.KioskQuestionsActivity;
import com.zenvonor.showlink.ui.tablet.kioskmode.KioskThanksActivity;
import com.zenvonor.showlink.ui.tablet.kioskmode.KioskWelcomeActivity;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.Global;

import java.util.ArrayList;

public class SettingsManager {

    private static final String PREVENT_DEVICE_SLEEP = "preventDeviceSleep";
    private static final String DEFAULT_SALESPERSON = "defaultSalesperson";
    private static final String ROTATE_TO_SCAN = "rotateToScan";
    private static final String DEFAULT_FOLLOW_UP = "defaultFollowUp";
    private static final int MILLISECONDS_PER_MINUTE = 60000;
    /**
     * An instance field built from the class name, so this key is class-qualified, unlike the
     * plain keys around it.
     */
    private final String KEY_LOCK_APP = getClass().getCanonicalName() + ".lockApp";
    private static final String SOUND_VALUE = "soundValue";
    private static final String DEVICE_SLEEP_TIMEOUT = "deviceSleepTimeout";
    private static final String APP_SLEEP_TIMEOUT = "applicationSleepTimeout";
    private static final String LOWER_BRIGHTNESS = "lowerBrightness";
    /**
     * Holds the raw scan data of the lead current at the last show switch; getCurrentRawScanData
     * returns it when the current lead has none.
     */
    private String lastRawData = "";

    private static SettingsManager sInstance;

    private boolean mPreventDeviceSleep = true;
    private boolean mLowerBrightness = true;
    private boolean mRotateScan = false;
    private boolean mDefaultFollowUp = false;

    private String mBatteryLevel = "";
    private boolean mTestMode = false;
    private String mDefaultSalesperson;

    private Lead mCurrentLead;

    private BasicShow mCurrentShow;
    /**
     * -1 means the level is unknown; getInstance then derives it from the current media stream
     * volume.
     */
    private int mSoundValue = -1;
    /**
     * Guards against recording twice: a second activation without it would save the app timeout,
     * already applied, as the device's own timeout.
     */
    private boolean mIsSleepingWhenInactive = false;

    private String mLastLeadSearchCriteria = "";

    /**
     * Kept from the first getInstance call; contexts passed in later calls do not replace it, and
     * queryCurrentLeadList uses it.
     */
    private Context mContext;

    private SettingsManager(Context context) {
        this.mContext = context;
        mCurrentShow = null;
    }

    public static SettingsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsManager(context);

            sInstance.mPreventDeviceSleep = Global.getPreferenceBool(context, PREVENT_DEVICE_SLEEP, true);
            sInstance.mLowerBrightness = Global.getPreferenceBool(context, LOWER_BRIGHTNESS, true);
            sInstance.mSoundValue = Global.getPreferenceInt(context, SOUND_VALUE);
            // Rotate-to-scan defaults to on for phones and off for tablets.
            sInstance.mRotateScan = Global.getPreferenceBool(context, ROTATE_TO_SCAN, !ActivityHelper.isTablet(context));
            sInstance.mDefaultFollowUp = Global.getPreferenceBool(context, DEFAULT_FOLLOW_UP, false);
            sInstance.loadDefaultSalesperson(context);

            if (sInstance.mSoundValue == -1)
                retrieveSoundValue(context);
        }
        return sInstance;
    }

    public static void clearInstance() {
        sInstance = null;
    }

    public BasicShow getCurrentShow() {
        return this.mCurrentShow;
    }

    public void setCurrentShow(BasicShow show) {
        // The outgoing lead's raw scan data is remembered before the show changes, so
        // getCurrentRawScanData still has a value afterwards.
        if (this.mCurrentLead != null && !this.mCurrentLead.isEmpty()) {
            String rawScanData = this.mCurrentLead.getRawScanData();
            if (rawScanData != null && rawScanData.length() != 0)
                lastRawData = rawScanData;
        }

        this.mCurrentShow = show;
        // Search text belongs to the previous show's list, so it is cleared.
        this.resetSearchCriteria();
        if (ScannerSettingsApplication.getInstance().isDeviceConnected()) {
            ScannerSettingsApplication.getInstance().setUpBarcodeAllowed();
        }
    }

    public String getDefaultSalesperson() {
        return mDefaultSalesperson;
    }

    public void loadDefaultSalesperson(Context context) {
        // The key is suffixed with the user show id, so each show keeps its own default; show 42
        // uses "defaultSalesperson42".
        mDefaultSalesperson = Global.getPreference(context, DEFAULT_SALESPERSON + Global.getUserShowID(context));
    }

    public void setDefaultSalesperson(String defaultSalesperson, Context context) {
        this.mDefaultSalesperson = defaultSalesperson;
        if (context != null) {
            int showId = Global.getUserShowID(context);
            // A show id of -1 leaves the value in memory only.
            if (showId != -1)
                Global.savePreference(context, DEFAULT_SALESPERSON + showId, defaultSalesperson);
        }
    }

    public boolean isPreventDeviceSleep() {
        return mPreventDeviceSleep;
    }

    public void setPreventDeviceSleep(boolean preventDeviceSleep, Context context) {
        this.mPreventDeviceSleep = preventDeviceSleep;
        // The instanceof test also excludes null; the value is saved and applied only for an
        // Activity, because window flags need one.
        if (context != null && context instanceof Activity) {
            Global.savePreference(context, PREVENT_DEVICE_SLEEP, preventDeviceSleep);
            activateKeepScreenOnFlag((Activity) context);
        }
    }

    public void activateKeepScreenOnFlag(Activity activity) {
        // Kiosk screens keep the screen on regardless of the preference; other screens do so only
        // when the preference is set and the scanner device is connected.
        if (activity instanceof KioskQuestionsActivity | activity instanceof KioskWelcomeActivity | activity instanceof KioskThanksActivity) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            removeApplicationSleepMode(activity);
        } else if (mPreventDeviceSleep && ScannerSettingsApplication.getInstance().isDeviceConnected()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            removeApplicationSleepMode(activity);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Otherwise the flag is cleared and screen timing passes to the app's sleep timeout.
            activateApplicationSleepMode(activity);
        }
    }

    public static void retrieveSoundValue(Context context) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Stored as a percentage of the maximum, with integer division: volume 7 of 15 gives
        // 700/15 = 46.
        sInstance.mSoundValue = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    public void setDeviceAudioVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The reverse conversion also truncates: 46% of 15 gives 690/100 = 6, so a round trip can
        // lose a step.
        int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * mSoundValue / 100;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public boolean isLowerBrightness() {
        return mLowerBrightness;
    }

    public void setLowerBrightness(boolean lowerBrightness, Context context) {
        this.mLowerBrightness = lowerBrightness;
        if (context != null) {
            Global.savePreference(context, LOWER_BRIGHTNESS, lowerBrightness);
        }
    }

    public void activateLowerBrightness(Activity activity) {
        if (mLowerBrightness) {
            WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
            // 0.2 is a fixed dim level; -1 hands brightness back to the system setting.
            layout.screenBrightness = 0.2f;
            activity.getWindow().setAttributes(layout);
        } else {
            WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
            layout.screenBrightness = -1f;
            activity.getWindow().setAttributes(layout);
        }
    }

    public void removeLowerBrightness(Activity activity) {
        WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
        layout.screenBrightness = -1f;
        activity.getWindow().setAttributes(layout);
    }

    public void setSleepTimeout(int id, Context context) {
        if (context != null) {
            Global.savePreference(context, APP_SLEEP_TIMEOUT, id);
        }
    }

    public int getSleepTimeout(Context context) {
        return Global.getPreferenceInt(context, APP_SLEEP_TIMEOUT);
    }

    /**
     * The id is saved first, then decoded: 0 restores the recorded device timeout, 99 gives
     * Integer.MAX_VALUE ms, and any other value counts minutes, so 5 gives 300000 ms.
     */
    public void updateApplicationSleepMode(int id, ContextWrapper contextWrapper) {
        int timeout = 0;
        this.setSleepTimeout(id, contextWrapper);

        if (id == 0)
            timeout = Global.getPreferenceInt(contextWrapper, DEVICE_SLEEP_TIMEOUT);
        else if (id == 99)
            timeout = Integer.MAX_VALUE;
        else
            timeout = id * MILLISECONDS_PER_MINUTE;

        setScreenOffTimeSetting(contextWrapper, timeout);
    }

    private void setScreenOffTimeSetting(Context contextWrapper, int timeout) {
        // Without write permission the change is skipped with no error.
        if (canWriteSystemSettings(contextWrapper))
            android.provider.Settings.System.putInt(contextWrapper.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    public boolean canWriteSystemSettings(Context context) {
        // Before Android 6.0 no runtime grant is needed; from 6.0 on, Settings.System.canWrite
        // decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.System.canWrite(context);
    }
 
    public void activateApplicationSleepMode(ContextWrapper contextWrapper) {
        if (mIsSleepingWhenInactive) {
            return;
        }

        // While the scanner is connected and screen-on is preferred, sleep mode is not entered,
        // and the device timeout is not recorded.
        if(ScannerSettingsApplication.getInstance().isDeviceConnected()) {
            if (mPreventDeviceSleep) {
                return;
            }
        }

        // The current system value, or 0 if unset, is recorded as the device's own timeout before
        // it is overridden, so removeApplicationSleepMode can restore it.
        int deviceSleepTimeout = Settings.System.getInt(contextWrapper.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
        Global.savePreference(contextWrapper, DEVICE_SLEEP_TIMEOUT, deviceSleepTimeout);
        mIsSleepingWhenInactive = true;

        final int applicationSleepTimeout = Global.getPreferenceInt(contextWrapper, APP_SLEEP_TIMEOUT, 0);
        updateApplicationSleepMode(applicationSleepTimeout, contextWrapper);
    }

    public void removeApplicationSleepMode(Context context) {
        // -2 marks that no device timeout was ever recorded, and then nothing is restored; the
        // flag is cleared either way so the next activation records afresh.
        final int deviceSleepTimeout = Global.getPreferenceInt(context, DEVICE_SLEEP_TIMEOUT, -2);
        mIsSleepingWhenInactive = false;
        if (deviceSleepTimeout != -2)
            setScreenOffTimeSetting(context, deviceSleepTimeout);
    }

    public boolean isRotateScan() {
        return mRotateScan;
    }

    public void setRotateScan(boolean rotateScan, Context context) {
        this.mRotateScan = rotateScan;
        if (context != null) {
            Global.savePreference(context, ROTATE_TO_SCAN, rotateScan);
        }
    }

    public boolean isDefaultFollowUp() {
        return mDefaultFollowUp;
    }

    public void setDefaultFollowUp(boolean defaultFollowUp, Context context) {
        this.mDefaultFollowUp = defaultFollowUp;
        if (context != null) {
            Global.savePreference(context, DEFAULT_FOLLOW_UP, defaultFollowUp);
        }
    }

    public void setLockApp(boolean value, Context context) {
        if (context != null) {
            Global.savePreference(context, KEY_LOCK_APP, value);
        }
    }

    public boolean isRentalApp(Context context) {
        return Global.getPreferenceBool(context, KEY_LOCK_APP, false);
    }

    public String getCurrentBadgeKey() {
        if (mCurrentShow == null) {
            return "";
        }
        return mCurrentShow.getBadgekey();
    }

    public boolean isBizcardMode() {
        String badgeKey = getCurrentBadgeKey();
        // True when the badge key starts with "2H"; a non-blank key whose first character is '2'
        // must have a second character, since charAt(1) is read.
        return (badgeKey.trim().length() != 0 && badgeKey.charAt(0) == '2' && badgeKey.charAt(1) == 'H');
    }

    public String getBatteryLevel() {
        return mBatteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.mBatteryLevel = batteryLevel;
    }

    public void queryCurrentLeadList() {
        if (this.mCurrentShow != null) {
            // The list is reloaded with the filter currently saved by LeadManager.
            this.mCurrentShow.setLeadList(LeadManager.getInstance().getLeadsByShow(mContext, this.mCurrentShow.getAcctShowID()));

            // update counter
            Intent intent = new Intent("ACTION_UPDATE_LEADS_COUNTER");
            // Unlike the broadcast from updateLeadToDeleted, this one carries FILTER_ACTION=true.
            intent.putExtra("FILTER_ACTION", true);
            LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent);
        }
    }

    public void resetSearchCriteria() {
        this.mLastLeadSearchCriteria = "";
    }

    public String getLastLeadSearchCriteria() {
        return mLastLeadSearchCriteria;
    }

    /**
     * true reuses the text remembered by the String overload; false lists without criteria.
     */
    public ArrayList<String[]> getShowCurrentLeadList(boolean bUseCriteria) {
        if (this.mCurrentShow != null)
            return this.mCurrentShow.getDisplayLeadList(bUseCriteria ? this.mLastLeadSearchCriteria : "");

        else
            return new ArrayList<>();
    }

    public ArrayList<Item> getShowCurrentItemList() {
        if (this.mCurrentShow != null)
            return this.mCurrentShow.getItemList("");
        else
            return new ArrayList<>();
    }

    public ArrayList<Item> getShowCurrentItemsList(String searchCriteria) {
        if (this.mCurrentShow != null)
            return this.mCurrentShow.getItemList(searchCriteria);
        else
            return new ArrayList<>();
    }

    public ArrayList<String[]> getShowCurrentLeadList(String searchCriteria) {
        // Remembered so a later getShowCurrentLeadList(true) repeats the same search, until
        // setCurrentShow resets it.
        this.mLastLeadSearchCriteria = searchCriteria;

        if (this.mCurrentShow != null)
            return this.mCurrentShow.getDisplayLeadList(searchCriteria);
        else
            return new ArrayList<>();
    }

    public Lead getCurrentLead() {
        return mCurrentLead;
    }

    public void setCurrentLead(Lead currentLead) {
        this.mCurrentLead = currentLead;
    }

    public boolean removeLead(Lead lead) {
        // The current lead is dropped if it is the one being removed; a current show must be set,
        // since it is dereferenced below.
        if (this.mCurrentLead != null && this.mCurrentLead.equals(lead)) {
            this.mCurrentLead = null;
        }

        return getCurrentShow().removeLead(lead);
    }

    public String getCurrentRawScanData() {
        if (this.mCurrentLead != null) {
            String rawScanData = this.mCurrentLead.getRawScanData();
            // The current lead's data is preferred; the value saved at the last show switch is the
            // fallback.
            if (rawScanData != null && rawScanData.length() != 0)
                return rawScanData;
        }
        return lastRawData;
    }

    public Lead getCurrentBizCardLead() {
        if (this.mCurrentShow != null) {
            return this.mCurrentShow.getCurrentBizCardLead();
        } else
            return null;
    }

    public boolean isTestMode() {
        return mTestMode;
    }

    public void setTestMode(boolean isTestMode) {
        this.mTestMode = isTestMode;
    }

    public int getSoundValue() {
        return mSoundValue;
    }

    public void setSoundValue(int soundValue, Context context) {
        this.mSoundValue = soundValue;
        if (context != null) {
            // With a context, the level is saved and also applied to the media stream at once;
            // without one, it changes in memory only.
            Global.savePreference(context, SOUND_VALUE, soundValue);
            setDeviceAudioVolume(context);
        }
    }
}
