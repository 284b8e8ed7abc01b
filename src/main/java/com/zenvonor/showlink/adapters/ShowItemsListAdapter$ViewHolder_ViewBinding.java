/*
 * Binds a ShowItemsListAdapter holder to its cell: name text, thumbnail, NumberPicker and
 * checkbox. The checkbox's checked-change listener forwards every change to the holder's
 * onItemChecked. unbind clears the fields, removes the listener and may be called only once.
 */
package com.zenvonor.showlink.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.widget.NumberPicker;

public class ShowItemsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShowItemsListAdapter.ViewHolder target;

  private View checkboxView;

  public ShowItemsListAdapter$ViewHolder_ViewBinding(final ShowItemsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mShowItemName = Utils.findRequiredViewAsType(source, R.id.show_item_name_txt, "field 'mShowItemName'", TextView.class);
    target.mShowItemImage = Utils.findRequiredViewAsType(source, R.id.show_item_image_thumb, "field 'mShowItemImage'", ImageView.class);
    target.mNumberPicker = Utils.findRequiredViewAsType(source, R.id.show_item_number_picker, "field 'mNumberPicker'", NumberPicker.class);
    // One lookup serves both the checkbox field and its listener, and the description names both
    // for the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.show_item_checkbox, "field 'mCheckbox' and method 'onItemChecked'");
    target.mCheckbox = Utils.castView(view, R.id.show_item_checkbox, "field 'mCheckbox'", CheckBox.class);
    checkboxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This fires on user taps and also whenever code calls setChecked with a different state,
        // such as when a row is rebound.
        target.onItemChecked(isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    ShowItemsListAdapter.ViewHolder target = this.target;
    // target is nulled before the fields are cleared, so a repeated unbind throws instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShowItemName = null;
    target.mShowItemImage = null;
    target.mNumberPicker = null;
    target.mCheckbox = null;

    ((CompoundButton) checkboxView).setOnCheckedChangeListener(null);
    checkboxView = null;
  }
}
