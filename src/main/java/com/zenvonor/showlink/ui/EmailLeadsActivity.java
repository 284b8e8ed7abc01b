/*
 * Lets the user email the current show's lead list: subject and body are prefilled with the show
 * name, and Send stays disabled until the To field has text. Sending posts the show id and the
 * three texts in one request, showing a progress bar that each callback hides. Alerts with dialog
 * id 1, shown on success and when opened with SHOW_EMAIL_MSG, close the screen when dismissed.
 */
package com.zenvonor.showlink.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Permission;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.AppCallback;
import com.zenvonor.showlink.webservices.requests.EmailLeadsRequest;
import com.zenvonor.showlink.webservices.responses.BaseResponse;
import com.zenvonor.showlink.widget.ContactsAutoComplete;

import retrofit2.Call;
import retrofit2.Response;

public class EmailLeadsActivity extends BaseActivity implements AlertHelper.AlertDialogListener {

    @BindView(R.id.textTo)
    ContactsAutoComplete textTo;

    @BindView(R.id.textSubject)
    EditText textSubject;

    @BindView(R.id.textBody)
    EditText textBody;

    @BindView(R.id.btn_send_email)
    Button mSendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_leads);

        // Missing contacts permission is requested here, but a denial only shows a toast and the
        // screen stays usable.
        if (!checkPermission(Permission.CONTACTS)) {
            requestPermission(Permission.CONTACTS);
        }

        // The bound views are used right after setContentView, so they must already be bound by
        // then; Send starts disabled because the To field starts empty.
        mSendButton.setEnabled(false);
        SettingsManager manager = SettingsManager.getInstance(this);
        // Requires a current show to be set in SettingsManager; its name fills both the subject
        // and the body template.
        textSubject.setText(manager.getCurrentShow().getName());
        textBody.setText(getString(R.string.email_leads_body, manager.getCurrentShow().getName()));
        textTo.requestFocus();

        Intent intent = getIntent();
        // Defaults to false, so the pending-leads alert appears only when the caller sets the
        // extra.
        if (intent.getBooleanExtra("SHOW_EMAIL_MSG", false)) {
            AlertHelper.showAlert(this, this,
                    R.string.alert,
                    getString(R.string.email_pending_leads),
                    1);
        }
    }

    @OnClick(R.id.btn_send_email)
    protected void sendEmail() {
        // The show id is read at send time, not cached from onCreate.
        int acctShowID = SettingsManager.getInstance(this).getCurrentShow().getAcctShowID();

        String to = textTo.getText().toString();
        String subject = textSubject.getText().toString();
        String body = textBody.getText().toString();

        // Every callback below hides the progress bar, so it never stays visible after the call
        // finishes.
        setVisibleProgressBar(true, getString(R.string.sending_email));

        Call<BaseResponse> call = ApiManager.getInstanceService().
                emailLeadList(new EmailLeadsRequest(acctShowID, to, subject, body));
        call.enqueue(new AppCallback<BaseResponse>(this) {
            @Override
            public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Uses dialog id 1, so dismissing the confirmation closes the screen through
                // onDialogClosed.
                AlertHelper.showAlert(EmailLeadsActivity.this, EmailLeadsActivity.this,
                        getString(R.string.email_sent), 1);
                setVisibleProgressBar(false, null);
            }

            @Override
            public void onServiceError(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Shows the server's error message from the response body; the screen stays open
                // so the user can retry.
                AlertHelper.showAlert(EmailLeadsActivity.this, response.body().getErrorMessage());
                setVisibleProgressBar(false, null);
            }

            @Override
            public void onConnectionError(Call<BaseResponse> call, Throwable t) {
                // The base handling for connection errors runs first, and then the progress bar is
                // hidden.
                super.onConnectionError(call, t);
                setVisibleProgressBar(false, null);
            }
        });
    }

    @OnClick(R.id.btn_cancel_email)
    public void cancelEmail() {
        finish();
    }

    @OnTextChanged(R.id.textTo)
    public void onTextChanged(CharSequence text) {
        // Example: typing one character enables Send, and clearing the field back to length 0
        // disables it.
        mSendButton.setEnabled(text.length() > 0);
    }

    @Override
    public void onDialogClosed(int dialogId, int which) {
        // The base handling runs first, and only dialog id 1 finishes the screen; other ids leave
        // it open.
        super.onDialogClosed(dialogId, which);
        if (dialogId == 1) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (!werePermissionsGranted(grantResults)) {
            Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
        }
    }
}
