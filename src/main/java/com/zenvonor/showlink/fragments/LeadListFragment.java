/*
 * Lists the leads of the current show and lets the user open or delete them. Each row is a
 * String[] lead record. A tap passes the row's GUID to the host activity. Phones get a
 * multi-select contextual action bar for bulk delete, and tablets get a long-press context menu
 * that deletes one lead. The spinner picks a LeadManager filter type. A change is applied on a
 * background thread and then the list is reloaded. The header shows the lead count and is hidden
 * while search text is present. The host activity must implement both lead listeners, and onAttach
 * throws otherwise.
 */
package com.zenvonor.showlink.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.adapters.LeadListAdapter;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.managers.LeadManager;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.utils.ActivityHelper;

import java.util.ArrayList;

public class LeadListFragment extends BaseSearchListFragment<String[]> implements AbsListView.MultiChoiceModeListener {
    /**
     * Built in onActivityCreated; notifyDataSet does nothing until it exists.
     */
    private LeadListAdapter mAdapter;
    @BindView(R.id.text_view_header)
    TextView mHeaderText;
    @BindView(R.id.filter_text)
    Spinner mFilterText;
    @BindView(android.R.id.list)
    ListView mListView;
    /**
     * A private copy of the rows currently shown, so adapter positions map to entries here for
     * GUID and lead lookups.
     */
    private ArrayList<String[]> mLeadList;
    private Lead.OnLeadSelectedListener leadSelectedListener;
    private Lead.OnLeadDeletedListener leadDeletedListener;

    public static LeadListFragment newInstance() {
        return new LeadListFragment();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Before onActivityCreated has filled the list, taps are ignored.
        if (mLeadList != null) {
            closeKeyboard();

            // Guards against positions outside the list, since getLeadGuid indexes mLeadList
            // directly.
            if (position >= 0 && position < l.getCount()) {
                leadSelectedListener.onLeadSelected(getLeadGuid(position));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list is copied so later changes made through SettingsManager do not alter what the
        // adapter is showing.
        mLeadList = new ArrayList<>(SettingsManager.getInstance(getActivity()).getShowCurrentLeadList(true));
        if (!ActivityHelper.isTablet(getActivity())) {
            // Long-press on phones starts the contextual action bar handled by the
            // MultiChoiceModeListener methods below.
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            mListView.setMultiChoiceModeListener(this);
        } else {
            registerForContextMenu(mListView);
        }
        LeadManager.LeadFilterType filter = LeadManager.getInstance().getLeadFilterType(getActivity());
        // The spinner index is the enum ordinal. Because setFilter returns early when the filter
        // is unchanged, this selection does not start a reload.
        mFilterText.setSelection(filter.ordinal());

        updateListHeader();
        mAdapter = new LeadListAdapter(getActivity(), mLeadList);
        mListView.setAdapter(mAdapter);
        // Runs after the adapter is attached, so any saved search it restores has a list to act
        // on.
        applySavedFilter();
        mAdapter.notifyDataSetChanged();
        // The fragment instance is kept across configuration changes, so the listeners and list it
        // holds stay in place.
        setRetainInstance(true);
        // The base class's onActivityCreated runs only after the list, adapter and filter are in
        // place.
        super.onActivityCreated(savedInstanceState);
    }

    public void applySavedFilter() {
        // Only tablets restore the last search text, which goes back into the search field.
        if (ActivityHelper.isTablet(getActivity())) {
            setFilter(SettingsManager.getInstance(getActivity()).getLastLeadSearchCriteria());
        }
    }

    private void updateListHeader() {
        // Can be called from a reload after the fragment has left its activity, when getResources
        // and the stored filter are not available.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        int sz = mLeadList.size();
        // The count fills the plural string. With 3 leads the "other" plural form is chosen and 3
        // is substituted into it.
        final String text = getResources().getQuantityString(R.plurals.number_of_leads, sz, sz);
        final LeadManager.LeadFilterType filter = LeadManager.getInstance().getLeadFilterType(getActivity());
        // Posting to the header view applies the text and spinner position on the UI thread once
        // the view processes its queue.
        mHeaderText.post(() -> {
            mHeaderText.setText(text);
            mFilterText.setSelection(filter.ordinal());
        });
    }

    public void onNewShowSelected() {
        // Switching shows reloads the complete list, with no search filter applied.
        setList(SettingsManager.getInstance(getActivity()).getShowCurrentLeadList(true));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Both casts must succeed. If the activity lacks either interface, a
            // ClassCastException naming the activity is thrown.
            leadSelectedListener = (Lead.OnLeadSelectedListener) context;
            leadDeletedListener = (Lead.OnLeadDeletedListener) context;
        } catch (ClassCastException ignored) {
            throw new ClassCastException(context.toString() + " must implement OnLeadSelectedListener and OnLeadDeletedListener in Activity");
        }
    }

    public void notifyDataSet() {
        // A null adapter means the view has not been set up yet, so there is nothing to reload.
        if (mAdapter != null) {
            reloadList();
            updateListHeader();
        }
    }

    @Override
    void onFilterUpdated(String filterString) {
        // Example: for "" the count header shows, and for "smi" it is hidden while the filtered
        // rows are listed.
        mHeaderText.setVisibility(filterString.isEmpty() ? View.VISIBLE : View.GONE);
        updateListHeader();
    }

    @Override
    protected ArrayList<String[]> getFilteredList(String filterString) {
        return SettingsManager.getInstance(getActivity()).getShowCurrentLeadList(filterString);
    }

    @Override
    protected ArrayList<String[]> getCompleteList() {
        return SettingsManager.getInstance(getActivity()).getShowCurrentLeadList(true);
    }

    @Override
    protected void setList(ArrayList<String[]> leadList) {
        // The copy makes later changes to the caller's list invisible to the adapter and to
        // position lookups.
        mLeadList = new ArrayList<>(leadList);
        mAdapter.setData(mLeadList);
        mAdapter.notifyDataSetChanged();
    }

    protected void setFilter(int position) {
        // The position is the spinner index, taken as an ordinal of LeadFilterType, so the spinner
        // entries must follow the enum's order.
        LeadManager.LeadFilterType newFilter = LeadManager.LeadFilterType.values()[position];
        LeadManager.LeadFilterType oldFilter = LeadManager.getInstance().getLeadFilterType(getActivity());
        if (newFilter != oldFilter) {
            // The thread keeps the activity it started from; the list is refreshed only while
            // this fragment is still attached.
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showProgressBar(getString(R.string.loading));
            // filterLeadsBy runs off the UI thread, and the progress bar covers the wait.
            Thread thread = new Thread(() -> {
                LeadManager.getInstance().filterLeadsBy(activity, newFilter);
                activity.runOnUiThread(() -> {
                    if (isAdded()) {
                        updateList();
                    }
                    // The progress bar is hidden even when the fragment is no longer attached.
                    activity.hideProgressBar();
                });
            });
            thread.start();
        }
    }

    // <editor-fold desc="Contextual Action Bar">
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The header is hidden while the action bar is open and shown again in
        // onDestroyActionMode.
        showHeaderView(false);

        mode.getMenuInflater().inflate(R.menu.delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            // This array also keeps positions that were checked and then unchecked, stored with a
            // false value.
            SparseBooleanArray checked = getListView().getCheckedItemPositions();
            Lead[] leads = new Lead[checked.size()];
            for (int i = 0; i < leads.length; i++) {
                // Unchecked entries leave a null slot, which deleteLeads skips. Example: {2: true,
                // 5: false} gives [lead at 2, null].
                if (checked.valueAt(i)) {
                    leads[i] = mAdapter.getLead(checked.keyAt(i));
                }
            }
            deleteLeads(leads);
            // Finishing the mode clears the selection and brings the header back.
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        showHeaderView(true);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        int number = getListView().getCheckedItemCount();
        mode.setTitle(getResources().getQuantityString(R.plurals.numberOfSelectedLeads, number, number));
    }
    // </editor-fold>

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.delete, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The long-pressed row's position picks the lead from mLeadList.
            deleteLeads(getLead(info.position));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private String getLeadGuid(int position) {
        return Lead.getGuid(mLeadList.get(position));
    }

    private Lead getLead(int position) {
        // Rebuilds a full Lead from the row's string fields, which the delete calls need.
        return Lead.getCompleteLeadFromStringInfo(mLeadList.get(position));
    }

    private void deleteLeads(Lead... leads) {
        for (Lead lead : leads) {
            if (lead != null) {
                // Each lead is marked deleted through LeadManager and removed from the
                // SettingsManager copy before the list is reloaded.
                LeadManager.getInstance().updateLeadToDeleted(getActivity(), lead);
                SettingsManager.getInstance(getActivity()).removeLead(lead);
            }
        }
        // The reload runs even when every entry was null, and the activity is told about a
        // deletion in that case as well.
        setList(SettingsManager.getInstance(getActivity()).getShowCurrentLeadList(true));
        updateList();
        leadDeletedListener.onLeadDeleted();
    }
}
