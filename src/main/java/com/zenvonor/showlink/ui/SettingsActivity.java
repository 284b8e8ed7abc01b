/*
 * Shows the settings screen by placing a SettingsFragment in the placeholder layout. The fragment
 * is added only on the first creation, because after recreation the fragment manager restores the
 * existing one.
 */
package com.zenvonor.showlink.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.fragments.SettingsFragment;

public class SettingsActivity extends BaseActivity {
	public static final int SETTINGS_RESULT_FINISH = 101;

	@Override
	public void onCreate(Bundle appState) {
		super.onCreate(appState);

        setContentView(R.layout.activity_fragment_placeholder);

		// appState is null only on a fresh start; adding again after recreation would create a
		// second fragment.
		if (appState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.add(R.id.fragment_placeholder, SettingsFragment.newInstance());
			fragmentTransaction.commit();
		}
	}

}
