/*
 * Builds the bindings once per bound fragment: the constructor fills the fragment's two view
 * fields and attaches one text watcher, and unbind reverses each step, leaving those fields null
 * until the fragment is bound again.
 */
package com.zenvonor.showlink.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

/**
 * Binds the header and search field of BaseSearchListFragment and sends search text changes to
 * onSearchTextChanged. Subclass bindings extend it, and ButterKnife falls back to it for
 * subclasses without their own.
 */
public class BaseSearchListFragment_ViewBinding implements Unbinder {
  private BaseSearchListFragment target;

  private View searchFieldView;

  private TextWatcher searchFieldTextWatcher;

  public BaseSearchListFragment_ViewBinding(final BaseSearchListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted field description when the layout lacks the id, so
    // every layout from getLayoutResId needs header_view and searchField.
    target.mHeaderView = Utils.findRequiredView(source, R.id.header_view, "field 'mHeaderView'");
    view = Utils.findRequiredView(source, R.id.searchField, "field 'mSearchField' and method 'onSearchTextChanged'");
    target.mSearchField = Utils.castView(view, R.id.searchField, "field 'mSearchField'", EditText.class);
    // The view and watcher are kept so that unbind removes this exact listener from this exact
    // field.
    searchFieldView = view;
    searchFieldTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onSearchTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable text) {
      }
    };
    ((TextView) view).addTextChangedListener(searchFieldTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSearchListFragment target = this.target;
    // The first unbind nulls target, so a second call throws here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderView = null;
    target.mSearchField = null;

    ((TextView) searchFieldView).removeTextChangedListener(searchFieldTextWatcher);
    searchFieldTextWatcher = null;
    searchFieldView = null;
  }
}
