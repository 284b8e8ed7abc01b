/*
 * Checks the screen that shows a Data Matrix code for pairing a scanner with this device's
 * Bluetooth address. The test reaches the pairing screen from the home screen through settings
 * twice. The first time no address can be read, so the user types one. The second time an address
 * has been put into the system's secure settings. Each time the drawn image is decoded with ZXing
 * and its text compared, and the typed address is also checked in the stored preferences.
 */
package com.zenvonor.showlink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.ui.PairScannerActivity;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.ui.SettingsActivity;
import com.zenvonor.showlink.utils.Global;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class PairScannerTest extends AppTest {
    /**
     * Waits until the image view holds a bitmap, then copies its pixels into an int array of width
     * times height. It decodes them as a Data Matrix symbol; the PURE_BARCODE hint tells the
     * reader the image holds only the symbol, so it is read without searching a larger scene.
     */
    private static String code(PairScannerActivity pairing) throws Exception {
        ImageView image = pairing.findViewById(R.id.pair_scanner_code);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new DataMatrixReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /**
     * Takes the route a user takes: the settings button on the home screen, then the pair-scanner
     * row. Each follow is given the current activity and the class expected to start next.
     */
    private static PairScannerActivity openPairing(ScanLeadActivity home) {
        home.findViewById(R.id.actionbar_button_settings).performClick();
        SettingsActivity settings = follow(home, SettingsActivity.class);
        settings.findViewById(R.id.lyt_settings_pair_scanner).performClick();
        return follow(settings, PairScannerActivity.class);
    }

    @Test
    public void pairingShowsTheCodeOfTheBluetoothAddressOrOfATypedOne() throws Exception {
        // The connect permission is granted and the adapter switched on before the first screen
        // opens, so every later step runs with Bluetooth available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        ScanLeadActivity home = home();

        // The address can't be read: the user types it.
        PairScannerActivity pairing = openPairing(home);
        EditText address = pairing.findViewById(R.id.text_bt_address);
        waitFor(address::isShown);
        // Appending one character at a time lets the field react to each keystroke. The twelve hex
        // digits come out grouped in pairs with colons, as the next line asserts.
        for (char c : "001122aabbcc".toCharArray()) {
            address.append(String.valueOf(c));
        }
        assertEquals("00:11:22:aa:bb:cc", address.getText().toString());
        pairing.findViewById(R.id.use_this_address).performClick();
        // The code carries the address upper-cased and without colons, between fixed text. The
        // saved preference keeps the colons but is upper-cased too.
        assertEquals("#FNC SPP Initiator 001122AABBCC#", code(pairing));
        assertEquals("00:11:22:AA:BB:CC", Global.getPreference(pairing, "SAVED_BLUETOOTH_ADDRESS"));

        // With a readable address in the secure settings, the reopened screen shows its code with
        // no typing, and the first step's layout is visible.
        Settings.Secure.putString(pairing.getContentResolver(), "bluetooth_address", "F0:E1:D2:C3:B4:A5");
        pairing = openPairing(home);
        assertEquals("#FNC SPP Initiator F0E1D2C3B4A5#", code(pairing));
        assertTrue(pairing.findViewById(R.id.pair_layout_step_1).isShown());
        // One fragment after rotation means recreating the screen doesn't stack a second copy.
        assertEquals(1, fragmentsAfterRotation(pairing));
    }
}
