/*
 * Connects LeadListFragment's annotated fields and the spinner's selection handler to views in the
 * inflated layout. The constructor first runs the base binding. It then looks up each required
 * view, which throws if one is missing or of the wrong type, and assigns it to the target's
 * fields. It routes spinner selections to setFilter. unbind reverses all of this, and calling it a
 * second time throws.
 */
package com.zenvonor.showlink.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class LeadListFragment_ViewBinding extends BaseSearchListFragment_ViewBinding {
  private LeadListFragment target;

  /**
   * Kept so unbind can detach the selection listener from the same view.
   */
  private View filterTextView;

  public LeadListFragment_ViewBinding(final LeadListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mHeaderText = Utils.findRequiredViewAsType(source, R.id.text_view_header, "field 'mHeaderText'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.filter_text, "field 'mFilterText' and method 'setFilter'");
    target.mFilterText = Utils.castView(view, R.id.filter_text, "field 'mFilterText'", Spinner.class);
    filterTextView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView,
          int position, long id) {
        // Each selection, including one made in code with setSelection, reaches setFilter with the
        // spinner position.
        target.setFilter(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LeadListFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderText = null;
    target.mFilterText = null;
    target.mListView = null;

    ((AdapterView<?>) filterTextView).setOnItemSelectedListener(null);
    filterTextView = null;

    super.unbind();
  }
}
