/*
 * Shows modal dialogs on behalf of an Activity: single-button alerts and two-button prompts. Every
 * showAlert overload funnels into the five-argument form, and both showPrompt forms go into the
 * seven-argument one. The overloads fill in -1 for "no title" and an id that the listener gets
 * back. Both core methods post the dialog work to a Handler and check, when it runs, that the
 * activity is neither finishing nor destroyed. The pressed button is reported through
 * AlertDialogListener as 1 for OK or yes and 2 for no.
 */
package com.zenvonor.showlink.utils;

import android.app.Activity;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.zenvonor.showlink.R;

public class AlertHelper implements IAlertHelperIds {

    public static void showAlert(final Activity activity, String text) {
        // A title of -1 means no title is set; the id -1 is only ever passed back to a listener,
        // and this overload has none.
        AlertHelper.showAlert(activity, -1, text, -1);
    }

    public static void showAlert(final Activity activity, String text, int id) {
        AlertHelper.showAlert(activity, -1, text, id);

    }

    public static void showAlert(final Activity activity, String text,
            final AlertDialogListener listener) {
        AlertHelper.showAlert(activity, listener, -1, text, -1);
    }

    public static void showAlert(final Activity activity, final AlertDialogListener listener,
            final int title, final String message, final int id) {
        LogHelper.log("Show alert message: " + message);
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. Posting defers the dialog, so the activity's state is checked when the
        // dialog is built, not when it was requested.
        new Handler().post(() -> {
            boolean destroyed = activity.isDestroyed();
            AlertDialog.Builder builder = !activity.isFinishing() && !destroyed ? createBuilder(activity) : null;

            if (builder != null) {
                builder = createBuilder(activity);
                if (builder != null) {
                    if (title != -1) {
                        builder.setTitle(title);
                    }

                    builder.setMessage(message);

                    builder.setNeutralButton(R.string.okButton, (dialog, which) -> {
                        if (listener != null) {
                            listener.onDialogClosed(id, 1);
                        }
                        dialog.cancel();
                    });

                    AlertDialog dialog = builder.create();
                    // Neither the back button nor a tap outside dismisses it, so the OK button,
                    // and with it the listener call, is the only way out.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.show();
                }
            }
        });

    }

    public static void showAlert(final Activity activity, final AlertDialogListener listener,
            String text, int id) {
        AlertHelper.showAlert(activity, listener, -1, text, id);

    }

    public static void showAlert(final Activity activity, final int title, final String message) {
        // Unlike the other overloads without a listener, this one passes id 0 instead of -1.
        AlertHelper.showAlert(activity, title, message, 0);
    }

    public static void showAlert(final Activity activity, final int title, final String message,
            final int id) {
        AlertHelper.showAlert(activity, null, title, message, id);
    }

    public static void showPrompt(final Activity activity,
            final int id,
            final AlertDialogListener listener,
            final int title,
            final String message,
            final String yesText,
            final String noText) {
        LogHelper.log("Show prompt message: " + message);
        new Handler().post(() -> {
            boolean destroyed = activity.isDestroyed();
            AlertDialog.Builder builder = !activity.isFinishing() && !destroyed ? createBuilder(activity) : null;
            if (builder != null) {
                if (title != -1) {
                    builder.setTitle(title);
                }

                builder.setMessage(message);

                // Not cancelable, so dismissal goes through yes (which 1) or no (which 2).
                builder.setCancelable(false);

                builder.setPositiveButton(yesText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDialogClosed(id, 1);
                    }
                    dialog.cancel();
                });

                builder.setNegativeButton(noText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDialogClosed(id, 2);
                    }
                    dialog.cancel();
                });
                builder.create().show();
            }
        });

    }

    public static void showPrompt(final Activity activity,
            final AlertDialogListener listener,
            final int title,
            final String message,
            final String yesText,
            final String noText) {

        // Defaults the id to 0.
        showPrompt(activity, 0, listener, title, message, yesText, noText);

    }

    /**
     * Returns null for a null or finishing activity, which the callers treat as "show nothing";
     * destroyed activities are screened by the callers, not here.
     */
    public static AlertDialog.Builder createBuilder(Activity activity) {
        boolean activityAlive = activity != null && !activity.isFinishing();
        return activityAlive ? new AlertDialog.Builder(activity) : null;
    }

    public interface AlertDialogListener {

        /**
         * which is 1 for the OK or positive button and 2 for the negative one.
         */
        void onDialogClosed(int id, int which);
    }
}
