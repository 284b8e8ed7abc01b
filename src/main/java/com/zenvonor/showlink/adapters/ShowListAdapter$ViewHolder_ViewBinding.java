/*
 * Fills a ShowListAdapter holder's name and date TextViews from a cell by id, and unbind nulls
 * them again. No listeners are involved, so binding and unbinding only set fields.
 */
package com.zenvonor.showlink.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class ShowListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShowListAdapter.ViewHolder target;

  public ShowListAdapter$ViewHolder_ViewBinding(ShowListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.text_show_list_name, "field 'mName'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.text_show_list_date, "field 'mDate'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowListAdapter.ViewHolder target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mDate = null;
  }
}
