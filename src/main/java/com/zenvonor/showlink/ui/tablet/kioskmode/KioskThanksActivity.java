/*
 * Shows the thank-you page after a kiosk scan and then returns to the welcome screen by itself.
 * onCreate fills the message and logo from the current show. Each resume starts a one-shot timer
 * and each pause cancels it. When the timer fires after AUTO_CLOSE_KIOSK_MILLISECONDS, the
 * activity navigates up to KioskWelcomeActivity.
 */
package com.zenvonor.showlink.ui.tablet.kioskmode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import butterknife.BindView;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.ui.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class KioskThanksActivity extends BaseActivity {
    /**
     * A new Timer replaces this one on every resume, and only the latest one is cancelled on
     * pause.
     */
    private Timer closeTimer;

    @BindView(R.id.logoImageView)
    ImageView image;

    @BindView(R.id.kiosk_mode_title)
    TextView title;

    @BindView(R.id.kiosk_thank_you_message)
    TextView message;


    private static final long AUTO_CLOSE_KIOSK_MILLISECONDS = 5000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_mode_thanks);
        BasicShow show = SettingsManager.getInstance(this).getCurrentShow();
        title.setText("");
        message.setText(show.getKioskThankYouPageText());
        // A decode failure is ignored, and the logo stays as the layout left it.
        try {
            byte[] decodedString = Base64.decode(show.getKioskWelcomeImg(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            image.setImageBitmap(decodedByte);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // These flags are set again on every resume, so the page stays full screen with the
        // display awake while it counts down.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startCloseTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCloseTimer();
    }

    private void stopCloseTimer() {
        if (closeTimer != null) {
            closeTimer.cancel();
        }
    }

    public void startCloseTimer() {
        closeTimer = new Timer();
        // The task runs on the timer's own thread 5000 ms after the resume, unless onPause has
        // cancelled it first.
        closeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                NavUtils.navigateUpTo(KioskThanksActivity.this, new Intent(KioskThanksActivity.this, KioskWelcomeActivity.class));
            }
        }, AUTO_CLOSE_KIOSK_MILLISECONDS);
    }

}
