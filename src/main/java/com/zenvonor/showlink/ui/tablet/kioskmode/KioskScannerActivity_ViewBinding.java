/*
 * Extends the scanner screen's binding with the kiosk logo view. The parent binding runs first and
 * then mImage is looked up by id. unbind clears mImage before it hands over to the parent's
 * unbind.
 */
package com.zenvonor.showlink.ui.tablet.kioskmode;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.ui.ScannerActivity_ViewBinding;

public class KioskScannerActivity_ViewBinding extends ScannerActivity_ViewBinding {
  private KioskScannerActivity target;

  @UiThread
  public KioskScannerActivity_ViewBinding(KioskScannerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KioskScannerActivity_ViewBinding(KioskScannerActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.logoImageView, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    KioskScannerActivity target = this.target;
    // A second unbind fails here, before the parent's unbind runs.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;

    super.unbind();
  }
}
