/*
 * Hosts LeadListFragment as a lead picker: a selection is returned to the caller as the activity
 * result, and on tablets the screen closes when rotated into landscape.
 */
package com.zenvonor.showlink.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.fragments.LeadListFragment;
import com.zenvonor.showlink.utils.ActivityHelper;

public class LeadListActivity extends BaseActivity
        implements Lead.OnLeadSelectedListener, Lead.OnLeadDeletedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_placeholder);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        LeadListFragment fragment = LeadListFragment.newInstance();
        ft.replace(R.id.fragment_placeholder, fragment);
        ft.commit();
    }

    @Override
    public void onLeadSelected(String lead) {
        // The selected lead is returned under SELECTED_LEAD with RESULT_OK, and the screen
        // finishes so the caller receives it.
        setResult(RESULT_OK,
                new Intent().putExtra("SELECTED_LEAD", lead));
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The orientation check runs only on tablets; phones keep the screen open through any
        // rotation.
        if (ActivityHelper.isTablet(this)) {
            int orientation = configuration.orientation;
            boolean controlToFinish = isLandscape(orientation);
            // Finishes only when the orientation is known, is landscape, and portrait mode is off;
            // an undefined orientation never closes the screen.
            if (orientation != Configuration.ORIENTATION_UNDEFINED &&
                    controlToFinish && !isOrientationPortraitMode()) {
                finish();
            }
        }
    }

    @Override
    public void onLeadDeleted() {

    }
}
