/*
 * Guides pairing a scanner by drawing a Data Matrix code that contains this device's Bluetooth
 * address, with colons removed. The address comes from the system when it is available. Otherwise
 * the user types it into a field, and the typed value is saved as a preference. A receiver
 * registered in onCreate and removed in onDestroy redraws the code when Bluetooth turns on.
 * onStart asks the user to enable Bluetooth or draws the code at once. The code's size comes from
 * the laid-out factory reset view, so drawing waits for layout. setLayout switches between the
 * address field and two pairing steps, and onBack walks back through them.
 */
package com.zenvonor.showlink.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.ui.PairScannerActivity;
import com.zenvonor.showlink.ui.SettingsActivity;
import com.zenvonor.showlink.utils.Global;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PairScannerFragment extends Fragment {
    /**
     * The preference key under which the typed address is saved and restored.
     */
    private static final String BT_ADDRESS = "SAVED_BLUETOOTH_ADDRESS";
    /**
     * A Bluetooth address has six two-digit hex groups.
     */
    private static final int BT_ADDRESS_SIZE = 6;
    private static final int LAYOUT_BT_FIELD = 0;
    private static final int LAYOUT_PAIR_STEP_1 = 1;
    private static final int LAYOUT_PAIR_STEP_2 = 2;
    @BindView(R.id.empty_bluetooth_address)
    View mEmptyBluetoothAddress;
    @BindView(R.id.text_bt_address)
    EditText mBluetoothAddress;
    @BindView(R.id.use_this_address)
    Button mUseThisAddress;
    @BindView(R.id.pair_layout_step_1)
    View mPairLayoutStep1;
    @BindView(R.id.pair_layout_step_2)
    View mPairLayoutStep2;
    @BindView(R.id.scanner_factory_reset_code)
    View mFactoryResetCode;
    @BindView(R.id.pair_scanner_code)
    ImageView mPairingCode;

    /**
     * Records whether the manual-entry page was used, so onBack can return to it from step 1.
     */
    private boolean wasBtAddressFieldShown = false;

    /**
     * The previous field text, compared by length to tell typing from deleting.
     */
    private String oldBTAddress = "";

    /**
     * Null when the device has no Bluetooth adapter, and then onStart does nothing.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // When the extra is missing, the default STATE_OFF means no code is drawn.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON) {
                    // Covers the case where onStart asked the user to turn Bluetooth on; the code
                    // is drawn once that happens.
                    loadPairScannerCode();
                }
            }
        }
    };

    public static PairScannerFragment newInstance() {
        return new PairScannerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered against the activity, so the matching unregister in onDestroy must use the
        // same activity.
        getActivity().registerReceiver(mBluetoothReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pair_scanner, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The code is not drawn here; it follows from the receiver when the state reaches
                // STATE_ON.
                startActivity(enableIntent);
            } else {
                loadPairScannerCode();
            }
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mBluetoothReceiver);

        super.onDestroy();
    }

    private void loadPairScannerCode() {
        // The code is drawn at the same width as the factory reset code. A width of 0 means layout
        // has not happened yet.
        final int factoryResetDimen = mFactoryResetCode.getWidth();

        if (factoryResetDimen == 0) {
            // Wait until the view has been laid out to know the code size
            mFactoryResetCode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before retrying, so it runs once per wait.
                    mFactoryResetCode.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    loadPairScannerCode();
                }
            });
        } else {
            String btAddress = getBluetoothAddress();
            if (btAddress != null) {
                // A null or empty system address leads to the manual-entry page. Otherwise the
                // code is drawn straight away.
                if (btAddress.isEmpty()) {
                    loadPairScannerCode(factoryResetDimen);
                } else {
                    loadPairScannerCode(btAddress, factoryResetDimen);
                }
            } else {
                loadPairScannerCode(factoryResetDimen);
            }
            ((PairScannerActivity) getActivity()).checkStoragePermission();
        }
    }

    private void loadPairScannerCode(final int factoryResetDimen) {
        setLayout(LAYOUT_BT_FIELD);
        wasBtAddressFieldShown = true;
        // Pre-fills a saved address only when the field is empty, so text the user has typed is
        // kept when this runs again.
        if (getEnteredBluetoothAddress().isEmpty()) {
            mBluetoothAddress.setText(Global.getPreference(getContext(), BT_ADDRESS));
        }
        // Each call replaces the click listener, and the new one captures the current code size.
        mUseThisAddress.setOnClickListener(view -> {
            setLayout(LAYOUT_PAIR_STEP_1);
            String btAddress = getEnteredBluetoothAddress();
            // Saved as shown in the field, uppercase and with colons; the colons are removed only
            // when drawing.
            Global.savePreference(getContext(), BT_ADDRESS, btAddress);
            ((BaseActivity) getActivity()).closeKeyboard(mBluetoothAddress);
            loadPairScannerCode(btAddress, factoryResetDimen);
        });
    }

    @OnClick(R.id.pair_step_2_layout)
    public void showStep2Layout() {
        setLayout(LAYOUT_PAIR_STEP_2);
    }

    @OnClick(R.id.done)
    public void finish() {
        getActivity().setResult(SettingsActivity.SETTINGS_RESULT_FINISH);
        getActivity().finish();
    }

    public void setLayout(int newPage) {
        // For 0, 1 or 2 exactly one page is visible. Any other value hides all three.
        mPairLayoutStep1.setVisibility((newPage == LAYOUT_PAIR_STEP_1) ? View.VISIBLE : View.GONE);
        mPairLayoutStep2.setVisibility((newPage == LAYOUT_PAIR_STEP_2) ? View.VISIBLE : View.GONE);
        mEmptyBluetoothAddress.setVisibility((newPage == LAYOUT_BT_FIELD) ? View.VISIBLE : View.GONE);
    }

    @OnTextChanged(R.id.text_bt_address)
    public void onTextChanged() {
        String s = getEnteredBluetoothAddress();
        // A full address enables the button. Example: "AB:CD:EF:01:23:45" passes, but
        // "AB:CD:EF:01:23" does not.
        if (isBluetoothAddress(s)) {
            mUseThisAddress.setEnabled(true);
        } else {
            mUseThisAddress.setEnabled(false);

            // Append a separator after each complete pair while typing forward
            if (oldBTAddress.length() < s.length()) {
                for (int i = 1; i < BT_ADDRESS_SIZE; i++) {
                    if (matches(s, i)) {
                        mBluetoothAddress.append(":");
                        break;
                    }
                }
            }
        }

        oldBTAddress = s;
    }

    public String getEnteredBluetoothAddress() {
        // Uppercased, so lowercase hex digits typed by the user still match the pattern.
        return mBluetoothAddress.getText().toString().toUpperCase();
    }

    private boolean isBluetoothAddress(String s) {
        return matches(s, BT_ADDRESS_SIZE);
    }

    private boolean matches(String s, int sections) {
        StringBuilder regex = new StringBuilder();
        // Builds the pattern for the given number of groups. For sections=2 it is
        // "([0-9A-F]{2}):([0-9A-F]{2})", which must match the whole string.
        for (int i = 0; i < sections; i++) {
            regex.append("([0-9A-F]{2})");
            if (i != sections - 1) {
                regex.append(":");
            }
        }

        return Pattern.compile(regex.toString()).matcher(s.toUpperCase()).matches();
    }

    @OnClick(R.id.a_need_device_info)
    public void openDeviceInfoSettings() {
        startActivityForResult(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS), 0);
    }

    private void loadPairScannerCode(String btAddress, int factoryResetDimen) {
        if (btAddress != null) {
            // Colons are stripped, so "AB:CD:EF:01:23:45" is embedded as "ABCDEF012345". A null
            // address leaves only the prefix and "#".
            btAddress = btAddress.replace(":", "");
        } else {
            btAddress = "";
        }
        ViewGroup.LayoutParams params = mPairingCode.getLayoutParams();
        mPairingCode.setImageBitmap(createCodeImage("#FNC SPP Initiator " + btAddress + "#", factoryResetDimen));
        // The layout params object is changed in place to make the image view a square of the
        // factory reset code's width.
        params.width = params.height = factoryResetDimen;
    }

    private String getBluetoothAddress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, the address is read from the secure setting "bluetooth_address"
            // instead of from the adapter.
            return android.provider.Settings.Secure.getString(getActivity().getContentResolver(), "bluetooth_address");
        } else {
            return mBluetoothAdapter.getAddress();
        }
    }

    private static Bitmap createCodeImage(String text, int codeDimen) {
        DataMatrixWriter dataMatrixWriter = new DataMatrixWriter();
        try {
            Map hintType = new EnumMap<EncodeHintType, SymbolShapeHint>(EncodeHintType.class);
            hintType.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);

            // FORCE_SQUARE makes the matrix square, so the height can be scaled with the same
            // factor as the width.
            BitMatrix bitMatrix = dataMatrixWriter.encode(text, BarcodeFormat.DATA_MATRIX,
                    10, 10, hintType);

            // Scale each matrix module up to fill the requested size
            int multiple = codeDimen / bitMatrix.getWidth();
            int width = bitMatrix.getWidth() * multiple, height = bitMatrix.getHeight() * multiple;
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                int multiplierOffset = y / multiple;
                for (int x = 0; x < width; x++) {
                    // Each output pixel maps back to its module by dividing the pixel coordinate
                    // by the factor.
                    pixels[offset + x] = bitMatrix.get(x / multiple, multiplierOffset) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // Any failure, including a zero scale factor, is logged and the method returns null,
            // which clears the image.
            e.printStackTrace();
        }
        return null;
    }

    public boolean onBack() {
        // Returns true when the back press moved between pages. From step 1 it goes back to the
        // address field only if that field was shown before. False leaves back handling to the
        // caller.
        if (mPairLayoutStep1.getVisibility() == View.VISIBLE && wasBtAddressFieldShown) {
            setLayout(LAYOUT_BT_FIELD);
            return true;
        } else if (mPairLayoutStep2.getVisibility() == View.VISIBLE) {
            setLayout(LAYOUT_PAIR_STEP_1);
            return true;
        }
        return false;
    }
}
