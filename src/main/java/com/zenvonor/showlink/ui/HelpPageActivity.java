/*
 * Shows the help page by placing a new HelpPageFragment into the layout's placeholder container in
 * onCreate; the activity has no other logic.
 */
package com.zenvonor.showlink.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.fragments.HelpPageFragment;

public class HelpPageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_placeholder);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        HelpPageFragment fragment = HelpPageFragment.newInstance();
        // replace removes any fragment already in the container, so a re-created activity does not
        // stack a second help page.
        ft.replace(R.id.fragment_placeholder, fragment);
        ft.commit();
    }
}
