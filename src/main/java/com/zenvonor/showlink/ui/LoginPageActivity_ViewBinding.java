/*
 * Connects the layout's views to LoginPageActivity. The constructor looks up each required view by
 * id, fills the activity's view fields and attaches listeners that forward events to the
 * activity's handlers. It keeps its own references to those views and watchers so they can be
 * detached later. unbind reverses this, nulling the activity fields and removing each listener,
 * and can run only once.
 */
package com.zenvonor.showlink.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class LoginPageActivity_ViewBinding implements Unbinder {
  private LoginPageActivity target;

  private View usernameView;

  private TextWatcher usernameTextWatcher;

  private View passwordView;

  private TextWatcher passwordTextWatcher;

  private View signInButtonView;

  private View biometricAuthButtonView;

  private View scanLoginButtonView;

  @UiThread
  public LoginPageActivity_ViewBinding(LoginPageActivity target) {
    // Uses the window's decor view as the search root, so the content view must be set first or
    // the required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginPageActivity_ViewBinding(final LoginPageActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webLogin, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.txtLogin, "field 'usernameEditText' and method 'onTextChanged'");
    target.usernameEditText = Utils.castView(view, R.id.txtLogin, "field 'usernameEditText'", EditText.class);
    usernameView = view;
    // Both text fields call target.onTextChanged, so the button state follows either field; the
    // before and after callbacks do nothing.
    usernameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(usernameTextWatcher);
    view = Utils.findRequiredView(source, R.id.txtPassword, "field 'passwordEditText', method 'onEditorAction', and method 'onTextChanged'");
    target.passwordEditText = Utils.castView(view, R.id.txtPassword, "field 'passwordEditText'", EditText.class);
    passwordView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.onEditorAction(event);
      }
    });
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'signInButton' and method 'onSignInClick'");
    target.signInButton = Utils.castView(view, R.id.btnLogin, "field 'signInButton'", Button.class);
    signInButtonView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSignInClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBiometric, "field 'biometricAuthButton' and method 'showBiometricPrompt'");
    target.biometricAuthButton = view;
    biometricAuthButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showBiometricPrompt();
      }
    });
    // The scan button has no activity field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.btnScanLogin, "method 'onScanLoginClick'");
    scanLoginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScanLoginClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginPageActivity target = this.target;
    // Throws on a second call because target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields means they cannot be used after unbind.
    target.webView = null;
    target.usernameEditText = null;
    target.passwordEditText = null;
    target.signInButton = null;
    target.biometricAuthButton = null;

    ((TextView) usernameView).removeTextChangedListener(usernameTextWatcher);
    usernameTextWatcher = null;
    usernameView = null;
    ((TextView) passwordView).setOnEditorActionListener(null);
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
    signInButtonView.setOnClickListener(null);
    signInButtonView = null;
    biometricAuthButtonView.setOnClickListener(null);
    biometricAuthButtonView = null;
    scanLoginButtonView.setOnClickListener(null);
    scanLoginButtonView = null;
  }
}
