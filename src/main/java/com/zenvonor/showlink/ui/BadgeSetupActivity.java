/*
 * Collects contact details, a preferred contact method, a business card picture and badge data for
 * one show, then submits them as a badge setup request. onCreate reads the show id and name from
 * the launching intent and registers a local broadcast receiver. Tapping the card image starts the
 * scanner activity, and its result comes back through that receiver to fill bizCardImage and
 * badgeData. Submit validates the form and asks what to do when no badge data was captured. It
 * then queues the request and, on success, swaps the form for the success layout. The receiver
 * lives from onCreate until onDestroy.
 */
package com.zenvonor.showlink.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.utils.ActivityLoader;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Util;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.AppCallback;
import com.zenvonor.showlink.webservices.requests.BadgeSetupFormRequest;
import com.zenvonor.showlink.webservices.responses.BadgeSetupFormResponse;
import com.zenvonor.showlink.widget.NonFocusingScrollView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The view fields below are filled by BadgeSetupActivity_ViewBinding from the matching layout ids.
 */
public class BadgeSetupActivity extends MediaActivity {
    //View elements
    @BindView(R.id.scroll_view_layout)
    NonFocusingScrollView lForm;
    @BindView(R.id.success_layout)
    LinearLayout lSuccess;
    @BindView(R.id.lbl_show_name)
    TextView lblShowName;
    @BindView(R.id.txt_contact_name)
    EditText txtContactName;
    @BindView(R.id.txt_cell_phone)
    EditText txtCelPhone;
    @BindView(R.id.txt_email)
    EditText txtEmail;
    @BindView(R.id.rb_call)
    RadioButton rbCall;
    @BindView(R.id.rb_text)
    RadioButton rbText;
    @BindView(R.id.rb_email)
    RadioButton rbEmail;
    @BindView(R.id.txt_additional_info)
    EditText txtAdditionalInfo;
    @BindView(R.id.business_card_image)
    ImageView ivBusinessCard;
    @BindView(R.id.txt_success_message)
    TextView txtSuccessMessage;

    /**
     * Picture from the latest scan result; the form does not validate while it is null.
     */
    private Bitmap bizCardImage;
    /**
     * Show id from the SHOW_ID extra, or 0 when the launching intent lacks it.
     */
    private int showId = 0;
    /**
     * Contact method sent with the request: 0 until a radio button is tapped, then 1 for call, 2
     * for text and 3 for email, as set by the click handlers.
     */
    private int contact= 0;

    private BroadcastReceiver mScannerResultsReceiverBS;

    /**
     * Badge data from the latest scan; while it is empty, submit first asks about the missing
     * barcode.
     */
    String badgeData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.badge_setup);

        showId = getIntent().getIntExtra("SHOW_ID", 0);
        String showName = getIntent().getStringExtra("SHOW_NAME");

        lblShowName.setText(showName);

        registerScannerResults();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This pairs with the registration made in onCreate; without it the receiver would keep
        // getting broadcasts and hold this activity after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mScannerResultsReceiverBS);
    }

    @OnClick(R.id.rb_call)
    protected void callRadioButtonSelected(){
        contact = 1;
    }

    @OnClick(R.id.rb_text)
    protected void textRadioButtonSelected(){
        contact = 2;
    }

    @OnClick(R.id.rb_email)
    protected void emailRadioButtonSelected(){
        contact = 3;
    }

    @OnClick(R.id.business_card_image)
    protected void businessCardImagePressed(){
        openScannerActivity();
    }

    @OnClick(R.id.btn_submit_button)
    protected void submitButtonPressed(){
        // Validation comes first, so the missing-barcode prompt appears only for an otherwise
        // complete form.
        if (isValidForm()) {
            if (badgeData.isEmpty()) {
                noBarcodeAlert();
            } else {
                callRequestBadgeSetupService();
            }
        }
    }

    @OnClick(R.id.btn_ok_button)
    protected void okButtonPressed(){
        this.finish();
    }

    /**
     * Send the request with the info from the Badge Setup Page
     */
    private void callRequestBadgeSetupService() {
        // The progress bar shown here is hidden again on each callback path: success, service
        // error and connection error.
        showProgressBar("");

        AppCallback<BadgeSetupFormResponse> callback = new AppCallback<BadgeSetupFormResponse>(this) {
            @Override
            public void onSuccess(Call<BadgeSetupFormResponse> call, Response<BadgeSetupFormResponse> response) {
                hideProgressBar();

                // When success is false, the server's error message is toasted and the form stays
                // in place for another attempt.
                if (response.body().isSuccess()){
                    // The success message is set and the home/up button turned off only when an
                    // action bar exists. The success layout is shown either way, leaving the OK
                    // button, which finishes the activity.
                    if(getSupportActionBar() != null) {
                        txtSuccessMessage.setText(response.body().getMessage());
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        getSupportActionBar().setHomeButtonEnabled(false);
                    }

                    makeSuccessfulViewVisible();
                } else {
                    Toast.makeText(BadgeSetupActivity.this, response.body().getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onServiceError(Call<BadgeSetupFormResponse> call, Response<BadgeSetupFormResponse> response) {
                super.onServiceError(call, response);

                hideProgressBar();

                Toast.makeText(BadgeSetupActivity.this, getText(R.string.service_error_generic), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectionError(Call<BadgeSetupFormResponse> call, Throwable t) {
                super.onConnectionError(call, t);

                hideProgressBar();

                Toast.makeText(BadgeSetupActivity.this, getText(R.string.connection_error_generic), Toast.LENGTH_SHORT).show();
            }
        };

        // Field values are read at send time, and the business card bitmap is passed through
        // encodeBitmap.
        ApiManager.getInstanceService().requestBadgeSetup(new BadgeSetupFormRequest(showId,
                txtContactName.getText().toString(),
                txtCelPhone.getText().toString(),
                txtEmail.getText().toString(),
                contact,
                txtAdditionalInfo.getText().toString(),
                badgeData,
                encodeBitmap(bizCardImage))).enqueue(callback);
    }

    // Form must have a valid email address, contact name, cell number and business card
    private boolean isValidForm() {
        String contactName = txtContactName.getText().toString();
        String contactCell = txtCelPhone.getText().toString();
        String contactEmail = txtEmail.getText().toString();
        boolean valid = true;

        // The email is checked first, and a failure there shows only that toast; for example, an
        // empty name together with a bad email reports only the invalid email.
        if(!Util.isEmailValid(contactEmail)){
            valid = false;
            Toast.makeText(BadgeSetupActivity.this, (getString(R.string.badge_setup_invalid_email)), Toast.LENGTH_SHORT).show();

        } else if (contactName.isEmpty() || contactCell.isEmpty() || contactEmail.isEmpty() || bizCardImage == null){
            // The business card image counts as required alongside name, cell number and email.
            valid = false;
            Toast.makeText(BadgeSetupActivity.this, (R.string.badge_setup_fields_required), Toast.LENGTH_SHORT).show();

        }

        return valid;
    }

    // Change the view of the business card image
    private void imageHasChanged(Bitmap bitmap) {
        ivBusinessCard.setImageBitmap(bitmap);

        bizCardImage = bitmap;
    }

    // Show the success view in place of the form
    private void makeSuccessfulViewVisible() {
        // The form and success layouts are swapped in place rather than finishing the activity.
        lForm.setVisibility(View.GONE);
        lSuccess.setVisibility(View.VISIBLE);

        // The keyboard is closed for each of the four editable fields so it does not cover the
        // success view.
        closeKeyboard(txtContactName);
        closeKeyboard(txtCelPhone);
        closeKeyboard(txtEmail);
        closeKeyboard(txtAdditionalInfo);
    }

    // Open the camera activity from the business card image
    private void openScannerActivity() {
        ActivityLoader.startScannerForBadgeSetupActivity(this);
    }

    // Get the result from the camera activity
    private void registerScannerResults() {
        IntentFilter localFilter = new IntentFilter();
        // Only this action is subscribed to, and onReceive checks it again before handling the
        // intent.
        localFilter.addAction("bizcardResultsForBadgeSetup");

        mScannerResultsReceiverBS = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("bizcardResultsForBadgeSetup")){
                    processIntentFromScanning(intent);
                }
            }
        };

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // through that manager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mScannerResultsReceiverBS, localFilter);
    }

    // Process the intent that came from the camera activity
    private void processIntentFromScanning(Intent intent) {
        // An intent carrying biz_sdcard_error is handled as a camera failure, and the image and
        // badge data keep their earlier values.
        if (intent.hasExtra("biz_sdcard_error")){
            processCameraError();
        } else {
            // Otherwise the image comes from the BIZCARD extra, and badgeData is replaced with the
            // BIZCARD_INFO extra.
            getBitmapFromIntent(intent);
            badgeData = intent.getStringExtra("BIZCARD_INFO");
        }
    }

    // Alert the user that they did not add a bar code
    private void noBarcodeAlert() {
        String noBarcodeAlertTitle = getString(R.string.badge_setup_no_barcode);
        String yes = getString(R.string.badge_setup_yes);
        String no = getString(R.string.badge_setup_no);

        // A which value of 1 leads to the retake prompt; any other value submits the request
        // without badge data.
        AlertHelper.showPrompt(this, 0, ((dialog, which) -> {
            if (which == 1){
                rescanAlert();
            } else {
                callRequestBadgeSetupService();
            }
        }), DialogInterface.BUTTON_POSITIVE, noBarcodeAlertTitle, yes, no);
    }

    // Give an alert to let the user know if they want to take a picture of the barcode
    private void rescanAlert() {
        String repeatAlertMessage = getString(R.string.badge_setup_repeat_picture);
        String ok = getString(R.string.okButton);

        // Only a which value of 1 reopens the scanner; any other value leaves the form as it is.
        AlertHelper.showPrompt(this, 0, ((dialog, which) -> {
            if (which == 1){
                openScannerActivity();
            }
        }), DialogInterface.BUTTON_POSITIVE, repeatAlertMessage, ok, null);
    }

    /**
     * Util function in order to get an image from the activity scanner
     * @param data, the data coming back from the camera activity
     */
    public void getBitmapFromIntent(Intent data) {
        // BIZCARD holds a URI string. It is resolved to a path by getRealPathFromURI, decoded into
        // a bitmap, then shown and stored through imageHasChanged.
        Bitmap image = convertImageUriToBitmap(getRealPathFromURI(Uri.parse(data.getStringExtra("BIZCARD"))));
        imageHasChanged(image);
    }

    private void processCameraError() {
        showErrorMessage(R.string.camera_error);
    }
}
