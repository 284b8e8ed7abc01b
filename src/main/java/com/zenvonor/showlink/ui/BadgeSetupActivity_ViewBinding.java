/*
 * Connects BadgeSetupActivity to its layout. The constructor finds each view by id and casts it
 * into the matching activity field. It also attaches debouncing click listeners that call the
 * activity's handler methods. Views that get listeners are kept in fields so unbind can detach
 * them. unbind clears everything it set and can run once; a second call throws
 * IllegalStateException.
 */
package com.zenvonor.showlink.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.widget.NonFocusingScrollView;

public class BadgeSetupActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private BadgeSetupActivity target;

  /**
   * The views that received click listeners are kept only so unbind can remove those listeners
   * again.
   */
  private View rbCallView;
  private View rbTextView;
  private View rbEmailView;
  private View businessCardView;
  private View submitButtonView;
  private View okButtonView;

  public BadgeSetupActivity_ViewBinding(BadgeSetupActivity target) {
    // Binds against the window's decor view, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  public BadgeSetupActivity_ViewBinding(final BadgeSetupActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the exception raised when the id is missing or the
    // view has another type.
    target.lForm = Utils.findRequiredViewAsType(source, R.id.scroll_view_layout, "field 'lForm'", NonFocusingScrollView.class);
    target.lSuccess = Utils.findRequiredViewAsType(source, R.id.success_layout, "field 'lSuccess'", LinearLayout.class);
    target.lblShowName = Utils.findRequiredViewAsType(source, R.id.lbl_show_name, "field 'lblShowName'", TextView.class);
    target.txtContactName = Utils.findRequiredViewAsType(source, R.id.txt_contact_name, "field 'txtContactName'", EditText.class);
    target.txtCelPhone = Utils.findRequiredViewAsType(source, R.id.txt_cell_phone, "field 'txtCelPhone'", EditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txtEmail'", EditText.class);
    // Each radio button is looked up once and used twice: cast into its field and given a click
    // listener that calls the matching handler.
    view = Utils.findRequiredView(source, R.id.rb_call, "field 'rbCall' and method 'callRadioButtonSelected'");
    target.rbCall = Utils.castView(view, R.id.rb_call, "field 'rbCall'", RadioButton.class);
    rbCallView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has processed the one
    // already taken, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callRadioButtonSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_text, "field 'rbText' and method 'textRadioButtonSelected'");
    target.rbText = Utils.castView(view, R.id.rb_text, "field 'rbText'", RadioButton.class);
    rbTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.textRadioButtonSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_email, "field 'rbEmail' and method 'emailRadioButtonSelected'");
    target.rbEmail = Utils.castView(view, R.id.rb_email, "field 'rbEmail'", RadioButton.class);
    rbEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailRadioButtonSelected();
      }
    });
    target.txtAdditionalInfo = Utils.findRequiredViewAsType(source, R.id.txt_additional_info, "field 'txtAdditionalInfo'", EditText.class);
    view = Utils.findRequiredView(source, R.id.business_card_image, "field 'ivBusinessCard' and method 'businessCardImagePressed'");
    target.ivBusinessCard = Utils.castView(view, R.id.business_card_image, "field 'ivBusinessCard'", ImageView.class);
    businessCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.businessCardImagePressed();
      }
    });
    target.txtSuccessMessage = Utils.findRequiredViewAsType(source, R.id.txt_success_message, "field 'txtSuccessMessage'", TextView.class);
    // The submit and OK buttons have no field in the activity; they are looked up only to attach
    // their handlers.
    view = Utils.findRequiredView(source, R.id.btn_submit_button, "method 'submitButtonPressed'");
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok_button, "method 'okButtonPressed'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    BadgeSetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The references are cleared so the activity no longer holds its views after unbinding.
    target.lForm = null;
    target.lSuccess = null;
    target.lblShowName = null;
    target.txtContactName = null;
    target.txtCelPhone = null;
    target.txtEmail = null;
    target.rbCall = null;
    target.rbText = null;
    target.rbEmail = null;
    target.txtAdditionalInfo = null;
    target.ivBusinessCard = null;
    target.txtSuccessMessage = null;

    // Each listener is removed from its kept view before that reference is dropped.
    rbCallView.setOnClickListener(null);
    rbCallView = null;
    rbTextView.setOnClickListener(null);
    rbTextView = null;
    rbEmailView.setOnClickListener(null);
    rbEmailView = null;
    businessCardView.setOnClickListener(null);
    businessCardView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
