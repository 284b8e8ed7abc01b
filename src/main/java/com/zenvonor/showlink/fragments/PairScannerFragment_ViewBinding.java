/*
 * Binds a PairScannerFragment to its inflated layout. The constructor looks up each required view
 * under source, stores it in a fragment field, and attaches listeners that forward edits and
 * clicks to fragment methods. The binding keeps its own references to every view that received a
 * listener, so unbind can detach those listeners after the fragment's fields are nulled. Each
 * instance is meant to be unbound once; a second unbind throws IllegalStateException.
 */
package com.zenvonor.showlink.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class PairScannerFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private PairScannerFragment target;

  private View mBluetoothAddressView;

  /**
   * The same watcher instance is kept so unbind can remove exactly the one that was added.
   */
  private TextWatcher mBluetoothAddressTextWatcher;

  /**
   * This view and the next two are not stored on the fragment, so these fields are the only
   * references unbind can use to clear their click listeners.
   */
  private View mShowStep2View;

  private View mCloseScreenView;

  private View mTakeMeThereView;

  public PairScannerFragment_ViewBinding(final PairScannerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent under source; the quoted text names the member in
    // that failure message.
    target.mFactoryResetCode = Utils.findRequiredView(source, R.id.scanner_factory_reset_code, "field 'mFactoryResetCode'");
    // The AsType variant also fails when the found view is not an ImageView.
    target.mPairingCode = Utils.findRequiredViewAsType(source, R.id.pair_scanner_code, "field 'mPairingCode'", ImageView.class);
    target.mPairLayoutStep1 = Utils.findRequiredView(source, R.id.pair_layout_step_1, "field 'mPairLayoutStep1'");
    target.mPairLayoutStep2 = Utils.findRequiredView(source, R.id.pair_layout_step_2, "field 'mPairLayoutStep2'");
    target.mEmptyBluetoothAddress = Utils.findRequiredView(source, R.id.empty_bluetooth_address, "field 'mEmptyBluetoothAddress'");
    target.mUseThisAddress = Utils.findRequiredViewAsType(source, R.id.use_this_address, "field 'mUseThisAddress'", Button.class);
    // A single lookup serves both the field and the text listener, so its description names both.
    view = Utils.findRequiredView(source, R.id.text_bt_address, "field 'mBluetoothAddress' and method 'onTextChanged'");
    target.mBluetoothAddress = Utils.castView(view, R.id.text_bt_address, "field 'mBluetoothAddress'", EditText.class);
    mBluetoothAddressView = view;
    // Only onTextChanged is forwarded, so the fragment is called on every edit, including text set
    // from code, and receives no arguments.
    mBluetoothAddressTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(mBluetoothAddressTextWatcher);
    view = Utils.findRequiredView(source, R.id.show_step_2, "method 'showStep2Layout'");
    mShowStep2View = view;
    // The debouncing listener drops quick repeat clicks, so showStep2Layout runs once per burst of
    // taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showStep2Layout();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_screen, "method 'finish'");
    mCloseScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finish();
      }
    });
    view = Utils.findRequiredView(source, R.id.take_me_there, "method 'openDeviceInfoSettings'");
    mTakeMeThereView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDeviceInfoSettings();
      }
    });
  }

  @Override
  public void unbind() {
    PairScannerFragment target = this.target;
    // Guards against a second call, which would otherwise dereference views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFactoryResetCode = null;
    target.mPairingCode = null;
    target.mPairLayoutStep1 = null;
    target.mPairLayoutStep2 = null;
    target.mEmptyBluetoothAddress = null;
    target.mUseThisAddress = null;
    target.mBluetoothAddress = null;

    ((TextView) mBluetoothAddressView).removeTextChangedListener(mBluetoothAddressTextWatcher);
    mBluetoothAddressTextWatcher = null;
    mBluetoothAddressView = null;

    mShowStep2View.setOnClickListener(null);
    mShowStep2View = null;
    mCloseScreenView.setOnClickListener(null);
    mCloseScreenView = null;
    mTakeMeThereView.setOnClickListener(null);
    mTakeMeThereView = null;
  }
}
