/*
 * Connects ClearableEditText's two fields and two handlers. Each id is looked up under the source
 * and cast to its field type. A TextWatcher passes onTextChanged to showHideClearButton, and a
 * debouncing click listener calls clearText. The view and listener objects are kept so unbind can
 * detach exactly those listeners and null the fields; unbind may run only once.
 */
package com.zenvonor.showlink.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class ClearableEditText_ViewBinding implements Unbinder {
  private ClearableEditText target;

  private View editView;

  /**
   * The same watcher instance must be kept, since removeTextChangedListener needs the object that
   * was added.
   */
  private TextWatcher editTextWatcher;

  private View clearView;

  @UiThread
  public ClearableEditText_ViewBinding(ClearableEditText target) {
    this(target, target);
  }

  @UiThread
  public ClearableEditText_ViewBinding(final ClearableEditText target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler, so a missing view's error points at
    // both.
    view = Utils.findRequiredView(source, R.id.clearable_edit, "field 'mEditText' and method 'showHideClearButton'");
    target.mEditText = Utils.castView(view, R.id.clearable_edit, "field 'mEditText'", EditText.class);
    editView = view;
    // Only onTextChanged forwards anything; the before and after callbacks do nothing.
    editTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int count, int after) {
        target.showHideClearButton(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable text) {
      }
    };
    ((TextView) view).addTextChangedListener(editTextWatcher);
    view = Utils.findRequiredView(source, R.id.clearable_button_clear, "field 'mBtnClear' and method 'clearText'");
    target.mBtnClear = Utils.castView(view, R.id.clearable_button_clear, "field 'mBtnClear'", Button.class);
    clearView = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession, so a burst
    // of taps calls clearText once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearText();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearableEditText target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mBtnClear = null;

    ((TextView) editView).removeTextChangedListener(editTextWatcher);
    editTextWatcher = null;
    editView = null;
    clearView.setOnClickListener(null);
    clearView = null;
  }
}
