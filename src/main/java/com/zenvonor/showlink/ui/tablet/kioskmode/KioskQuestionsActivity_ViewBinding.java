/*
 * Wires a KioskQuestionsActivity's views to its fields and handlers and undoes it again. A
 * constructor looks up the title, logo and questions list in the window's decor view or in a given
 * root. It then sends debounced clicks on the root view to onRootClick and touches on the scroll
 * view to closeKeyboard. unbind releases all of this and may run only once.
 */
package com.zenvonor.showlink.ui.tablet.kioskmode;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class KioskQuestionsActivity_ViewBinding implements Unbinder {
  private KioskQuestionsActivity target;

  /**
   * Views that get listeners here are kept so that unbind can remove those listeners later.
   */
  private View rootView;

  private View scrollView;

  @UiThread
  public KioskQuestionsActivity_ViewBinding(KioskQuestionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KioskQuestionsActivity_ViewBinding(final KioskQuestionsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup needs the id to be present and casts the view to the declared widget type; the
    // quoted text names the field or method in the failure message.
    target.title = Utils.findRequiredViewAsType(source, R.id.kiosk_mode_title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.logoImageView, "field 'image'", ImageView.class);
    target.questionsList = Utils.findRequiredViewAsType(source, R.id.questions_list, "field 'questionsList'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.root_view, "method 'onRootClick'");
    rootView = view;
    // The debouncing listener drops clicks that follow an accepted click too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRootClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.scroll, "method 'closeKeyboard'");
    scrollView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The boolean goes back to the touch system unchanged, so when closeKeyboard returns true
        // the scroll view does not also handle the event.
        return target.closeKeyboard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    KioskQuestionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so a second unbind call fails at the check
    // above.
    this.target = null;

    target.title = null;
    target.image = null;
    target.questionsList = null;

    rootView.setOnClickListener(null);
    rootView = null;
    scrollView.setOnTouchListener(null);
    scrollView = null;
  }
}
