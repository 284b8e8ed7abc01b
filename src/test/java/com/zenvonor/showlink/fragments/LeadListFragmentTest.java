/*
 * Tests the lead list on a phone, where it is a separate activity opened for a result, and on a
 * tablet, where it is a fragment beside the current lead. Both tests build their home screens and
 * scan badges with helpers from ScanLeadFragmentTest. names and position read rows through
 * LeadListAdapter's display name. Each test checks that a deletion removes the row and leaves one
 * row in the database marked Deleted and not IsLoad.
 */
package com.zenvonor.showlink.fragments;

import static com.zenvonor.showlink.fragments.ScanLeadFragmentTest.BADGE;
import static com.zenvonor.showlink.fragments.ScanLeadFragmentTest.deviceId;
import static com.zenvonor.showlink.fragments.ScanLeadFragmentTest.homeWithShow1001;
import static com.zenvonor.showlink.fragments.ScanLeadFragmentTest.page;
import static com.zenvonor.showlink.fragments.ScanLeadFragmentTest.scan;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.adapters.LeadListAdapter;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.ui.LeadListActivity;
import com.zenvonor.showlink.ui.LoginPageActivity;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.ui.tablet.ScanLeadTabletActivity;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.requests.LeadUploadRequest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeadListFragmentTest extends AppTest {
    /**
     * A badge scan whose fields are separated by "|". It yields the lead whose display name the
     * assertions below expect after the BADGE lead's.
     */
    static final String JOHN = "R1002|John|Smith|Buyer|Gift Corner|555-0101|john@giftcorner.example";

    /** A lead of show 1001 that another device of the account sent to the server. */
    static void leadFromAnotherDevice(ScanLeadActivity home) throws IOException {
        // Gives the lead a different device id and the current show, then uploads it through the
        // API service; execute blocks until the server has answered.
        Lead lead = new Lead();
        lead.setRegistrationId("R1003");
        lead.setFirstName("Ann");
        lead.setLastName("Other");
        lead.setDeviceId("device-2");
        lead.setAcctShow(SettingsManager.getInstance(home).getCurrentShow());
        ApiManager.getInstanceService().uploadLeads(new LeadUploadRequest(1001, new ArrayList<>(Collections.singletonList(lead)))).execute();
    }

    /**
     * Sorted, so that assertions do not depend on the list's own row order.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(LeadListAdapter.getDisplayName(((LeadListAdapter) list.getAdapter()).getLead(i)));
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Returns -1 when no row has that display name.
     */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (LeadListAdapter.getDisplayName(((LeadListAdapter) list.getAdapter()).getLead(i)).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void thePhonesLeadListSearchesFiltersDeletesAndOpensLeads() throws IOException {
        ScanLeadActivity home = homeWithShow1001();
        scan(home, BADGE);
        leadFromAnotherDevice(home);
        // The upload that follows this scan also brings back the lead from the other device, so
        // the list holds three leads.
        String john = scan(home, JOHN).getCurrentLead().getGuid(); // its upload also brings the other device's lead
        home.findViewById(R.id.actionbar_button_leads).performClick();
        // The leads button starts the list for a result; the same request later delivers that
        // result back to home.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // A separate instance is recreated as a rotation would recreate it, and exactly one
        // fragment must fill its placeholder afterwards.
        assertEquals(1, fragmentsAfterRotation(launch(LeadListActivity.class, request)));
        // A fresh instance for the rest of the test, so the recreated one plays no further part.
        LeadListActivity leads = launch(LeadListActivity.class, request);
        ListView list = leads.findViewById(android.R.id.list);
        assertEquals("[Ann Other, Jane Doe, John Smith]", names(list).toString());

        ((EditText) leads.findViewById(R.id.searchField)).setText("smith");
        assertEquals("[John Smith]", names(list).toString());
        ((EditText) leads.findViewById(R.id.searchField)).setText("");
        // Lets clearing the search take effect before the filter changes.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) leads.findViewById(R.id.filter_text)).setSelection(1); // this device
        // Filtering finishes asynchronously, so the test waits until the other device's lead has
        // left the list.
        waitFor(() -> names(list).size() == 2);
        assertEquals("[Jane Doe, John Smith]", names(list).toString());

        // The newest lead, first in the home screen's pages, goes; the pages follow the list.
        list.setItemChecked(position(list, "John Smith"), true);
        // Checking a row starts the list's multi-choice action mode; the mode is read from
        // ListView's private field so that its delete item can be run.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertEquals("[Jane Doe]", names(list).toString());
        // The delete is soft: exactly one row with this GUID remains, with Deleted true and IsLoad
        // false.
        assertEquals(1, DataAccess.getInstance().countOf(Lead.class, new String[]{"GUID", "Deleted", "IsLoad"}, new Object[]{john, true, false}));

        // Clicking a row sets the list's result, which is then handed to home by hand as the
        // system would return it.
        shadowOf(list).performItemClick(position(list, "Jane Doe"));
        shadowOf(home).receiveResult(request, shadowOf(leads).getResultCode(), shadowOf(leads).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jane", page(home).getCurrentLead().getFirstName());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void theTabletsSideListOpensAndDeletesLeads() {
        deviceId();
        LoginPageActivity login = signIn("staff2", "staff123"); // no rotate-to-scan setting: the list shows beside the lead
        // Declines the biometric offer, as home() does.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The tablet qualifiers make sign-in start the tablet home activity, which follow checks.
        ScanLeadActivity home = pickPromoExpo(follow(login, ScanLeadTabletActivity.class));
        String jane = scan(home, BADGE).getCurrentLead().getGuid();
        scan(home, JOHN);
        // On a tablet the list is a fragment inside the home screen rather than an activity of its
        // own.
        LeadListFragment side = (LeadListFragment) home.getSupportFragmentManager().findFragmentById(R.id.leadlist_fragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.leadlist_fragment).getVisibility());
        ListView list = side.getListView();
        // The side list fills asynchronously, so the test waits until both scanned leads are in
        // it.
        waitFor(() -> names(list).size() == 2);

        shadowOf(list).performItemClick(position(list, "Jane Doe"));
        waitFor(() -> "Jane".equals(page(home).getCurrentLead().getFirstName()));

        list.getChildAt(position(list, "Jane Doe")).performLongClick();
        // The long-click menu is a framework AlertDialog, not the androidx one that dialog() waits
        // for, so it is read from ShadowDialog directly.
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0); // Delete
        assertEquals("[John Smith]", names(list).toString());
        // The same soft-delete check as on the phone, this time for the lead deleted from the side
        // list.
        assertEquals(1, DataAccess.getInstance().countOf(Lead.class, new String[]{"GUID", "Deleted", "IsLoad"}, new Object[]{jane, true, false}));
    }
}
