/*
 * Mails the current show's lead list. With the home at Promo Expo, the email screen sends to a
 * typed address, and the newest file in target/stub-server/outbox must name both that address and
 * the show.
 */
package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EmailLeadsTest extends AppTest {
    @Test
    public void theShowsLeadListIsMailedThroughTheServer() throws Exception {
        homeAtPromoExpo();
        EmailLeadsActivity email = launch(EmailLeadsActivity.class, null);
        ((EditText) email.findViewById(R.id.textTo)).setText("boss@acme.example");
        email.findViewById(R.id.btn_send_email).performClick();

        // The neutral button closes the dialog shown after sending; the screen then finishes.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(email::isFinishing);
        // The outbox may hold earlier mails, so the newest by modification time is taken.
        File[] outbox = new File("target/stub-server/outbox").listFiles();
        File newest = outbox[0];
        for (File mail : outbox) {
            newest = mail.lastModified() > newest.lastModified() ? mail : newest;
        }
        String mail = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.contains("boss@acme.example") && mail.contains("Promo Expo"));
    }
}
