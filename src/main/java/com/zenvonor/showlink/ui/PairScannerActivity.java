/*
 * Hosts PairScannerFragment in a placeholder layout and handles the storage permission it needs. A
 * new fragment replaces the placeholder on each onCreate and is kept in mFragment so back presses
 * reach it first. checkStoragePermission requests STORAGE_PAIR_SCANNER when missing; a result that
 * werePermissionsGranted rejects, for any request code, shows a prompt that either opens the app
 * permission screen or closes the activity.
 */
package com.zenvonor.showlink.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.fragments.PairScannerFragment;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Permission;

public class PairScannerActivity extends BaseActivity {

    private PairScannerFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_placeholder);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(
                R.id.fragment_placeholder,
                mFragment = PairScannerFragment.newInstance()
        );
        transaction.commit();
    }

    public void checkStoragePermission() {
        if (!checkPermission(Permission.STORAGE_PAIR_SCANNER)) {
            // The inherited flag is cleared before the request is made.
            mLastCheckPermission = false;
            requestPermission(Permission.STORAGE_PAIR_SCANNER);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!werePermissionsGranted(grantResults)) {
            displayStoragePermissionRequired();
        }
    }

    private void displayStoragePermissionRequired() {
        AlertHelper.showPrompt(this, (dialogId, which) -> {
            // 1 is the confirming button of the prompt
            if (which == 1) {
                openApplicationPermissionsScreen();
            } else {
                finish();
            }
        }, R.string.permissions_not_granted, getString(R.string.bluetooth_storage_required), getString(android.R.string.ok), getString(android.R.string.cancel));
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when the fragment's onBack returns false.
        if (!mFragment.onBack()) {
            super.onBackPressed();
        }
    }
}
