/*
 * Tablet scan-lead screen that shows a lead list beside the lead view only when the device is in
 * landscape and portrait mode is not forced. onPostCreate sizes the lead view, waits for the
 * list's first layout to learn its width, and registers a local receiver for "leadList" and
 * "ACTION_SET_ORIENTATION_MODE" that stays until onDestroy. setOrientationMode, checkOrientation
 * and updateLeadListVisibility recompute the list's visibility and the leads button from settings
 * and the current configuration. getScreenWidth subtracts the list width while the list is
 * visible, so lead fields get the remaining space.
 */
package com.zenvonor.showlink.ui.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.fragments.LeadListFragment;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.utils.ActivityLoader;

public class ScanLeadTabletActivity extends ScanLeadActivity {
    /**
     * Registered in onPostCreate and unregistered in onDestroy; it routes the lead-list refresh
     * and orientation-mode actions.
     */
    protected BroadcastReceiver mLeadListReceiver;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //Resize lead view to the smaller side of the tablet
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        // Using the smaller display side gives the lead view the same width in both orientations;
        // a 1920x1200 screen gives 1200.
        int leadViewWidth = Math.min(point.x, point.y);
        leadView.getLayoutParams().width = leadViewWidth;

        //To init leadTableWidth
        leadListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // getWidth is 0 until the list has been laid out, so the listener stays until a
                // positive width arrives, then removes itself so the items are displayed once with
                // the known width.
                mLeadTableWidth = leadListView.getWidth();
                if(mLeadTableWidth > 0){
                    //Remove listener
                    leadListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    //Display fields width
                    if(getLeadListener() != null)
                        getLeadListener().displayShowItems();
                }
            }
        });

        //Broadcast for update leads
        IntentFilter filter = new IntentFilter();
        filter.addAction("leadList");
        filter.addAction("ACTION_SET_ORIENTATION_MODE");

        mLeadListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("leadList")){
                    updateLeadList();
                } else if(intent.getAction().equals("ACTION_SET_ORIENTATION_MODE")){
                    setOrientationMode();
                }

            }
        };

        // Registered here rather than in onResume, so broadcasts also arrive while paused;
        // onDestroy undoes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLeadListReceiver, filter);
        setOrientationMode();

        updateLeadListVisibility();
    }

    private boolean isLandscapeTablet(){
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // True only when the device is in landscape and isOrientationPortraitMode returns false; a
        // landscape device with portrait mode forced counts as not landscape.
        return !isOrientationPortraitMode() && isLandscape;
    }

    @Override
    public void checkOrientation() {
        super.checkOrientation();

        updateLeadListVisibility();
        // In landscape the list sits beside the lead view, so the leads button is hidden and the
        // list reapplies its filter and refreshes; otherwise the button is shown instead.
        if (isLandscapeTablet()) {
            mActionBar.hideLeadsButton();
            applySavedFilter();
            notifyDataSet();
        } else {
            mActionBar.displayLeadsButton();

            // The keyboard is hidden only when no view has focus, leaving it open for a field
            // being edited.
            View view = getCurrentFocus();
            // Close keyboard if necessary
            if (view == null) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onResume() {
        // checkOrientation runs before super.onResume, so list visibility and the leads button are
        // set before the activity is resumed.
        checkOrientation();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLeadListReceiver);
        super.onDestroy();
    }

    @Override
    public void updateLeadList() {
        final LeadListFragment fm = (LeadListFragment) getSupportFragmentManager().findFragmentById(R.id.leadlist_fragment);
        if(fm != null){
            // Fragment calls are posted to the UI thread; with no list fragment attached nothing
            // happens.
            runOnUiThread(() -> {
                fm.onNewShowSelected();
                fm.updateList();
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The lead listener's root focus request runs before the default back handling.
        getLeadListener().requestRootFocus();
        super.onBackPressed();
    }

    public void applySavedFilter() {
        final LeadListFragment lm = (LeadListFragment) getSupportFragmentManager().findFragmentById(R.id.leadlist_fragment);
        if (lm != null)
            lm.applySavedFilter();
    }

    public void notifyDataSet() {
        final LeadListFragment lm = (LeadListFragment) getSupportFragmentManager().findFragmentById(R.id.leadlist_fragment);
        if (lm != null)
            lm.notifyDataSet();
    }

    protected boolean isLeadTableVisible(){
        return leadListView.getVisibility() == View.VISIBLE;
    }

    /*
     * Set the app orientation depending on the user settings.
     * In rotate scan mode the screen is requested in portrait and the orientation listener is enabled.
     * Otherwise the app follows the sensor.
     * */
    private void setOrientationMode(){
        boolean isRotateScan = mSettingsManager.isRotateScan();
        // Either branch ends in checkOrientation, so list visibility and the leads button follow
        // the new mode at once.
        if(isRotateScan){
            ActivityLoader.requestScreenOrientationPortrait(this);
            mOrientationListener.enable();
            updateLeadListVisibility();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        checkOrientation();
    }

    private void updateLeadListVisibility(){
        // The null check makes this a no-op while leadListView is not set.
        if(leadListView != null){
            boolean show = isLandscapeTablet();
            leadListView.setVisibility(show ? View.VISIBLE : View.GONE);
            divider.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void sendUpdateLeadListBroadcastIntent() {
        // This activity's own receiver catches the action and calls updateLeadList.
        LocalBroadcastManager.getInstance(ScanLeadTabletActivity.this).sendBroadcast(new Intent("leadList"));
    }

    @Override
    public void onBadgeDelimiterExecuted() {
        // On tablets a badge delimiter only releases the orientation lock instead of reopening the
        // scan screen.
        unlockScreenOrientation();
    }

    @Override
    public int getScreenWidth() {
        int width = super.getScreenWidth();

        // Example: with super returning 1920 and a visible 600 px list, 1320 is returned; with the
        // list gone the full 1920 is returned.
        if(isLeadTableVisible()) {
            width = width - mLeadTableWidth;
        }
        return width;
    }

    @Override
    public void enableLeadFields(Lead lead) {
        super.enableLeadFields(lead);
        // List visibility is recomputed after the base class enables the fields.
        updateLeadListVisibility();
    }
}
