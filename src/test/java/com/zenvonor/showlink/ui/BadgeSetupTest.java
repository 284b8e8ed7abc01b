/*
 * Follows a show without a badge key from the show list into the badge setup form. The test fills
 * the contact fields, delivers a business-card image and text by the local broadcast a card scan
 * would send, and submits the form. The test server must receive exactly one form. The page must
 * show a thank-you message built from the contact name, the show's name and the email.
 */
package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.BasicShow;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class BadgeSetupTest extends AppTest {
    @Test
    public void aShowWithoutBadgeKeySendsTheSetupFormAndShowsTheServersAnswer() throws Exception {
        home();
        ShowListActivity shows = launch(ShowListActivity.class, null);
        ListView list = shows.findViewById(android.R.id.list);
        // Waiting for more than one show means the list has loaded before it is searched.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int position = 0;
        // Searches by name. If no show matches, the loop runs past the end and getItem throws.
        while (!"Regional Gift Show".equals(((BasicShow) list.getAdapter().getItem(position)).getName())) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        // Picking that show asks first, and accepting opens badge setup.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BadgeSetupActivity setup = follow(shows, BadgeSetupActivity.class);

        ((EditText) setup.findViewById(R.id.txt_contact_name)).setText("Jane Doe");
        ((EditText) setup.findViewById(R.id.txt_cell_phone)).setText("555-0100");
        ((EditText) setup.findViewById(R.id.txt_email)).setText("jane@acme.example");
        // A small blank JPEG in the cache directory is the card image the broadcast points to.
        File card = new File(setup.getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(card)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalBroadcastManager.getInstance(setup).sendBroadcast(new Intent("bizcardResultsForBadgeSetup")
                .putExtra("BIZCARD", card.getAbsolutePath()).putExtra("BIZCARD_INFO", "R1|Jane|Doe"));
        // Idling lets the receiver take in the card before the form is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.btn_submit_button).performClick();

        TextView message = setup.findViewById(R.id.txt_success_message);
        waitFor(() -> message.getText().length() > 0);
        assertEquals(1, server.forms().size());
        assertEquals("Thank you, Jane Doe. Your badge setup request for Regional Gift Show was received; "
                + "we will contact you at jane@acme.example.", message.getText().toString());
    }
}
