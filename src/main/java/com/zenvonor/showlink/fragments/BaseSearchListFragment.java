package com.zenvonor.showlink.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.ListFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.ui.BaseActivity;

import java.util.ArrayList;

/**
 * List with a header and a search field. Typing in the field filters the list through
 * getFilteredList; subclasses own the adapter and show what setList hands them.
 */
public abstract class BaseSearchListFragment<T> extends ListFragment {
    @BindView(R.id.header_view)
    View mHeaderView;
    @BindView(R.id.searchField)
    EditText mSearchField;

    /**
     * The layout must hold header_view, searchField and android.R.id.list. The default is the lead
     * list's.
     */
    protected int getLayoutResId() {
        return R.layout.lead_list_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchField.setVisibility(shouldUseSearchField() ? View.VISIBLE : View.GONE);
    }

    protected boolean shouldUseSearchField() {
        return true;
    }

    public void showHeaderView(boolean show) {
        mHeaderView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void closeKeyboard() {
        ((BaseActivity) getActivity()).closeKeyboard(mSearchField);
    }

    /**
     * Puts the text in the search field, which filters the list by it.
     */
    protected void setFilter(String filterString) {
        mSearchField.setText(filterString);
    }

    /**
     * Filters the list again by the search field's text.
     */
    public void updateList() {
        filter(mSearchField.getText().toString());
    }

    /**
     * Shows the complete list again.
     */
    public void reloadList() {
        setList(getCompleteList());
    }

    void onSearchTextChanged(CharSequence text) {
        filter(text.toString());
    }

    private void filter(String filterString) {
        setList(getFilteredList(filterString));
        onFilterUpdated(filterString);
    }

    abstract void setList(ArrayList<T> list);

    abstract ArrayList<T> getCompleteList();

    abstract ArrayList<T> getFilteredList(String filterString);

    abstract void onFilterUpdated(String filterString);
}
