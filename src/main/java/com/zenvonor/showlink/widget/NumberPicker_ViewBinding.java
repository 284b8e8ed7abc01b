/*
 * Wires a NumberPicker to the children of its inflated layout. The constructor finds each view by
 * id, stores it in the picker's fields and routes its clicks to the picker's handlers, and unbind
 * reverses all of this. The binding keeps its own view references so it can remove the listeners
 * after clearing the picker's fields.
 */
package com.zenvonor.showlink.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class NumberPicker_ViewBinding implements Unbinder {
  private NumberPicker target;

  private View numberView;

  private View leftArrowView;

  private View rightArrowView;

  private View layoutView;

  public NumberPicker_ViewBinding(NumberPicker target) {
    // The picker is its own view root, so the lookups search its children.
    this(target, target);
  }

  public NumberPicker_ViewBinding(final NumberPicker target, View source) {
    this.target = target;

    View view;
    // A missing id fails with this description, so the layout ids and the fields must stay in
    // step.
    view = Utils.findRequiredView(source, R.id.number, "field 'mValueTxt' and method 'showDialog'");
    target.mValueTxt = Utils.castView(view, R.id.number, "field 'mValueTxt'", TextView.class);
    numberView = view;
    // The debouncing listener drops a click that follows another too quickly, so a double tap
    // opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_arrow, "field 'mLeftArrow' and method 'decreaseValue'");
    target.mLeftArrow = view;
    leftArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decreaseValue();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_arrow, "field 'mRightArrow' and method 'increaseValue'");
    target.mRightArrow = view;
    rightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.increaseValue();
      }
    });
    // The container has no field, only a click handler it shares with the number text.
    view = Utils.findRequiredView(source, R.id.layout, "method 'showDialog'");
    layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialog();
      }
    });
  }

  @Override
  public void unbind() {
    NumberPicker target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mValueTxt = null;
    target.mLeftArrow = null;
    target.mRightArrow = null;

    numberView.setOnClickListener(null);
    numberView = null;
    leftArrowView.setOnClickListener(null);
    leftArrowView = null;
    rightArrowView.setOnClickListener(null);
    rightArrowView = null;
    layoutView.setOnClickListener(null);
    layoutView = null;
  }
}
