package com.zenvonor.showlink.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.fragments.StatisticsFragment;

public class StatisticsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_placeholder);

        // A new StatisticsFragment takes the generic placeholder layout in every onCreate call,
        // in place of one restored there.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_placeholder, StatisticsFragment.newInstance());
        transaction.commit();
    }

}
