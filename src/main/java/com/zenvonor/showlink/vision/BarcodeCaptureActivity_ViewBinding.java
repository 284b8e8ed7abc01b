/*
 * Connects the preview view to a BarcodeCaptureActivity and clears it again. The one-argument
 * constructor searches the activity's decor view; the other looks up R.id.preview_view under the
 * given root and assigns it to mPreview. unbind clears both the field and the stored target.
 */
package com.zenvonor.showlink.vision;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class BarcodeCaptureActivity_ViewBinding implements Unbinder {
  private BarcodeCaptureActivity target;

  @UiThread
  public BarcodeCaptureActivity_ViewBinding(BarcodeCaptureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BarcodeCaptureActivity_ViewBinding(BarcodeCaptureActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or not a CameraSourcePreview; the quoted field name is used in
    // that error message.
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.preview_view, "field 'mPreview'", CameraSourcePreview.class);
  }

  @Override
  public void unbind() {
    BarcodeCaptureActivity target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreview = null;
  }
}
