/*
 * Runs the kiosk's idle welcome screen and turns each badge scan into a saved lead. onCreate
 * starts the lead sync service, shows the show's welcome image and text, and registers a local
 * receiver for front-camera scans; onDestroy undoes both. Scans from that receiver or from
 * onActivityResult go through processScannerResult and doBadgeKeyDecode. They reach scanLead on a
 * worker thread, which builds or reuses a lead and then calls loadLead on the UI thread to open
 * the questions or thanks screen. Leaving the kiosk by back, up or close needs the user's
 * password.
 */
package com.zenvonor.showlink.ui.tablet.kioskmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.exception.ShowLinkException;
import com.zenvonor.showlink.managers.LeadManager;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.managers.SyncLeadManager;
import com.zenvonor.showlink.scannerUtils.BadgeKeyCodeUtils;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.utils.ActivityLoader;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.DecoderHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.Util;

public class KioskWelcomeActivity extends BaseActivity {
    @BindView(R.id.fullLogoImageView)
    ImageView fullLogoImageView;

    @BindView(R.id.logoImageView)
    ImageView normalLogoImageView;

    @BindView(R.id.normalImageLayout)
    View normalView;

    @BindView(R.id.kiosk_welcome_text)
    TextView welcomeText;

    protected SettingsManager mSettingsManager;

    private BroadcastReceiver mScannerReceiver;

    /**
     * Started in onCreate and shut down in onDestroy; scanLead forces an upload through it for
     * live-data shows.
     */
    private SyncLeadManager mUploadLeadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_welcome_view);
        mSettingsManager = SettingsManager.getInstance(getApplicationContext());

        mUploadLeadTask = new SyncLeadManager(this);
        mUploadLeadTask.runService();
        BasicShow show = mSettingsManager.getCurrentShow();
        // Without a welcome image, or with one that fails to decode, the views show no image.
        Bitmap decodedByte = null;
        try {
            byte[] decodedString = Base64.decode(show.getKioskWelcomeImg(), Base64.DEFAULT);
            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {

        }
        // A full-screen logo hides the normal block, so the welcome text is only set in the normal
        // layout.
        if (show.isKioskLogoFullScreen()) {
            fullLogoImageView.setImageBitmap(decodedByte);
            normalView.setVisibility(View.GONE);
        } else {
            normalLogoImageView.setImageBitmap(decodedByte);
            fullLogoImageView.setVisibility(View.GONE);
            welcomeText.setText(show.getKioskWelcomeText());
        }

        registerLocalNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The kiosk display flags are set again on each resume: full screen, with the screen kept
        // on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the same password prompt as the close
        // button and up navigation.
        onCloseRequired();
    }

    @Override
    public boolean displayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public void onUpNavigationPressed() {
        onCloseRequired();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mScannerReceiver);
        mUploadLeadTask.shutDownService();
        super.onDestroy();
    }

    private void registerLocalNotifications() {
        IntentFilter scannerFilter = new IntentFilter();
        scannerFilter.addAction("scannerResultsFrontCamera");
        mScannerReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();
                // Only front-camera results are handled, and an intent that carries the
                // scanner_cancel extra is ignored.
                if ("scannerResultsFrontCamera".equals(intentAction) && !intent.hasExtra("scanner_cancel")) {
                    processScannerResult(intent);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mScannerReceiver, scannerFilter);
    }

    /**
     * This is the shared entry point for broadcast and activity-result scans. When no badge info
     * can be taken from the intent, nothing happens.
     */
    protected void processScannerResult(Intent data) {
        BadgeKeyInfo bcInfo = BadgeKeyCodeUtils.getStringContentFromScannedData(data);
        if (bcInfo != null) {
            doBadgeKeyDecode(bcInfo);
        }
    }

    @OnClick(R.id.closeButton)
    protected void onCloseRequired() {
        View viewTextInput = getLayoutInflater().inflate(R.layout.dialog_view_with_edit_text, null, false);
        EditText editText = viewTextInput.findViewById(R.id.edit_text);
        String login = User.getInstance().getLogin().toUpperCase();

        String message = String.format(getString(R.string.kiosk_enter_password), login);
        AlertDialog.Builder builder = AlertHelper.createBuilder(this);
        if (builder != null) {
            builder.setCancelable(true);
            builder.setTitle(message);
            // Both buttons get null listeners here. The positive button's real listener is set
            // after show() and replaces the dialog's default handling, so a wrong password does
            // not dismiss the dialog.
            builder.setPositiveButton(android.R.string.yes, null);
            builder.setNegativeButton(android.R.string.no, null);
            builder.setView(viewTextInput);
            AlertDialog dialog = builder.create();
            dialog.show();

            // getButton returns the button only once show() has built the dialog's views, which is
            // why this comes after show().
            Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnPositive.setOnClickListener(v -> runOnUiThread(() -> {
                String password = editText.getText().toString();
                // The entered text is hashed with Util.md5 and passed with the current user's
                // login to Global.compareEncryptPassword.
                if (Global.compareEncryptPassword(KioskWelcomeActivity.this, User.getInstance().getLogin(), Util.md5(password))) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    // Notify the lead list screen
                    Intent intentRefresh = new Intent("leadList");
                    LocalBroadcastManager.getInstance(KioskWelcomeActivity.this).sendBroadcast(intentRefresh);
                    finish();
                } else {
                    editText.setText("");
                    AlertHelper.showAlert(KioskWelcomeActivity.this, getString(R.string.kiosk_error_password));
                }
            }));

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the camera scan request code is processed; every other
        // result is dropped.
        if (RESULT_OK == resultCode && requestCode == Global.CAMERA_SCAN_RESULT) {
            processScannerResult(data);
        }
    }

    @OnClick(R.id.startButton)
    public void onStartBtnClick() {
        ActivityLoader.startKioskScannerActivity(this);
    }


    @Override
    public void doBadgeKeyDecode(BadgeKeyInfo bcInfo) {
        // Reads the first character, so the content must not be empty. For example, "[ABC" starts
        // with '[' and goes to badScan, while "ABC" goes on to scanLead.
        int firstSymbol = bcInfo.content.charAt(0);
        // Codes starting with these reserved characters are rejected
        if (firstSymbol == '>'
                || firstSymbol == '['
                || firstSymbol == ']'
                || firstSymbol == '{'
                || firstSymbol == '}') {
            badScan();
        } else {
            // Decoding and saving run off the UI thread. Once scanLead returns, the progress bar
            // is hidden on the UI thread, even after a badScan.
            showProgressBar("Loading");
            new Thread(() -> {
                scanLead(bcInfo);
                runOnUiThread(this::hideProgressBar);
            }).start();

        }
    }

    private void badScan() {
        runOnUiThread(() -> {
            hideProgressBar();
            AlertHelper.showAlert(this, getString(R.string.kiosk_bad_scan));
        });
    }

    /**
     * Runs on the worker thread. With a badge key it decodes the scan through DecoderHelper.
     * Without one it builds a raw lead whose registration id is the next badge sequence and whose
     * hash is the MD5 of the content.
     */
    private void scanLead(BadgeKeyInfo bcInfo) {
        Lead scanLead = null;
        String badgeKey = mSettingsManager.getCurrentBadgeKey();

        try {
            BasicShow show = mSettingsManager.getCurrentShow();

            if (badgeKey != null && !badgeKey.isEmpty()) {
                scanLead = DecoderHelper.decodeBadgeLead(bcInfo, badgeKey, show);
            } else {
                scanLead = new Lead();
                scanLead.setRegistrationId(Global.getBadgeSequence(this));
                scanLead.setRawScanData(bcInfo.content);
                scanLead.setRawScanDataHash(Util.md5(bcInfo.content));
                scanLead.updateLastScanTimeStamp();
                scanLead.updateEditTimeStamp();
                scanLead.setScannerBatteryLevel(bcInfo.scannerBatteryLevel);
            }
            scanLead.setSymbology(bcInfo.symbology);

            if (show != null) {
                // Duplicates are found by the show's account id and the raw scan data hash, so two
                // scans of the same text match.
                Lead dupLead = LeadManager.getInstance().getLeadFromDB(show.getAcctShowID(), scanLead.getRawScanDataHash());
                boolean dupDetection = show.allowDuplicateDetection();
                // A new lead is saved when duplicate detection is off or no match exists. For
                // example, with detection off and a match found, the scan still becomes a second
                // lead. Otherwise the existing lead gets new timestamps, is updated, and is moved
                // to the front of the show's list.
                if (!dupDetection || dupLead == null) {
                    // A decoded lead can come back without a registration id, so one is taken from
                    // the badge sequence here.
                    if (scanLead.getRegistrationId().isEmpty()) {
                        scanLead.setRegistrationId(Global.getBadgeSequence(this));
                    }
                    scanLead.setAcctShow(show);
                    if (mSettingsManager.getDefaultSalesperson() != null && mSettingsManager.getDefaultSalesperson().length() > 0) {
                        Button salesPersonButton = findViewById(R.id.button_salesperson);
                        if (salesPersonButton != null)
                            runOnUiThread(() -> {
                                salesPersonButton.setText(mSettingsManager.getDefaultSalesperson());
                            });
                        scanLead.setSalesperson(mSettingsManager.getDefaultSalesperson());

                    }
                    LeadManager.getInstance().saveLead(this, scanLead);
                    show.addLead(scanLead);
                } else {
                    scanLead = dupLead;  //load existing lead
                    scanLead.updateLastScanTimeStamp();
                    scanLead.updateEditTimeStamp();
                    LeadManager.getInstance().updateLead(this, scanLead, true, false);
                    show.moveLeadToFirst(scanLead);  //bring to front of list in lead list view
                }


                final Lead finalLead = scanLead;

                runOnUiThread(() -> {
                    // Only when no duplicate was found does the lead get the default salesperson
                    // here, whatever that value is; a reused duplicate keeps its own.
                    if (dupLead == null) {
                        finalLead.setSalesperson(mSettingsManager.getDefaultSalesperson());
                    }
                    loadLead(finalLead);
                });
            } else {
                // Without a current show nothing is saved and the scan is reported as bad.
                badScan();
            }

        } catch (ShowLinkException sle) {
            badScan();
        }
        // Upload in the background
        BasicShow currentShow = mSettingsManager.getCurrentShow();
        // This upload check runs on every path, including after a bad scan or a ShowLinkException.
        if (currentShow != null && currentShow.isLiveDataShow()) {
            mUploadLeadTask.forceService();
        }
    }

    /**
     * Makes the lead current, but only when a show is set. It then opens the questions screen if
     * the show has kiosk questions and the thanks screen otherwise, and broadcasts a lead-info
     * refresh.
     */
    protected void loadLead(Lead lead) {
        setCurrentLead(lead);

        Intent intent;
        if (hasQuestions()) {
            intent = new Intent(this, KioskQuestionsActivity.class);
        } else {
            intent = new Intent(this, KioskThanksActivity.class);
        }
        startActivity(intent);

        Intent intentRefresh = new Intent("ACTION_REFRESH_LEAD_INFO");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentRefresh);
    }

    private boolean hasQuestions() {
        BasicShow show = mSettingsManager.getCurrentShow();
        return show != null && show.hasKioskQuestions();
    }

    protected void setCurrentLead(Lead lead) {
        if (mSettingsManager.getCurrentShow() != null) {
            mSettingsManager.setCurrentLead(lead);
        }
    }

}
