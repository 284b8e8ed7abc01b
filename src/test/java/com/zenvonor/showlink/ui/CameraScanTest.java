/*
 * Runs the app's camera scanning end to end under Robolectric. device() fakes a back and a front
 * camera, grants the camera permission and counts sync broadcasts. scan() draws a ZXing barcode
 * into an NV21 preview frame, pushes it through the scanner activity's camera and hands the
 * scanner's result back to the activity that opened it. Other test classes share these static
 * helpers; they call device() themselves, because only this class runs it as @Before. Each test
 * signs in with the login QR, then turns a camera scan, a typed registration ID or a photo into a
 * lead.
 */
package com.zenvonor.showlink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.ui.phone.ScanLeadPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class CameraScanTest extends AppTest {
    /**
     * A login QR payload in JSON; the tests expect it to sign in to account 100 with show 1001
     * chosen.
     */
    static final String LOGIN_QR = "{\"LoginID\":\"demo\",\"HashedPassword\":\"629ecde99b6124eda55916d7ee4a0ae8\",\"ShowID\":501,\"RentalUnitID\":0}";
    /**
     * Pipe-separated badge text; badgeSeenByTheCameraBecomesALead expects its first, second,
     * third, fifth and seventh fields as registration ID, first name, last name, company and
     * email.
     */
    public static final String BADGE = "R1001|Jane|Doe|Purchasing Manager|Acme Promotional Products|555-0100|jane.doe@acme.example";

    /** The app's "sync done" notices so far. */
    public static int syncs;
    /**
     * Counts ACTION_SYNC_DONE broadcasts into syncs; it is one static instance so device() can
     * unregister it before registering it again.
     */
    private static final BroadcastReceiver SYNC_DONE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncs++;
        }
    };

    /** The device's part: a back and a front camera the app may use. */
    @Before
    public void device() {
        syncs = 0;
        // On the first call this unregister does nothing; on a repeat call it drops the earlier
        // registration, so each broadcast still adds one to syncs.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(SYNC_DONE);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(SYNC_DONE, new IntentFilter("ACTION_SYNC_DONE"));
        // Facing 0 is CameraInfo.CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, and each
        // camera's ID equals its facing.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // With the permission already granted, the scanner can open its camera without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * The next activity the activity asked for, past the phone's home bringing itself to the front
     * (singleTop, FLAG_ACTIVITY_CLEAR_TOP) once the show's badge delimiters are in.
     */
    static Intent next(Activity from) {
        // Polls the recorded starts: a start that targets the caller's own class is popped and
        // skipped, and the wait ends at the first start of another activity.
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(from.getClass().getName())) {
                // The skipped start is removed from both the plain record and the for-result
                // record, so the two stay in step for the reads below.
                shadowOf(from).getNextStartedActivity();
                shadowOf(from).getNextStartedActivityForResult();
                return false;
            }
            return next != null;
        });
        // Pops the found start from both records and takes the intent from the for-result entry.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Starts the scanner the activity asked for. */
    public static ScannerActivity startScanner(Activity from) throws Exception {
        // The scanner class comes from the started intent's component, so whichever
        // ScannerActivity subclass the app chose is launched with that same intent and its extras.
        Intent intent = next(from);
        @SuppressWarnings("unchecked") Class<? extends ScannerActivity> type =
                (Class<? extends ScannerActivity>) Class.forName(intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /**
     * Shows the scanner's camera the barcode, as a 640x480 NV21 preview frame with the code drawn in
     * its luminance, and hands the scanner's result back once it has closed.
     */
    public static void scan(Activity from, String content, BarcodeFormat format) throws Exception {
        ScannerActivity scanner = startScanner(from);
        // NV21 holds width*height luminance bytes followed by half as many interleaved chroma
        // bytes: 640*480 = 307200, plus 153600, gives 460800.
        int width = 640, height = 480;
        BitMatrix code = new MultiFormatWriter().encode(content, format, 600, 440);
        byte[] frame = new byte[width * height * 3 / 2];
        // 255 everywhere makes the luminance plane white; only luminance bytes are darkened below.
        Arrays.fill(frame, (byte) 255);
        // Centres the code: at 600x440, left = (640-600)/2 = 20 and top = (480-440)/2 = 20,
        // leaving a 20-pixel white border.
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Each dark module becomes luminance 0 at row top+y and column left+x; the chroma
                // plane keeps its fill.
                if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        // Reaches the scanner's private mCameraSource and its mCamera by reflection; that is the
        // camera whose preview callback the scanner set.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mCameraSource"), "mCamera");
        // ShadowCamera hands the frame to that preview callback as one preview frame.
        shadowOf(camera).invokePreviewCallback(frame);
        // The scanner finishes once it has a result, so finishing marks the decode as done.
        waitFor(scanner::isFinishing);
        // Robolectric doesn't pass results between activities by itself, so the scanner's result
        // code and intent are handed to the caller's onActivityResult here.
        shadowOf(from).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Signs in with the login QR (job 3) and answers the home screen once show 1001 is chosen. */
    public static <T extends ScanLeadActivity> T scanToSignIn(Class<T> home) throws Exception {
        LoginPageActivity login = launch(LoginPageActivity.class, null);
        // The scan-login button makes the login page start the scanner that scan() then picks up
        // through next().
        login.findViewById(R.id.btnScanLogin).performClick();
        scan(login, LOGIN_QR, BarcodeFormat.QR_CODE);
        // Presses the negative button of the dialog shown after the scan, before the home screen
        // is followed.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        T activity = follow(login, home);
        waitFor(() -> SettingsManager.getInstance(activity).getCurrentShow() != null);
        // A sync run locks the leads it uploads, and edits to a locked lead are dropped: the test
        // goes on after the first run, five seconds after the home opens.
        waitFor(() -> syncs > 0);
        return activity;
    }

    /**
     * Read afresh on each call, so waits see leads written in the background.
     */
    private static List<Lead> leads() {
        return DataAccess.getInstance().getAllLeads();
    }

    /** A picture for the camera to take: a white card with a dark band. */
    private static byte[] photo() {
        // 640x400, white except rows 151 to 199 in 0x202040; the tests check the 640 width again
        // on the server and the 384 width of the stored lead photo.
        BufferedImage image = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 640; x++) {
                image.setRGB(x, y, y > 150 && y < 200 ? 0x202040 : 0xffffff);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            // takePicture can't throw a checked exception, so a write failure is rethrown
            // unchecked.
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return jpeg.toByteArray();
    }

    /** Robolectric's camera takes empty pictures; this one takes photo(). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Robolectric injects the shadowed Camera, which is passed back to the JPEG callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, right away on the calling thread; the shutter and
            // raw callbacks are not invoked.
            jpeg.onPictureTaken(photo(), camera);
        }
    }

    @Test
    public void loginQrSignsInWithTheShowPreselected() throws Exception {
        ScanLeadPhoneActivity home = scanToSignIn(ScanLeadPhoneActivity.class);

        assertEquals(100, User.getInstance().getAccountID());
        assertEquals(1001, SettingsManager.getInstance(home).getCurrentShow().getAcctShowID());
    }

    @Test
    public void aLoginCodeThatIsNoLoginIsRefused() throws Exception {
        LoginPageActivity login = launch(LoginPageActivity.class, null);
        login.findViewById(R.id.btnScanLogin).performClick();
        // Plain text where the JSON login payload is expected.
        scan(login, "no login here", BarcodeFormat.QR_CODE);

        assertEquals(login.getString(R.string.scan_login_bad_code), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The test waits for loading(login) to be false before it ends.
        waitFor(() -> !loading(login));
    }

    @Test
    public void badgeSeenByTheCameraBecomesALead() throws Exception {
        ScanLeadPhoneActivity home = scanToSignIn(ScanLeadPhoneActivity.class);
        home.findViewById(R.id.scan_icon).performClick();
        scan(home, BADGE, BarcodeFormat.PDF_417);

        waitFor(() -> leads().size() == 1);
        Lead lead = leads().get(0);
        assertEquals(1001, lead.getAcctShowID());
        // The title and phone fields of BADGE are not part of the check.
        assertEquals("R1001 Jane Doe Acme Promotional Products jane.doe@acme.example", lead.getRegistrationId() + " "
                + lead.getFirstName() + " " + lead.getLastName() + " " + lead.getCompany() + " " + lead.getEmail());
        // The new lead's page shows the "scanned" banner for five seconds.
        waitFor(() -> ((TextView) home.findViewById(R.id.text_lead_first_name)).getText().toString().equals("Jane"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.leadScannedMessage).getVisibility());
        waitFor(() -> home.findViewById(R.id.leadScannedMessage).getVisibility() == View.GONE);

        home.findViewById(R.id.scan_icon).performClick();
        // A CODE_128 code with no badge fields; it is refused with the overlay text and adds no
        // lead.
        scan(home, "12345", BarcodeFormat.CODE_128);
        TextView overlay = home.findViewById(R.id.dimming_overlay_leads);
        waitFor(() -> overlay.getText().toString().startsWith("This lead is not valid for this show."));
        assertEquals(1, leads().size());
    }

    @Test
    public void scanManuallyAddsALeadByRegistrationIdOrABlankOne() throws Exception {
        ScanLeadPhoneActivity home = scanToSignIn(ScanLeadPhoneActivity.class);
        // First a typed registration ID, then an empty box: the positive button takes R2002, and
        // the neutral button makes a blank lead.
        for (String regId : new String[]{"R2002", ""}) {
            home.findViewById(R.id.scan_icon).performClick();
            ScannerActivity scanner = startScanner(home);
            // Play services is there: the scanner opens without its "won't run without" alert.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown.getClass() == android.app.AlertDialog.class));
            // The footer opens the manual-entry dialog.
            scanner.findViewById(R.id.footer).performClick();
            AlertDialog dialog = dialog();
            ((EditText) dialog.findViewById(R.id.edit_text)).setText(regId);
            dialog.getButton(regId.isEmpty() ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE).performClick();
        }

        waitFor(() -> leads().size() == 2);
        assertEquals("R2002", leads().get(0).getRegistrationId());
        // The blank lead gets a generated ID: L followed by digits.
        assertTrue(leads().get(1).getRegistrationId().matches("L\\d+"));
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void businessCardPhotoBecomesTheServersLeadWithItsImage() throws Exception {
        ScanLeadPhoneActivity home = scanToSignIn(ScanLeadPhoneActivity.class);
        home.findViewById(R.id.scan_icon).performClick();
        ScannerActivity scanner = startScanner(home);
        // Taps image_bizcard, then camera_btn; the picture comes from PhotoCamera.
        scanner.findViewById(R.id.image_bizcard).performClick();
        scanner.findViewById(R.id.camera_btn).performClick();

        waitFor(() -> leads().size() == 1);
        // Business card image 1, which the server then serves at /BizCardImage/1 at photo()'s full
        // 640-pixel width.
        assertEquals(1, leads().get(0).getBizCardImage());
        try (InputStream card = new URL("http://127.0.0.1:" + server.getPort() + "/BizCardImage/1").openStream()) {
            assertEquals(640, BitmapFactory.decodeStream(card).getWidth());
        }
        waitFor(() -> home.findViewById(R.id.business_card_image_header).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leadPhotoFromTheCameraAppIsStoredAndDeleted() throws Exception {
        ScanLeadPhoneActivity home = scanToSignIn(ScanLeadPhoneActivity.class);
        home.findViewById(R.id.scan_icon).performClick();
        scan(home, BADGE, BarcodeFormat.PDF_417);
        waitFor(() -> ((TextView) home.findViewById(R.id.text_lead_first_name)).getText().toString().equals("Jane"));
        // Registers a camera app that resolves ACTION_IMAGE_CAPTURE, so the app's capture intent
        // has a target.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        home.findViewById(R.id.imagePhotoLead).performClick();
        Intent capture = next(home);
        // The app names its output file in EXTRA_OUTPUT; the test writes photo() under that name
        // in the app's external Pictures folder, as a camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), photo());
        // RESULT_OK with no data, because the picture is already in the output file.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> leads().get(0).hasPic());
        byte[] stored = Base64.decode(leads().get(0).getPhoto(), Base64.DEFAULT);
        // The stored photo is a Base64 JPEG, 384 pixels wide against the 640 of photo().
        assertEquals(384, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

        // A long press asks to delete the photo, and the positive button confirms.
        home.findViewById(R.id.imagePhotoLead).performLongClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !leads().get(0).hasPic());
        assertNull(leads().get(0).getPhoto());
    }
}
