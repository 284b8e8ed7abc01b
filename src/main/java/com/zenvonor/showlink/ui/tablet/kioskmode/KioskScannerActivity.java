/*
 * Provides the kiosk version of the scanner screen. It swaps in the kiosk layout and reports
 * itself as a kiosk to the base scanner. After the base setup it binds its logo view and fills it
 * with the current show's welcome image.
 */
package com.zenvonor.showlink.ui.tablet.kioskmode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.ui.ScannerActivity;

public class KioskScannerActivity extends ScannerActivity {
    @BindView(R.id.logoImageView)
    ImageView mImage;

    @Override
    protected int getLayoutId() {
        return R.layout.kiosk_scanner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        BasicShow show = SettingsManager.getInstance(this).getCurrentShow();
        // Any failure here is swallowed, including a missing current show or bad Base64, and the
        // logo keeps whatever the layout gives it. A payload that BitmapFactory cannot decode
        // gives a null bitmap, so no image is shown.
        try {
            byte[] decodedString = Base64.decode(show.getKioskWelcomeImg(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            mImage.setImageBitmap(decodedByte);
        } catch (Exception e) {

        }

    }

    @Override
    protected boolean isKiosk() {
        return true;
    }
}
