/*
 * Checks that DecoderHelper.decodeBadgeLead turns a camera-scanned badge string into a Lead by
 * following a show's badge key. It also checks that a key using a delimiter that is not loaded
 * into BadgeDelimiterManager makes the call throw ShowLinkException.
 */
package com.zenvonor.showlink.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.BadgeKeyDelimiter;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.exception.ShowLinkException;
import com.zenvonor.showlink.managers.BadgeDelimiterManager;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

public class DecoderHelperTest extends AppTest {
    @Before
    public void storeDelimiters() {
        // The pipe is stored with its regex-escaped form before the manager loads, so the loaded
        // delimiters include it.
        DataAccess.getInstance().insertBadgeKeyDelimiter(Collections.singletonList(new BadgeKeyDelimiter("|", "\\|")));
        BadgeDelimiterManager.getInstance().loadBadgeLimiters();
    }

    private static BadgeKeyInfo scan(String content) {
        BadgeKeyInfo info = new BadgeKeyInfo();
        info.deviceType = Global.DeviceType.CAMERA;
        info.content = content;
        return info;
    }

    @Test
    public void badgeFieldsFollowTheShowsKey() throws ShowLinkException {
        // The content has six pipe-separated fields, with the fifth empty; the key maps them so
        // that the sixth becomes the email.
        Lead lead = DecoderHelper.decodeBadgeLead(scan("R1001|Jane|Doe|Acme||jane@acme.example"), "1|CABE1P", new BasicShow());

        assertEquals("R1001", lead.getRegistrationId());
        assertEquals("Jane", lead.getFirstName());
        assertEquals("Doe", lead.getLastName());
        assertEquals("Acme", lead.getCompany());
        assertEquals("jane@acme.example", lead.getEmail());
    }

    @Test
    public void aKeyWithAnUnknownDelimiterIsADecodingError() {
        // Only the pipe was stored, so no stored delimiter is a semicolon, which both the content
        // and the key use.
        assertThrows(ShowLinkException.class,
                () -> DecoderHelper.decodeBadgeLead(scan("R1001;Jane"), "1;CA", new BasicShow()));
    }
}
