/*
 * Binds KioskWelcomeActivity's logo, text and layout views to its fields. It sends debounced
 * clicks on the close and start buttons to onCloseRequired and onStartBtnClick. unbind reverses
 * all of it and can run only once.
 */
package com.zenvonor.showlink.ui.tablet.kioskmode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class KioskWelcomeActivity_ViewBinding implements Unbinder {
  private KioskWelcomeActivity target;

  /**
   * Both button views are kept only so that unbind can detach their click listeners.
   */
  private View closeButtonView;

  private View startButtonView;

  @UiThread
  public KioskWelcomeActivity_ViewBinding(KioskWelcomeActivity target) {
    // Without an explicit root, the views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KioskWelcomeActivity_ViewBinding(final KioskWelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.fullLogoImageView = Utils.findRequiredViewAsType(source, R.id.fullLogoImageView, "field 'fullLogoImageView'", ImageView.class);
    target.normalLogoImageView = Utils.findRequiredViewAsType(source, R.id.logoImageView, "field 'normalLogoImageView'", ImageView.class);
    target.welcomeText = Utils.findRequiredViewAsType(source, R.id.kiosk_welcome_text, "field 'welcomeText'", TextView.class);
    // normalView needs no cast, since its field is a plain View that is used only for its
    // visibility.
    target.normalView = Utils.findRequiredView(source, R.id.normalImageLayout, "field 'normalView'");
    view = Utils.findRequiredView(source, R.id.closeButton, "method 'onCloseRequired'");
    closeButtonView = view;
    // The debouncing drops clicks that follow an accepted click too quickly, so a fast double tap
    // opens only one password prompt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseRequired();
      }
    });
    view = Utils.findRequiredView(source, R.id.startButton, "method 'onStartBtnClick'");
    startButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    KioskWelcomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so a second unbind throws at the check above instead of clearing
    // views that are already null.
    this.target = null;

    target.fullLogoImageView = null;
    target.normalLogoImageView = null;
    target.welcomeText = null;
    target.normalView = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    startButtonView.setOnClickListener(null);
    startButtonView = null;
  }
}
