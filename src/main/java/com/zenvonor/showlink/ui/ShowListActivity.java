/*
 * Hosts a ShowListFragment in the placeholder layout and keeps a reference to it. Badge decode
 * requests and activity results reach the activity, which forwards them to that fragment.
 */
package com.zenvonor.showlink.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.fragments.ShowListFragment;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;

public class ShowListActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_placeholder);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // replace runs on every creation, so any restored fragment is swapped for a new one, and
        // the field always matches what is shown.
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Assigning inside replace keeps the field pointing at the fragment that doBadgeKeyDecode
        // and onActivityResult forward to.
        fragmentTransaction.replace(R.id.fragment_placeholder, fragment = ShowListFragment.newInstance());
        fragmentTransaction.commit();
    }

    @Override
    public boolean shouldShowActionBarDivider() {
        return false;
    }

    /**
     * Decode requests go through only while the fragment is visible; at other times they are
     * dropped.
     */
    @Override
    public void doBadgeKeyDecode(final BadgeKeyInfo badgeKeyInfo) {
        if (fragment.isVisible()) {
            fragment.doBadgeKeyDecode(badgeKeyInfo);
        }
    }

    /**
     * Every result goes to the fragment without calling the base implementation.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set in onCreate; it is null before then.
     */
    ShowListFragment fragment;
}
