/*
 * Drives the lead page of the home screen as a user would: a badge is scanned and uploaded, then
 * fields, ratings, choice dialogs, item lists and the email button are used. Each test reads the
 * lead back from the database to check the result. The static helpers are shared with other tests.
 * homeWithShow1001 gives the home screen of the show, scan delivers a camera result by local
 * broadcast and waits for the page and the upload, page finds the lead fragment on screen, and
 * started skips past unrelated launched activities. Edits and item changes are expected to leave
 * the lead marked as not uploaded, so they are sent again.
 */
package com.zenvonor.showlink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.entities.LeadItem;
import com.zenvonor.showlink.managers.SyncLeadManager;
import com.zenvonor.showlink.scannerUtils.BadgeKeyCodeUtils;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;
import com.zenvonor.showlink.ui.ItemListActivity;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.utils.Global;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public class ScanLeadFragmentTest extends AppTest {
    /**
     * Pipe-separated badge text. scan takes the second field as the first name, and the email test
     * expects the last field as the lead's address.
     */
    static final String BADGE = "R1001|Jane|Doe|Purchasing Manager|Acme Promotional Products|555-0100|jane.doe@acme.example";

    /** The page the pager shows. */
    static ScanLeadFragment page(ScanLeadActivity home) {
        // The pager can hold several lead fragments at once; only the resumed one is the page on
        // screen. Returns null while no lead page is resumed, and callers poll until it isn't.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScanLeadFragment && fragment.isResumed()) {
                return (ScanLeadFragment) fragment;
            }
        }
        return null;
    }

    /** Taps the view; ButterKnife takes one tap per main looper turn. */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, so the next tap is not swallowed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen after sign-in as demo, show 1001 picked and its details stored. */
    static ScanLeadActivity homeWithShow1001() {
        deviceId();
        return homeAtPromoExpo();
    }

    /** The device's id, which Robolectric leaves unset. */
    static void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /** Scans the badge with the camera, as ScannerActivity reports it; returns its page once uploaded. */
    static ScanLeadFragment scan(ScanLeadActivity home, String badge) {
        // Splitting on the escaped pipe puts the first name at index 1. Text with no pipe would
        // throw ArrayIndexOutOfBoundsException here.
        String firstName = badge.split("\\|")[1];
        BadgeKeyInfo info = new BadgeKeyInfo();
        info.content = badge;
        info.symbology = "QR_CODE";
        info.deviceType = Global.DeviceType.CAMERA;
        // The action and the extras written by BadgeKeyCodeUtils make the intent look like a
        // scanner result. It is sent through LocalBroadcastManager, so only receivers registered
        // in this process get it.
        Intent intent = new Intent("scannerResults");
        BadgeKeyCodeUtils.putStringContentToScannedData(intent, info);
        LocalBroadcastManager.getInstance(home).sendBroadcast(intent);
        // The page counts as ready only when it shows a lead whose first-name field holds the
        // scanned name. This check avoids taking a page that still shows an earlier lead.
        waitFor(() -> page(home) != null && page(home).getCurrentLead() != null
                && firstName.equals(((TextView) page(home).getView().findViewById(R.id.text_lead_first_name)).getText().toString()));
        // Uploaded at once with the upload icon, so the periodic upload stays a minute away.
        String guid = page(home).getCurrentLead().getGuid();
        // The wait needs both the lead marked as uploaded and no lead download running, so the
        // whole sync has ended before the page is read again.
        home.findViewById(R.id.iconBase).performClick();
        waitFor(() -> DataAccess.getInstance().getLead(guid).isLoad() && !SyncLeadManager.isDownloadingLeads);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the rebuilt pager reloads its page's lead
        // Looked up again because the rebuilt pager holds a new fragment.
        return page(home);
    }

    /** The next activity started that is wanted; others the app started meanwhile are passed over. */
    static Intent started(Predicate<Intent> wanted) {
        // A one-element array lets the lambda set the result, since locals captured by a lambda
        // must be effectively final. Each poll drains started activities in order until one passes
        // the test. Rejected ones are consumed, so a later call cannot find them.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = wanted.test(next) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void editsOfALeadAreSavedAndMarkedForUpload() {
        ScanLeadActivity home = homeWithShow1001();
        ScanLeadFragment fragment = scan(home, BADGE);
        String guid = fragment.getCurrentLead().getGuid();
        View page = fragment.getView();

        EditText first = page.findViewById(R.id.text_lead_first_name);
        first.requestFocus();
        first.setText("Janet");
        // Moving focus away from the field is what stores the edit, so the lead read right after
        // already has the new first name.
        page.findViewById(R.id.text_lead_notes).requestFocus();
        assertEquals("Janet", DataAccess.getInstance().getLead(guid).getFirstName());
        assertEquals("", DataAccess.getInstance().getLead(guid).getCustomField(3)); // not chosen yet
        // The edit clears the uploaded flag, so the next sync sends the lead again.
        assertFalse(DataAccess.getInstance().getLead(guid).isLoad());

        ((EditText) page.findViewById(R.id.text_lead_notes)).setText("Wants samples");
        RatingBar rating = page.findViewById(R.id.leadProspectRating);
        rating.setRating(4);
        // setRating notifies the listener with fromUser false. Calling it again with true is how
        // the test acts out a touch.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        click(page, R.id.button_hot_lead);
        click(page, R.id.button_follow_up_select);
        shadowOf(dialog().getListView()).performItemClick(1); // tomorrow
        click(page, R.id.button_salesperson);
        shadowOf(dialog().getListView()).performItemClick(1); // Sam Lee

        EditText budget = page.findViewById(R.id.custom_field_1);
        budget.requestFocus();
        budget.setText("5000");
        // A click on the second custom field alone stores "1", as asserted below.
        click(page, R.id.custom_field_2);
        click(page, R.id.custom_field_3);
        shadowOf(dialog().getListView()).performItemClick(1); // This quarter
        click(page, R.id.custom_field_4);
        AlertDialog interests = dialog();
        ListView options = interests.getListView();
        shadowOf(options).performItemClick(1); // Apparel
        shadowOf(options).performItemClick(3); // Bags
        // Cancelling closes the multi-choice dialog as Back would. The two checked options are
        // stored joined by a comma and space, in list order.
        interests.cancel(); // back
        shadowOf(Looper.getMainLooper()).idle();

        Lead stored = DataAccess.getInstance().getLead(guid);
        assertEquals("Janet", stored.getFirstName());
        assertEquals("Wants samples", stored.getNote());
        assertEquals(4, stored.getProspectRating());
        assertEquals(1, stored.getHotLead());
        assertEquals(1, stored.getFollowup());
        // Only the calendar day is compared, formatted the same way on both sides, so the time of
        // day stored with the follow-up date doesn't matter.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
        assertEquals(day.format(tomorrow.getTime()), day.format(stored.getFollowupDate()));
        assertEquals("Sam Lee", stored.getSalesperson());
        assertEquals("5000", stored.getCustomField(1));
        assertEquals("1", stored.getCustomField(2));
        assertEquals("This quarter", stored.getCustomField(3));
        assertEquals("Apparel, Bags", stored.getCustomField(4));
        // After every edit above, the lead is still marked as not uploaded until a sync runs.
        assertFalse(stored.isLoad());
    }

    /** The quantities of the lead's items in the database, by item number. */
    private static Map<String, Integer> storedItems(String guid) {
        // A TreeMap sorts by item number, so toString gives a fixed order to compare against. A
        // repeated item number would keep the last quantity.
        Map<String, Integer> items = new TreeMap<>();
        for (LeadItem item : DataAccess.getInstance().getLead(guid).getItemList()) {
            items.put(item.getItemNumber(), item.getQuantity());
        }
        return items;
    }

    private static String quickItem(View page, int index) {
        // The label of the quick-button cell at that index, counting from zero.
        ViewGroup cell = (ViewGroup) ((ViewGroup) page.findViewById(R.id.itemListLayout)).getChildAt(index);
        return ((TextView) cell.findViewById(R.id.item_text)).getText().toString();
    }

    /**
     * The narrow width qualifier leaves room for three quick buttons plus More, so index 3 is
     * More.
     */
    @Test
    @Config(qualifiers = "w240dp") // three quick buttons and More
    public void itemsFromQuickButtonsTheMoreListAndTypingAreAddedToTheLead() {
        ScanLeadActivity home = homeWithShow1001();
        ScanLeadFragment fragment = scan(home, BADGE);
        String guid = fragment.getCurrentLead().getGuid();
        View page = fragment.getView();
        ViewGroup quick = page.findViewById(R.id.itemListLayout);
        assertEquals("Tote bag", quickItem(page, 2));

        // The quick button picks the item, and the typed quantity 2 is stored with it.
        quick.getChildAt(2).findViewById(R.id.item_button).performClick();
        ((EditText) page.findViewById(R.id.text_lead_item_quantity)).setText("2");
        click(page, R.id.button_item_list_add);
        assertEquals("{BAG-300=2}", storedItems(guid).toString());
        assertEquals("Tote bag", quickItem(page, 0)); // used most, shown first

        ((EditText) page.findViewById(R.id.text_lead_item_number)).setText("CAT-1");
        ((EditText) page.findViewById(R.id.text_lead_item_name)).setText("Catalog");
        // An item typed by number and name, with no quantity entered, is stored with quantity 1.
        click(page, R.id.button_item_list_add);
        assertEquals("{BAG-300=2, CAT-1=1}", storedItems(guid).toString());

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.more), quickItem(page, 3));
        quick.getChildAt(3).findViewById(R.id.item_button).performClick();
        // More starts the item list for a result. The request intent is used to launch that
        // activity directly, once to check it after rotation and once for the real run.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(1, fragmentsAfterRotation(launch(ItemListActivity.class, request)));
        ItemListActivity more = launch(ItemListActivity.class, request);
        ListView list = more.findViewById(android.R.id.list);
        // A tap picks the item at quantity 1, and its right arrow raises it to 2, which the stored
        // result confirms for the pen.
        shadowOf(list).performItemClick(1); // Metal pen
        shadowOf(Looper.getMainLooper()).idle();
        click(list.getChildAt(1), R.id.right_arrow);
        shadowOf(list).performItemClick(2); // Ceramic mug
        shadowOf(Looper.getMainLooper()).idle();
        click(list.getChildAt(2), R.id.number);
        View keypad = ((DialogFragment) more.getSupportFragmentManager().findFragmentByTag("number_dialog")).getView();
        click(keypad.findViewById(R.id.fourth), R.id.key_middle); // 0: 1 becomes 10
        click(keypad, R.id.done_button);
        // Done finishes the list. Robolectric does not pass the result back by itself, so the code
        // and intent are handed to the home screen with receiveResult.
        shadowOf(more).clickMenuItem(R.id.menu_done);
        assertTrue(more.isFinishing());
        shadowOf(home).receiveResult(request, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{BAG-300=2, CAT-1=1, MUG-200=10, PEN-100=2}", storedItems(guid).toString());

        ListView onLead = page.findViewById(R.id.list_items);
        // The first row on the lead is the tote bag. Deleting it asks for confirmation, which the
        // positive button gives.
        click(onLead.getChildAt(0), R.id.button_item_list_delete);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{CAT-1=1, MUG-200=10, PEN-100=2}", storedItems(guid).toString());
        // Item changes also leave the lead marked as not uploaded.
        assertFalse(DataAccess.getInstance().getLead(guid).isLoad());
    }

    @Test
    public void theEmailButtonWritesToTheLead() {
        ScanLeadFragment fragment = scan(homeWithShow1001(), BADGE);
        click(fragment.getView(), R.id.button_email);

        // The email goes out as a send-multiple intent with the lead's address as the first
        // recipient. Other activities started meanwhile are skipped.
        Intent email = started(intent -> Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()));
        assertEquals("jane.doe@acme.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
