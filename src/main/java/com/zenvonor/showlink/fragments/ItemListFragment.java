/*
 * Shows the current show's items as a checkable list and returns the checked ones to the calling
 * activity. The list comes from SettingsManager and is handed to a ShowItemsListAdapter. Row taps
 * toggle items in the adapter, and the adapter calls back onItemChecked so the Done menu button is
 * enabled only while something is checked. Pressing Done puts the adapter's checked items in a
 * result Intent under "SELECTED_ITEMS", sets RESULT_OK and finishes the activity. The search hooks
 * from BaseSearchListFragment read their lists from SettingsManager, but the search field itself
 * is switched off.
 */
package com.zenvonor.showlink.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.adapters.ShowItemsListAdapter;
import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.managers.SettingsManager;

import java.util.ArrayList;

public class ItemListFragment extends BaseSearchListFragment<Item> implements ShowItemsListAdapter.OnItemCheckedListener {
    private ShowItemsListAdapter mAdapter;
    private ArrayList<Item> mItemList;
    private MenuItem mDoneButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.items_list_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header is hidden for this screen, so the list fills the layout.
        showHeaderView(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // The adapter is built here, so every later call that touches mAdapter assumes this has
        // already run.
        mItemList = SettingsManager.getInstance(getActivity()).getShowCurrentItemList();

        mAdapter = new ShowItemsListAdapter(getActivity(), mItemList, this);
        getListView().setAdapter(mAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.add, menu);
        // Kept so onItemChecked can enable or disable Done; the menu must be created before the
        // first check callback arrives.
        mDoneButton = menu.findItem(R.id.menu_done);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            // The activity that started this one reads the checked items from this extra.
            Intent data = new Intent().putExtra("SELECTED_ITEMS",
                                                mAdapter.getCheckedItems());

            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }

        // Done still falls through to the base handler, so the returned value is always the base
        // class's.
        return super.onOptionsItemSelected(item);
    }

    @Override
    void setList(ArrayList<Item> items) {
        // The adapter receives the same list object rather than a copy.
        mItemList = items;
        mAdapter.setData(mItemList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    ArrayList<Item> getCompleteList() {
        return SettingsManager.getInstance(getActivity()).getShowCurrentItemList();
    }

    @Override
    void onFilterUpdated(String filterString) {
    }

    @Override
    ArrayList<Item> getFilteredList(String filterString) {
        return SettingsManager.getInstance(getActivity()).getShowCurrentItemsList(filterString);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Toggling in the adapter leads to the onItemChecked callback, which refreshes the Done
        // button.
        mAdapter.toggleItem(position);
    }

    public static ItemListFragment newInstance() {
        return new ItemListFragment();
    }

    @Override
    protected boolean shouldUseSearchField() {
        // With this false, the complete and filtered list hooks are not driven by typed text.
        return false;
    }

    @Override
    public void onItemChecked() {
        // The button is enabled as soon as one item is checked and disabled again when the last
        // one is cleared.
        mDoneButton.setEnabled(mAdapter.hasCheckedItems());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a configuration change, an open dialog tagged "number_dialog" is closed and shown
        // again a moment later.
        super.onConfigurationChanged(newConfig);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The transaction is begun before the dismiss and is the one the delayed show commits.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            final DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag("number_dialog");
            if (dialog != null && dialog.isAdded()) {
                dialog.dismiss();
                // The 100 ms delay lets the dismissal finish before the same dialog instance is
                // shown again.
                getView().postDelayed(() -> {
                    try {
                        // Any exception from re-showing, for example once the activity state has
                        // been saved, is dropped and the dialog stays closed.
                        dialog.show(transaction, "number_dialog");
                    } catch (Exception ignored) { }
                }, 100);
            }
        }
    }
}
