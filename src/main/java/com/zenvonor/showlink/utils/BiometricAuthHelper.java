/*
 * Manages biometric sign-in for a BaseActivity through the AndroidX biometric library. The
 * constructor decides once whether the device can authenticate. It also decides whether biometric
 * sign-in is on, which needs device support, the stored USE_BIOMETRIC preference and an existing
 * session token. showBiometricEnableDialog asks the user to opt in and saves the answer to that
 * preference. showBiometricPrompt runs the system prompt and calls its listener, on the UI thread,
 * only on success. Authentication callbacks arrive on a private single-thread executor, so each UI
 * step inside them is moved back with runOnUiThread.
 */
package com.zenvonor.showlink.utils;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.ui.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BiometricAuthHelper {

    private BaseActivity activity;

    private boolean deviceSupportsBiometric;
    /**
     * Both flags are fixed at construction; saving a new preference later does not change
     * isBiometricAuthOn for this instance.
     */
    private boolean isBiometricAuthOn;

    private BiometricPrompt biometricPrompt;
    /**
     * Background thread on which BiometricPrompt delivers its callbacks; each helper instance
     * creates its own.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public BiometricAuthHelper(BaseActivity baseActivity) {
        activity = baseActivity;
        BiometricManager biometricManager = BiometricManager.from(baseActivity);
        // Only BIOMETRIC_SUCCESS counts; any other status, such as no hardware or nothing
        // enrolled, means unsupported.
        deviceSupportsBiometric =
                biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        isBiometricAuthOn =
                deviceSupportsBiometric && isBiometricPreference()
                        && Global.existSessionToken(activity);
    }

    public void showBiometricEnableDialog(boolean force, final BiometricDialogListener listener) {
        // Because && binds before ||, the listener closes at once when the device lacks support,
        // or when sign-in is already on and force is false; force reopens the question only on
        // supported devices.
        if (!force && isBiometricAuthOn || !deviceSupportsBiometric) {
            listener.onClose();
        } else {
            // The prompt's callback saves true for yes (which 1) and false for no (which 2), then
            // closes the listener either way.
            AlertHelper.showPrompt(activity,
                                   (id, which) -> {
                                       saveBiometricPreference(which == 1);
                                       listener.onClose();
                                   },
                                   R.string.action_sign_in_with_biometric,
                                   activity.getString(R.string.biometric_auth_content),
                                   activity.getString(android.R.string.yes),
                                   activity.getString(android.R.string.no));
        }
    }

    private boolean isBiometricPreference() {
        return Global.getPreferenceBool(activity, "USE_BIOMETRIC");
    }

    private void saveBiometricPreference(boolean useBiometric) {
        Global.savePreference(activity, "USE_BIOMETRIC", useBiometric);
    }

    public void showBiometricPrompt(BiometricAuthenticationListener listener) {
        BiometricPrompt.PromptInfo promptInfo =
                new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(activity.getString(R.string.action_sign_in_with_biometric))
                        .setSubtitle(activity.getString(R.string.biometric_login_subtitle))
                        .setNegativeButtonText(activity.getString(android.R.string.cancel))
                        .build();

        // A new BiometricPrompt is built on every call and kept in the field so the callbacks
        // below can cancel it.
        biometricPrompt = new BiometricPrompt(activity,
                                              executor,
                                              new BiometricPrompt.AuthenticationCallback() {
                                                  // Formats the string resource with args into a short
                                                  // toast; it is called only inside runOnUiThread
                                                  // blocks, since the surrounding callbacks run on the
                                                  // executor thread.
                                                  void showError(int res, Object... args) {
                                                      Toast.makeText(
                                                              activity.getApplicationContext(),
                                                              activity.getString(res, args),
                                                              Toast.LENGTH_SHORT).show();
                                                  }

                                                  @Override
                                                  public void onAuthenticationError(
                                                          int errorCode,
                                                          @NonNull CharSequence errString) {
                                                      super.onAuthenticationError(errorCode,
                                                                                  errString);
                                                      activity.runOnUiThread(() -> {
                                                          showError(R.string.authentication_error,
                                                                    errString);
                                                          // Pressing the negative (cancel) button arrives as
                                                          // ERROR_NEGATIVE_BUTTON; it still shows the error
                                                          // toast and then cancels the prompt.
                                                          if (errorCode
                                                                  == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                                                              biometricPrompt.cancelAuthentication();
                                                          }
                                                      });
                                                  }

                                                  @Override
                                                  public void onAuthenticationFailed() {
                                                      // A rejected attempt only shows a toast; no cancel
                                                      // is issued here.
                                                      super.onAuthenticationFailed();
                                                      activity.runOnUiThread(
                                                              () -> showError(
                                                                      R.string.authentication_failed));
                                                  }

                                                  @Override
                                                  public void onAuthenticationSucceeded(
                                                          @NonNull
                                                                  BiometricPrompt.AuthenticationResult result) {
                                                      super.onAuthenticationSucceeded(result);
                                                      // The listener is queued onto the UI thread, while
                                                      // cancelAuthentication runs at once on the executor
                                                      // thread and may finish before the listener does.
                                                      activity.runOnUiThread(
                                                              listener::onAuthenticated);
                                                      biometricPrompt.cancelAuthentication();
                                                  }
                                              });

        biometricPrompt.authenticate(promptInfo);
    }

    public boolean isBiometricAuthOn() {
        return isBiometricAuthOn;
    }

    public interface BiometricDialogListener {
        void onClose();
    }

    public interface BiometricAuthenticationListener {
        void onAuthenticated();
    }

}
