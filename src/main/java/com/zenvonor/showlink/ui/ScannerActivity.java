/*
 * Runs the camera scanner screen in one of two modes: reading barcodes, or photographing a
 * business card (the BizCard mode). onPostCreate reads the mode from a saved preference and from
 * intent extras, then updateUI sets up the controls and the view finder once the first layout is
 * done. Each detected barcode becomes a BadgeKeyInfo. It is then returned as the activity result,
 * kept for a later photo, or sent as a local broadcast 200 ms after the screen closes. A taken
 * photo is rotated, saved as a JPEG and broadcast in the same delayed way. The formats the
 * detector accepts depend on a type letter taken from the current badge key setting. finish
 * records a shared timestamp that finishedRecently checks.
 */
package com.zenvonor.showlink.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.android.gms.vision.barcode.Barcode;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.scannerUtils.BadgeKeyCodeUtils;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.ActivityLoader;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.LogHelper;
import com.zenvonor.showlink.utils.NetworkHelper;
import com.zenvonor.showlink.utils.Util;
import com.zenvonor.showlink.vision.BarcodeCaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScannerActivity extends BarcodeCaptureActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The saved preference gives the first value and the intent extra overrides it; for
		// example, a preference of true with no extra leaves the mode as true.
		mIsBizCard = Global.getPreferenceBool(ScannerActivity.this, "IS_BIZCARD", mIsBizCard);
		mIsBizCard = getIntent().getBooleanExtra("IS_BIZCARD", mIsBizCard);
		mIsBadgeSetup = getIntent().getBooleanExtra("IS_BADGE_SETUP", mIsBadgeSetup);
		// onPictureTaken uses this value only in badge setup, to choose its rotation correction.
		screenOrientation = getIntent().getIntExtra("screenRotation", screenOrientation);

		LogHelper.log(ScannerActivity.this.getClass().getName() + " OnPostCreate - isBizcard: " + mIsBizCard);

        Global.OverlayType overlayType = getCurrentOverlayType();

		// The camera and QR overlays, and the lite version, hide the mode toggles, so the user
		// cannot switch modes there.
		if (overlayType == Global.OverlayType.OVERLAY_TYPE_CAMERA
			|| overlayType == Global.OverlayType.OVERLAY_TYPE_QR
			|| User.isLiteVersion()) {
			showSwitchSelection(false);
		}

        // The container has no height until the first layout, and showOverlay clamps the finder to
        // that height, so updateUI waits for this callback; removing the listener makes it run
        // only once.
        mViewFinderContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateUI();
                mViewFinderContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
	}

	@Override
	public void onBarcodeDetected(Barcode barcode) {
		// Don't read barcodes if we are scanning picture
		if (!mIsBizCard || mIsBadgeSetup) {
			// rawValue is preferred, and displayValue is used only when rawValue is null.
			String content = barcode.rawValue != null ? barcode.rawValue : barcode.displayValue;
			String symbology = getSymbology(barcode);
			final BadgeKeyInfo badgeInfo = new BadgeKeyInfo();
			badgeInfo.content = content;
			badgeInfo.symbology = symbology;
			badgeInfo.deviceType = Global.DeviceType.CAMERA;

			Global.OverlayType overlayType = getCurrentOverlayType();

			if (overlayType == Global.OverlayType.OVERLAY_TYPE_QR)
            {
                // The QR overlay hands the scan back through setResult instead of a broadcast.
                Intent intent = new Intent();
                BadgeKeyCodeUtils.putStringContentToScannedData(intent, badgeInfo);
                setResult(Activity.RESULT_OK, intent);
            }
            else if (mIsBadgeSetup) {
				this.badgeInfo = badgeInfo;
				// Dont send result here, because user can want take photo
			} else {
                // finish runs straight away below, and the broadcast follows 200 ms later; the
                // action name tells receivers whether the front camera was used.
                mPhotoButton.postDelayed(() -> {
					boolean useFrontCamera = useFrontCamera();
                    Intent intent = new Intent(useFrontCamera ? "scannerResultsFrontCamera" : "scannerResults");
                    BadgeKeyCodeUtils.putStringContentToScannedData(intent, badgeInfo);
                    LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent);
                }, 200L);
			}

			// Badge setup keeps the screen open so a photo can still be taken; every other mode
			// closes after the first barcode.
			if (!mIsBadgeSetup) {
				finish();
			}
		}
	}

    private Global.OverlayType getCurrentOverlayType() {
        // An OVERLAY_TYPE extra must hold a Global.OverlayType. When the key or every extra is
        // absent, the default overlay is used.
        return getIntent().hasExtra("OVERLAY_TYPE") ? (Global.OverlayType) getIntent().getExtras().get("OVERLAY_TYPE")
                    : Global.OverlayType.OVERLAY_TYPE_DEFAULT;
    }

    /**
     * Formats not listed return null, and that null is stored as the symbology.
     */
    private String getSymbology(Barcode barcode) {
		switch (barcode.format) {
			case Barcode.CODE_39:
				return "Code 39";
			case Barcode.ITF:
				return "ITF";
			case Barcode.CODE_128:
				return "Code 128";
			case Barcode.CODABAR:
				return "Codabar";
			case Barcode.EAN_13:
				return "EAN 13";
			case Barcode.EAN_8:
				return "EAN 8";
			case Barcode.QR_CODE:
				return "QR";
			case Barcode.UPC_A:
				return "UPC A";
			case Barcode.DATA_MATRIX:
				return "Datamatrix";
			case Barcode.PDF417:
				return "PDF417";
			case Barcode.UPC_E:
				return "UPC E";
			case Barcode.AZTEC:
				return "AZTEC";
			case Barcode.CODE_93:
				return "Code 93";
			default:
				return null;
		}
	}

    /**
     * Builds the detector format bitmask from the type letter. For example, 'B' sets only
     * isLetters, giving AZTEC | DATA_MATRIX | QR_CODE. 'G' sets all three flags, which adds
     * PDF417, QR and the linear formats.
     */
    @Override
	public int getSupportedCodes() {
		char type = getBarcodeType();

		boolean isLetters = type == 'B' || type == 'D' || type == 'F' || type == 'G';
		boolean isNumbers = type == 'C' || type == 'E' || type == 'F' || type == 'G';
		boolean isLetterNum = type == 'A' || type == 'D' || type == 'E' || type == 'G';

		int supportCodes = Barcode.AZTEC | Barcode.DATA_MATRIX;
		if (isLetterNum) {
			supportCodes = supportCodes | Barcode.PDF417;
		}

		if (isLetters) {
			supportCodes = supportCodes | Barcode.QR_CODE;
		}

		// Badge setup never accepts the linear formats, whatever the type letter is.
		if (!mIsBadgeSetup && isNumbers) {
			supportCodes = supportCodes | Barcode.UPC_E | Barcode.UPC_A | Barcode.EAN_8 |
					Barcode.EAN_13 | Barcode.CODE_93 | Barcode.CODABAR | Barcode.ITF |
					Barcode.CODE_39 | Barcode.CODE_128;
		}

		return supportCodes;
	}

	/**
	 * Under the QR overlay the key is empty, so the result is 'B'. A key starting with '1' gives
	 * 'G'. A key starting with '2' gives its second character unchanged, so "2E" gives 'E'. Any
	 * other key gives 'B'.
	 */
	private char getBarcodeType() {
		String barcodeType = getCurrentOverlayType() != Global.OverlayType.OVERLAY_TYPE_QR ? SettingsManager.getInstance(this.getApplicationContext()).getCurrentBadgeKey() : "";

		if (!barcodeType.trim().isEmpty()) {
			switch (barcodeType.charAt(0)) {
				case '1':
					return  'G';
				case '2':
					return barcodeType.charAt(1);
			}
		}

		return 'B';
	}

    private boolean allowManualLead() {
        return getIntent().getBooleanExtra("allowManualLead", false);
    }

	private void updateUI() {
		// BizCard mode and closeOnRotate both force landscape.
		if (this.mIsBizCard | closeOnRotate) {
			ActivityLoader.requestScreenOrientationLandscape(this);
		} else {
			// Barcode mode follows the device sensor.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

        // Any exception from setCameraRotation is discarded, so the rest of the UI update still
        // runs.
        try {
            this.setCameraRotation();
        }
        catch ( Exception e ) {}

		// The photo button appears in BizCard mode and in badge setup.
		mPhotoButtonContainer.setVisibility(mIsBizCard || mIsBadgeSetup ? View.VISIBLE : View.GONE);
		if (mManualLeadButton != null) {
			mManualLeadButton.setVisibility(isManualLeadEnabled() ? View.VISIBLE : View.GONE);
		}

		mHintTextView.setText(mIsBizCard ? R.string.bizcard_hint : R.string.all_barcodes_hint);

		mToggleTorchButton.setVisibility(hasFlash() ? View.VISIBLE : View.GONE);
		// These calls fire changeCameraView with a value equal to mIsBizCard. Its equality check
		// then does nothing, so updateUI is not entered again.
		mSwitchSelection.setChecked(mIsBizCard);
		mImageBizcard.setChecked(mIsBizCard);
		mImageQR.setChecked(mIsBizCard);

		// showOverlay comes last because it reads the container height, which exists only after
		// layout.
		showOverlay();
	}

	/**
	 * Manual lead entry needs the intent extra and barcode mode.
	 */
	private boolean isManualLeadEnabled() {

		return allowManualLead() && !mIsBizCard;
	}

	/**
	 * onCreate inflates whatever this returns, so a subclass can override it to supply a different
	 * layout.
	 */
	protected int getLayoutId() {
		return R.layout.scanner;
	}

	/**
	 * The note and the finder are shown in turn: the note in BizCard mode, the finder otherwise.
	 * The null checks let this run when either view is absent.
	 */
	private void updateBizNoteVisibility() {

		final boolean isBizCard = mIsBizCard;
		if (mBizNoteTextView != null) {
			mBizNoteTextView.setVisibility(isBizCard ? View.VISIBLE : View.GONE);
		}

		if (mViewFinder != null) {
			mViewFinder.setVisibility(isBizCard ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Picks dimension resource ids by kiosk mode and type letter, then converts them to pixels.
	 * 'A' uses the PDF417 size. 'B', 'D', 'E', 'F' and 'G' become square by reusing the height
	 * resource. Any other letter keeps the default size.
	 */
	protected void showOverlay() {
		int finderWidth = isKiosk() ? R.dimen.kiosk_mode_view_finder_width : R.dimen.view_finder_width;
		int finderHeight = isKiosk() ? R.dimen.kiosk_mode_view_finder_height : R.dimen.view_finder_height;

		if (!mIsBizCard) {
			char barcodeType = getBarcodeType();
			switch (barcodeType) {
				case 'A': {
					finderWidth = R.dimen.view_finder_pdf417_width;
					finderHeight = R.dimen.view_finder_pdf417_height;
					break;
				}
				case 'B':
				case 'D':
				case 'E':
				case 'F':
				case 'G': {
					// Setting the ids equal is what makes the square case detectable at the width
					// calculation below.
					finderWidth = finderHeight;
					break;
				}
				default:
					break;
			}
		}
		
		final int containerHeight = mViewFinderContainer.getHeight();
        final ViewGroup.LayoutParams viewParams = mViewFinder.getLayoutParams();
		// The height is clamped to the container. For example, a 300 px finder in a 250 px
		// container gets a height of 250. A square finder then also gets a width of 250.
		viewParams.height = Math.min(getResources().getDimensionPixelSize(finderHeight), containerHeight);
		viewParams.width = (finderHeight == finderWidth) ? viewParams.height : getResources().getDimensionPixelSize(finderWidth);

		updateBizNoteVisibility();

		mViewFinder.invalidate();
	}

	private void showSwitchSelection(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;

		mSwitchSelection.setVisibility(visibility);
		mImageBizcard.setVisibility(visibility);
		mImageQR.setVisibility(visibility);
	}

	/**
	 * All three toggles call this. A value equal to the current mode is ignored. A change is
	 * saved, so the next launch starts in that mode unless an intent extra overrides it.
	 */
	@OnCheckedChanged({ R.id.selection_right, R.id.image_bizcard, R.id.image_qr })
	protected void changeCameraView(boolean checked) {

		if (checked != mIsBizCard) {
			LogHelper.log("Change camera view, isBizcard " + checked);
			mIsBizCard = checked;
			updateUI();
			Global.savePreference(this, "IS_BIZCARD", mIsBizCard);
		}
	}

	/**
	 * The cancel broadcast uses the ordinary results action with a scanner_cancel flag. Resetting
	 * the preference makes the next launch start in barcode mode.
	 */
	@OnClick(R.id.cancel_image)
	protected void onCancelClick() {
		this.finish();

		final Intent intent = new Intent("scannerResults");
		intent.putExtra("scanner_cancel", true);

		new Handler().postDelayed(() -> LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent), 200L);
		Global.savePreference(ScannerActivity.this, "IS_BIZCARD", false);
	}

	/**
	 * The photo is taken only when the device is online and has internet. Disabling the button
	 * stops a second capture while the progress bar is shown.
	 */
	@OnClick(R.id.camera_btn)
	protected void onCameraClick() {
		LogHelper.log(getClass().getName() + " onCameraClick");
		if (NetworkHelper.isOnline() && NetworkHelper.hasInternet()) {
			takePhoto();
			setVisibleProgressBar(true, getString(R.string.loading));
			mPhotoButton.setEnabled(false);
		} else {
			AlertHelper.showAlert(this, getString(R.string.bizcard_no_internet));
		}
	}

	protected boolean hasFlash() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * The button's activated state records whether the torch is on, so each click flips it.
	 */
	@OnClick(R.id.flash_btn)
	protected void onFlashClick(View v) {
		if (hasFlash()) {
			boolean activate = !v.isActivated();
			setTorch(activate);
			v.setActivated(activate);
		}
	}

	/**
	 * This is also reached from the dialog button added in addScanManuallyButton.
	 */
	@OnClick(R.id.footer)
	public void onManualLeadSelected() {
		if (isManualLeadEnabled()) {
			final Intent intent = new Intent("manualLead");
			new Handler().postDelayed(() -> LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent), 200L);
			finish();
		}
	}

    /**
     * Null data does nothing, and the screen stays open.
     */
    @Override
    public void onPictureTaken(byte[] data) {
        String picFolderPath = Util.getStorageFolder(ScannerActivity.this).toString();
        File cacheDir = getCacheDir();

        if (data != null) {
            // The storage folder file is tried first. If it is not writable, a temp file in the
            // cache directory is used instead. If that creation fails, file keeps the first path,
            // and the canWrite check below reports the error flag.
            File file = new File(picFolderPath, "bizCard.jpg");
            if (!file.canWrite()) {
                try {
                    file = File.createTempFile("bizCard", ".jpg", cacheDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Display rotation values outside these four leave the angle at 0.
            int rotation = 0;
            switch (getCameraRotation()) {
                case Surface.ROTATION_0:
                    rotation = 0;
                    break;
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
            }

            // Subtracts a correction: 90 for portrait, 360 for landscape, 180 otherwise. A
            // negative result wraps around. For example, 90 in landscape gives -270, which wraps
            // to 90; 0 with an unspecified orientation gives -180, which wraps to 180.
            if (mIsBadgeSetup) {
                int fix_angle = 180;
                if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    fix_angle = 90;
                } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    fix_angle = 360;
                }

                rotation = rotation - fix_angle;
                if (rotation < 0) {
                    rotation = 360 - Math.abs(rotation);
                }
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            // The bitmap is copied only when a turn is needed, with filtering on for smoother
            // edges.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
            }

            // Write the image in a file (in jpeg format)
            final Intent intent = new Intent("bizcardResults");
            try {
                // On success, receivers get the file path and SCAN_TYPE 2; otherwise they get only
                // biz_sdcard_error.
                if (file.canWrite()) {
                    try (OutputStream fout = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                        fout.flush();
                    }

                    intent.putExtra("BIZCARD", file.getAbsolutePath());
                    intent.putExtra("SCAN_TYPE", 2);
                } else {
                    intent.putExtra("biz_sdcard_error", true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write is sent as the same error flag.
                intent.putExtra("biz_sdcard_error", true);
            }

            Handler handler = new Handler();

            // Badge setup changes the action and attaches the stored barcode content, or an empty
            // string when no barcode was read.
            if (mIsBadgeSetup) {
                intent.setAction("bizcardResultsForBadgeSetup");
                intent.putExtra("BIZCARD_INFO", badgeInfo == null ? "" : badgeInfo.content);
                handler.postDelayed(() -> LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent), 200L);
            } else {
                handler.postDelayed(() -> LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent), 200L);
            }

            ScannerActivity.this.finish();
        }
    }

    /**
     * The dialog gets a manual lead button only when manual lead is enabled.
     */
    @Override
    public void addScanManuallyButton(AlertDialog.Builder builder) {
		if (isManualLeadEnabled()) {
			builder.setNegativeButton(R.string.scan_manually, (dialog, which) -> onManualLeadSelected());
		}
	}

    /**
     * Finishes caused by closeOnRotate leave the timestamp unchanged, so they do not count for
     * finishedRecently.
     */
    @Override
    public void finish() {
        if (!closeOnRotate) {
            mLastFinish = System.currentTimeMillis();
        }

        super.finish();
    }

    /**
     * True within 3000 ms of the last recorded finish. The field is static, so this applies across
     * every instance.
     */
    public static boolean finishedRecently() {
        return (System.currentTimeMillis() - mLastFinish < 3000);
    }

	/**
	 * The ScannerActivity_ViewBinding constructor fills these fields, and unbind sets them back to
	 * null.
	 */
	@BindView(R.id.view_finder)
	View mViewFinder;
	@BindView(R.id.view_finder_container)
	View mViewFinderContainer;

	@BindView(R.id.camera_btn_container)
	View mPhotoButtonContainer;
	/**
	 * This is looked up as an optional view, so it is null when the layout lacks it, which
	 * updateUI checks.
	 */
	@BindView(R.id.manualLead_btn)
	View mManualLeadButton;
	@BindView(R.id.camera_btn)
	View mPhotoButton;
	@BindView(R.id.hintTextView)
	TextView mHintTextView;
	@BindView(R.id.bizNoteView)
	@Nullable
	TextView mBizNoteTextView;
	@BindView(R.id.layoutText) View mLayoutText;
	@BindView(R.id.image_bizcard)
	CompoundButton mImageBizcard;
	@BindView(R.id.image_qr)
	CompoundButton mImageQR;
	@BindView(R.id.selection_right)
	CompoundButton mSwitchSelection;
	@BindView(R.id.flash_btn)
	View mToggleTorchButton;

	@BindView(R.id.footer)
	View mFooterView;

    /**
     * Starts at 0, so finishedRecently is false until a finish has been recorded.
     */
    private static long mLastFinish;

	/**
	 * True in BizCard mode, false when reading barcodes; it drives the UI, the supported formats
	 * and barcode handling.
	 */
	private boolean mIsBizCard;
	private boolean mIsBadgeSetup = false;
	/**
	 * Only badge setup fills this, and onPictureTaken sends its content with the photo.
	 */
	private BadgeKeyInfo badgeInfo = null;

	/**
	 * Taken from the screenRotation extra, and used only for the badge setup photo rotation.
	 */
	private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
}
