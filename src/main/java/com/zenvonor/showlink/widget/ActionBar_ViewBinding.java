/*
 * Fills the action bar's annotated view fields by looking up each id under a source view, and
 * nulls them again on unbind. The one-argument constructor uses the action bar itself as the
 * source. Each lookup is required, so a missing id or a view of the wrong type makes the Utils
 * call throw instead of leaving a null field.
 */
package com.zenvonor.showlink.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class ActionBar_ViewBinding implements Unbinder {
  private ActionBar target;

  @UiThread
  public ActionBar_ViewBinding(ActionBar target) {
    this(target, target);
  }

  @UiThread
  public ActionBar_ViewBinding(ActionBar target, View source) {
    this.target = target;

    target.mScannerText = Utils.findRequiredViewAsType(source, R.id.actionbar_scanner_text, "field 'mScannerText'", TextView.class);
    target.mLoginIdText = Utils.findRequiredViewAsType(source, R.id.actionbar_login_id_text, "field 'mLoginIdText'", TextView.class);
    target.mLeadsButton = Utils.findRequiredViewAsType(source, R.id.actionbar_button_leads, "field 'mLeadsButton'", ImageButton.class);
    target.mSettingsButton = Utils.findRequiredViewAsType(source, R.id.actionbar_button_settings, "field 'mSettingsButton'", ImageButton.class);
    target.mTextLeadScanned = Utils.findRequiredViewAsType(source, R.id.text_num_lead, "field 'mTextLeadScanned'", TextView.class);
    // The frame is fetched as a plain View with no cast, matching its field type.
    target.mLeadsFrame = Utils.findRequiredView(source, R.id.actionbar_lead_frame, "field 'mLeadsFrame'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionBar target = this.target;
    // Unbind can run only once; target is nulled next, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScannerText = null;
    target.mLoginIdText = null;
    target.mLeadsButton = null;
    target.mSettingsButton = null;
    target.mTextLeadScanned = null;
    target.mLeadsFrame = null;
  }
}
