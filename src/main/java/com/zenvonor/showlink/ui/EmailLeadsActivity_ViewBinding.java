/*
 * Wires EmailLeadsActivity's annotated fields and handlers to its views: it finds each required
 * view, stores it in the target's field, forwards To text changes to onTextChanged, and routes the
 * Send and Cancel clicks to sendEmail and cancelEmail. References to the wired views are kept so
 * unbind can detach the watcher and listeners and null the target's fields.
 */
package com.zenvonor.showlink.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.widget.ContactsAutoComplete;

public class EmailLeadsActivity_ViewBinding implements Unbinder {
  private EmailLeadsActivity target;

  private View textToView;

  private TextWatcher textToTextWatcher;

  private View sendButtonView;

  private View cancelButtonView;

  public EmailLeadsActivity_ViewBinding(EmailLeadsActivity target) {
    // With no explicit source, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public EmailLeadsActivity_ViewBinding(final EmailLeadsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field description when the id is missing or has
    // another type.
    target.textSubject = Utils.findRequiredViewAsType(source, R.id.textSubject, "field 'textSubject'", EditText.class);
    target.textBody = Utils.findRequiredViewAsType(source, R.id.textBody, "field 'textBody'", EditText.class);
    // The To view is looked up once and used both for the field and the text watcher.
    view = Utils.findRequiredView(source, R.id.textTo, "field 'textTo' and method 'onTextChanged'");
    target.textTo = Utils.castView(view, R.id.textTo, "field 'textTo'", ContactsAutoComplete.class);
    textToView = view;
    // Only onTextChanged is forwarded; the before and after hooks are empty.
    textToTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(textToTextWatcher);
    view = Utils.findRequiredView(source, R.id.btn_send_email, "field 'mSendButton' and method 'sendEmail'");
    target.mSendButton = Utils.castView(view, R.id.btn_send_email, "field 'mSendButton'", Button.class);
    sendButtonView = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap sends at most one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmail();
      }
    });
    // Cancel has no field; its view is kept only so its listener can be removed in unbind.
    view = Utils.findRequiredView(source, R.id.btn_cancel_email, "method 'cancelEmail'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelEmail();
      }
    });
  }

  @Override
  public void unbind() {
    EmailLeadsActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of failing on nulled
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textSubject = null;
    target.textBody = null;
    target.textTo = null;
    target.mSendButton = null;

    ((TextView) textToView).removeTextChangedListener(textToTextWatcher);
    textToTextWatcher = null;
    textToView = null;
    // Listeners are cleared so the views no longer hold references back to the activity.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
