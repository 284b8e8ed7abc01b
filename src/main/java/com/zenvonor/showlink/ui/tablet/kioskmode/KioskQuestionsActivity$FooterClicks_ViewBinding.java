/*
 * Wires the kiosk footer's cancel image and start button to FooterClicks.onCancelClick and
 * onSubmitClick, keeping both views so unbind can detach their listeners. findRequiredView fails
 * if either id is missing from the footer view. unbind works once; a second call finds target
 * cleared and throws instead of touching the nulled views.
 */
package com.zenvonor.showlink.ui.tablet.kioskmode;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class KioskQuestionsActivity$FooterClicks_ViewBinding implements Unbinder {
  private KioskQuestionsActivity.FooterClicks target;

  private View cancelImageView;

  private View startButtonView;

  public KioskQuestionsActivity$FooterClicks_ViewBinding(KioskQuestionsActivity.FooterClicks target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'onCancelClick'");
    cancelImageView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap on start does not
    // submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.startButton, "method 'onSubmitClick'");
    startButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  public void unbind() {
    KioskQuestionsActivity.FooterClicks target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    cancelImageView.setOnClickListener(null);
    cancelImageView = null;
    startButtonView.setOnClickListener(null);
    startButtonView = null;
  }
}
