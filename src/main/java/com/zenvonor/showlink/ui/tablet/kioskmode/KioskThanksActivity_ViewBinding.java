/*
 * Looks up the thank-you page's logo, title and message views by id and stores them in the
 * activity's fields. The lookup uses the window's decor view or a root that is passed in. unbind
 * sets those fields back to null.
 */
package com.zenvonor.showlink.ui.tablet.kioskmode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class KioskThanksActivity_ViewBinding implements Unbinder {
  private KioskThanksActivity target;

  @UiThread
  public KioskThanksActivity_ViewBinding(KioskThanksActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KioskThanksActivity_ViewBinding(KioskThanksActivity target, View source) {
    this.target = target;

    // Each lookup needs the id to be present and casts the view to the declared widget type.
    target.image = Utils.findRequiredViewAsType(source, R.id.logoImageView, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.kiosk_mode_title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.kiosk_thank_you_message, "field 'message'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KioskThanksActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind call hits the check above and
    // throws.
    this.target = null;

    target.image = null;
    target.title = null;
    target.message = null;
  }
}
