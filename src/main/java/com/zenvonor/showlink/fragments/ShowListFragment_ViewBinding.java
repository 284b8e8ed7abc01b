/*
 * Fills ShowListFragment's list and tab fields from its inflated view when ButterKnife.bind runs
 * in onCreateView, and unbind clears them again.
 */
package com.zenvonor.showlink.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zenvonor.showlink.R;

public class ShowListFragment_ViewBinding implements Unbinder {
    private ShowListFragment target;

    /**
     * @param target ShowListFragment
     * @param source target's view
     */
    public ShowListFragment_ViewBinding(ShowListFragment target, View source) {
        this.target = target;
        // Throws if the id is missing or the view has another type; the message names the field.
        target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        ShowListFragment target = this.target;
        // Only one unbind is allowed; a second call throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mListView = null;
        target.mTabLayout = null;
    }
}
