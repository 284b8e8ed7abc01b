/*
 * Binds an ItemListAdapter row holder to a cell's views by id: three TextViews for number, name
 * and quantity, and a delete button whose clicks reach the holder's onDelete through a debouncing
 * listener. unbind undoes the binding and can run only once.
 */
package com.zenvonor.showlink.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class ItemListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemListAdapter.ViewHolder target;

  private View deleteButtonView;

  public ItemListAdapter$ViewHolder_ViewBinding(final ItemListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mNumber = Utils.findRequiredViewAsType(source, R.id.text_item_list_number, "field 'mNumber'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.text_item_list_name, "field 'mName'", TextView.class);
    target.mQty = Utils.findRequiredViewAsType(source, R.id.text_item_list_qty, "field 'mQty'", TextView.class);
    // The button is kept in deleteButtonView only so unbind can detach its click listener later.
    view = Utils.findRequiredView(source, R.id.button_item_list_delete, "method 'onDelete'");
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDelete();
      }
    });
  }

  @Override
  public void unbind() {
    ItemListAdapter.ViewHolder target = this.target;
    // A second unbind finds target already nulled and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumber = null;
    target.mName = null;
    target.mQty = null;

    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
