package com.zenvonor.showlink.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.fragments.ItemListFragment;

/**
 * An activity representing a list of Item
 */
public class ItemListActivity extends BaseActivity {

    /**
     * Puts ItemListFragment in the placeholder container, following the same single-fragment
     * pattern as the other list screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_placeholder);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ItemListFragment fragment = ItemListFragment.newInstance();
        ft.replace(R.id.fragment_placeholder, fragment);
        ft.commit();
    }
}
