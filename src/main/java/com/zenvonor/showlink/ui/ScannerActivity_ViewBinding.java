/*
 * Wires ScannerActivity's views and handlers. The constructor first lets the base binding set up
 * the inherited views. It then looks each view up in the source, stores it in the activity's
 * fields, and attaches listeners that call the activity's handler methods. The views that get
 * listeners are also kept here, so unbind can detach them. unbind clears this class's fields and
 * listeners before calling the base unbind, and a second unbind throws.
 */
package com.zenvonor.showlink.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.vision.BarcodeCaptureActivity_ViewBinding;

public class ScannerActivity_ViewBinding extends BarcodeCaptureActivity_ViewBinding {
  /**
   * This is nulled by unbind, which is how a repeated unbind is detected.
   */
  private ScannerActivity target;

  private View photoButtonView;

  private View switchSelectionView;

  private View imageBizcardView;

  private View imageQRView;

  private View toggleTorchButtonView;

  private View footerView;

  private View cancelImageView;

  @UiThread
  public ScannerActivity_ViewBinding(ScannerActivity target) {
    // Looks views up from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScannerActivity_ViewBinding(final ScannerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails when the id is missing, and the quoted text names the field in the
    // error.
    target.mViewFinderContainer = Utils.findRequiredView(source, R.id.view_finder_container, "field 'mViewFinderContainer'");
    target.mViewFinder = Utils.findRequiredView(source, R.id.view_finder, "field 'mViewFinder'");
    target.mPhotoButtonContainer = Utils.findRequiredView(source, R.id.camera_btn_container, "field 'mPhotoButtonContainer'");
    // A plain lookup returns null when the layout has no such view, which fits the field's null
    // check in updateUI.
    target.mManualLeadButton = source.findViewById(R.id.manualLead_btn);
    view = Utils.findRequiredView(source, R.id.camera_btn, "field 'mPhotoButton' and method 'onCameraClick'");
    target.mPhotoButton = view;
    photoButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive too quickly after the previous one, so
    // onCameraClick cannot run twice from one burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClick();
      }
    });
    target.mHintTextView = Utils.findRequiredViewAsType(source, R.id.hintTextView, "field 'mHintTextView'", TextView.class);
    // This is optional, so the field stays null when the layout lacks the note view.
    target.mBizNoteTextView = Utils.findOptionalViewAsType(source, R.id.bizNoteView, "field 'mBizNoteTextView'", TextView.class);
    target.mLayoutText = source.findViewById(R.id.layoutText);
    view = Utils.findRequiredView(source, R.id.image_bizcard, "field 'mImageBizcard' and method 'changeCameraView'");
    target.mImageBizcard = Utils.castView(view, R.id.image_bizcard, "field 'mImageBizcard'", CompoundButton.class);
    imageBizcardView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.changeCameraView(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_qr, "field 'mImageQR' and method 'changeCameraView'");
    target.mImageQR = Utils.castView(view, R.id.image_qr, "field 'mImageQR'", CompoundButton.class);
    imageQRView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.changeCameraView(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.selection_right, "field 'mSwitchSelection' and method 'changeCameraView'");
    target.mSwitchSelection = Utils.castView(view, R.id.selection_right, "field 'mSwitchSelection'", CompoundButton.class);
    switchSelectionView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.changeCameraView(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.flash_btn, "field 'mToggleTorchButton' and method 'onFlashClick'");
    target.mToggleTorchButton = view;
    toggleTorchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed along because onFlashClick keeps the torch state in its
        // activated flag.
        target.onFlashClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.footer, "field 'mFooterView' and method 'onManualLeadSelected'");
    target.mFooterView = view;
    footerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManualLeadSelected();
      }
    });
    // The cancel view gets only a listener; there is no field for it.
    view = Utils.findRequiredView(source, R.id.cancel_image, "method 'onCancelClick'");
    cancelImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    ScannerActivity target = this.target;
    // A second call fails here, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.mViewFinderContainer = null;
    target.mViewFinder = null;
    target.mPhotoButtonContainer = null;
    target.mManualLeadButton = null;
    target.mPhotoButton = null;
    target.mHintTextView = null;
    target.mBizNoteTextView = null;
    target.mLayoutText = null;
    target.mImageBizcard = null;
    target.mImageQR = null;
    target.mSwitchSelection = null;
    target.mToggleTorchButton = null;
    target.mFooterView = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the activity.
    photoButtonView.setOnClickListener(null);
    photoButtonView = null;
    ((CompoundButton) imageBizcardView).setOnCheckedChangeListener(null);
    imageBizcardView = null;
    ((CompoundButton) imageQRView).setOnCheckedChangeListener(null);
    imageQRView = null;
    ((CompoundButton) switchSelectionView).setOnCheckedChangeListener(null);
    switchSelectionView = null;
    toggleTorchButtonView.setOnClickListener(null);
    toggleTorchButtonView = null;
    footerView.setOnClickListener(null);
    footerView = null;
    cancelImageView.setOnClickListener(null);
    cancelImageView = null;

    // The base bindings are cleared after this class's own bindings.
    super.unbind();
  }
}
