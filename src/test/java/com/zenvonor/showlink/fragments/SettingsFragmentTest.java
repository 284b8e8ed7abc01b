/*
 * Covers the settings screen reached from the home screen. Each control is changed, and the test
 * checks both the stored preference and its effect: the music stream volume, screen brightness and
 * system screen timeout. Default follow-up and salesperson are then checked on a newly scanned
 * lead, and logging out is checked to lead back to sign-in. Another test sends the database by
 * email and checks the attachment's content URI. A third feeds a push message to the Firebase
 * messaging service and uses the debug rows to copy the token and post a notification.
 */
package com.zenvonor.showlink.fragments;

import static com.zenvonor.showlink.fragments.ScanLeadFragmentTest.click;
import static com.zenvonor.showlink.fragments.ScanLeadFragmentTest.homeWithShow1001;
import static com.zenvonor.showlink.fragments.ScanLeadFragmentTest.scan;
import static com.zenvonor.showlink.fragments.ScanLeadFragmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.database.DatabaseHelper;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.ui.LoginPageActivity;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.ui.SettingsActivity;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.SAGEFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SettingsFragmentTest extends AppTest {
    /**
     * Opens settings from the home screen's settings button and returns the new activity.
     */
    static SettingsActivity settings(ScanLeadActivity home) {
        home.findViewById(R.id.actionbar_button_settings).performClick();
        return follow(home, SettingsActivity.class);
    }

    @Test
    public void settingsAreSavedAndApplied() throws Settings.SettingNotFoundException {
        ScanLeadActivity home = homeWithShow1001();
        SettingsActivity activity = settings(home);
        View page = activity.findViewById(R.id.fragment_placeholder);

        SeekBar volume = page.findViewById(R.id.volume_bar);
        volume.setProgress(40);
        // setProgress alone is not a finished drag, so the test calls onStopTrackingTouch as
        // releasing the thumb would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(40, Global.getPreferenceInt(activity, "soundValue"));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is a percentage of the stream's maximum with integer division: with a maximum
        // of 15, 40 percent gives 15 * 40 / 100 = 6.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 40 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(page, R.id.chk_settings_prevent_device_sleep);
        assertFalse(Global.getPreferenceBool(activity, "preventDeviceSleep", true));
        // The sleep option is now off. After a minute without a touch the window is dimmed to 0.2,
        // because lowering brightness is still on; that option is turned off only after this
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // a minute without a touch
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0);
        click(page, R.id.chk_settings_lower_brightness);
        assertFalse(Global.getPreferenceBool(activity, "lowerBrightness", true));

        click(page, R.id.lyt_settings_sleep_when_inactive);
        // Item 3 of the timeout list is five minutes. The system timeout is kept in milliseconds,
        // 5 * 60000 = 300000.
        shadowOf(dialog().getListView()).performItemClick(3); // 5 minutes
        assertEquals(5, Global.getPreferenceInt(activity, "applicationSleepTimeout"));
        assertEquals(5 * 60000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        click(page, R.id.chk_settings_rotate_to_scan); // on from the sign-in, now off
        assertFalse(Global.getPreferenceBool(activity, "rotateToScan", true));
        click(page, R.id.chk_settings_default_follow_up);
        // The salesperson default is stored under a key ending in the show id, 1001, and both
        // defaults are checked on the next scanned lead.
        click(page, R.id.lyt_settings_default_salesperson);
        shadowOf(dialog().getListView()).performItemClick(1); // Sam Lee
        assertEquals("Sam Lee", Global.getPreference(activity, "defaultSalesperson1001"));
        // Leaving settings lets the scan below reach the home screen.
        activity.onBackPressed();

        Lead lead = DataAccess.getInstance().getLead(scan(home, ScanLeadFragmentTest.BADGE).getCurrentLead().getGuid());
        assertEquals(1, lead.getFollowup());
        assertEquals("Sam Lee", lead.getSalesperson());

        activity = settings(home);
        // Logging out asks for confirmation. After it, the session token is empty, settings
        // finishes and the login screen is started.
        click(activity.findViewById(R.id.fragment_placeholder), R.id.lyt_settings_logout);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Global.getSessionToken(activity));
        assertTrue(activity.isFinishing());
        started(intent -> intent.getComponent() != null && LoginPageActivity.class.getName().equals(intent.getComponent().getClassName()));
    }

    @Test
    public void theDatabaseIsSentToSupportAsAnAttachment() {
        ScanLeadActivity home = homeWithShow1001();
        // A scan first puts a lead in the database, so the attached file is not empty.
        scan(home, ScanLeadFragmentTest.BADGE);
        SettingsActivity activity = settings(home);
        click(activity.findViewById(R.id.fragment_placeholder), R.id.lyt_settings_send_database);

        // The support email attaches the database file through the app's file provider, and its
        // body names the show id.
        Intent email = started(intent -> Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()));
        assertEquals("support@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri attachment = email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("ShowLink database from DEMO", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content://com.zenvonor.showlink.fileprovider/databases/ShowLinkDB.sqlite", attachment.toString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("ShowID = 1001"));
        assertTrue(DatabaseHelper.getDatabaseFile().length() > 0);
    }

    @Test
    public void pushedMessagesShowAsNotificationsAndTheDebugRowsWork() {
        // The service is built and created by Robolectric, then given a token and a message
        // directly.
        SAGEFirebaseMessagingService service = Robolectric.buildService(SAGEFirebaseMessagingService.class).create().get();
        service.onNewToken("push-token-1");
        Bundle push = new Bundle();
        // These keys make the RemoteMessage carry a notification with this body, which the service
        // posts.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.body", "The show floor opens in 30 minutes");
        service.onMessageReceived(new RemoteMessage(push));
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("The show floor opens in 30 minutes",
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        View page = settings(homeWithShow1001()).findViewById(R.id.fragment_placeholder);
        // The debug notification row copies the push token given above to the clipboard.
        click(page, R.id.lyt_settings_debug_notification);
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("push-token-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The show-notification row posts a second notification.
        click(page, R.id.lyt_settings_show_notification);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }
}
