/*
 * Binds a ScanLeadFragment to its lead-entry layout. The constructor looks up each required view
 * under source, stores most of them in fragment fields, and wires clicks, one long click and an
 * email text watcher to fragment methods. Several views share a handler: the scan icon and the
 * hint both open the scanner window, and the business card header and its expand button both call
 * onExpandBusinessCard. Every view that gets a listener is also held in a field of this class, so
 * unbind can detach listeners after nulling the fragment's fields. unbind may run once; a second
 * call throws IllegalStateException.
 */
package com.zenvonor.showlink.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class ScanLeadFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value means the bindings are gone and unbind was already called.
   */
  private ScanLeadFragment target;

  /**
   * Kept so unbind can clear both the click and long-click listeners set on the lead photo.
   */
  private View mLeadPhotoView;

  /**
   * Held so the identical watcher instance can be passed to removeTextChangedListener.
   */
  private TextWatcher mEmailTextWatcher;

  private View mEmailView;

  private View mEmailButtonView;

  private View mHotLeadView;

  private View mFollowUpView;

  private View mSalesPersonView;

  /**
   * This and the remaining View fields hold each view that received a listener, independent of the
   * fragment's own fields, which unbind clears first.
   */
  private View mFollowUpSelectView;

  private View mScanIconView;

  private View mScanIconHintView;

  private View mAddItemsView;

  private View mShowSelectorView;

  private View mBusinessCardHeaderView;

  private View mExpandBusinessCardView;

  public ScanLeadFragment_ViewBinding(final ScanLeadFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view is not a TextView; the quoted
    // text names the member in that failure message.
    target.mBadgeKeyMessageBarTxt = Utils.findRequiredViewAsType(source, R.id.txt_message_bar, "field 'mBadgeKeyMessageBarTxt'", TextView.class);
    // One lookup supplies the field, the click handler and the long-click handler, which is why
    // the description lists all three.
    view = Utils.findRequiredView(source, R.id.imagePhotoLead, "field 'mLeadPhoto', method 'onTakePhoto', and method 'onLeadPhotoLongClick'");
    target.mLeadPhoto = Utils.castView(view, R.id.imagePhotoLead, "field 'mLeadPhoto'", ImageView.class);
    mLeadPhotoView = view;
    // A short tap calls onTakePhoto, with quick repeat taps dropped by the debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakePhoto();
      }
    });
    // The fragment's return value decides whether the long click is consumed; returning true keeps
    // Android from also delivering the tap to onTakePhoto.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // castParam checks that the clicked view is an ImageView before passing it on, and names
        // the listener and target method if the cast fails.
        return target.onLeadPhotoLongClick(Utils.castParam(p0, "onLongClick", 0, "onLeadPhotoLongClick", 0, ImageView.class));
      }
    });
    // These fields receive views only; no listener is attached, so unbind needs no extra reference
    // for them.
    target.mRegistrationIdTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_registration_id, "field 'mRegistrationIdTxt'", TextView.class);
    target.mFirstNameTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_first_name, "field 'mFirstNameTxt'", EditText.class);
    target.mLastNameTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_last_name, "field 'mLastNameTxt'", EditText.class);
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_title, "field 'mTitleTxt'", EditText.class);
    target.mCompanyTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_company, "field 'mCompanyTxt'", EditText.class);
    target.mFirstAddressTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_address_1, "field 'mFirstAddressTxt'", EditText.class);
    target.mSecondAddressTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_address_2, "field 'mSecondAddressTxt'", EditText.class);
    target.mCityTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_city, "field 'mCityTxt'", EditText.class);
    target.mStateTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_state, "field 'mStateTxt'", EditText.class);
    target.mZipTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_zip, "field 'mZipTxt'", EditText.class);
    target.mCountryTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_country, "field 'mCountryTxt'", EditText.class);
    target.mPhoneTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_phone, "field 'mPhoneTxt'", EditText.class);
    target.mFaxTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_fax, "field 'mFaxTxt'", EditText.class);
    // The email field is both stored on the fragment and watched for edits.
    view = Utils.findRequiredView(source, R.id.text_lead_email, "field 'mEmailTxt' and method 'onEmailChanged'");
    target.mEmailTxt = Utils.castView(view, R.id.text_lead_email, "field 'mEmailTxt'", EditText.class);
    mEmailView = view;
    mEmailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passes the current text s, after the edit has been applied, on every change, including
        // text set from code.
        target.onEmailChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(mEmailTextWatcher);
    // The email button is stored as an ImageButton and its debounced click calls sendEmailClick.
    view = Utils.findRequiredView(source, R.id.button_email, "field 'mEmailButton' and method 'sendEmailClick'");
    target.mEmailButton = Utils.castView(view, R.id.button_email, "field 'mEmailButton'", ImageButton.class);
    mEmailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmailClick();
      }
    });
    target.mWebTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_web, "field 'mWebTxt'", EditText.class);
    target.mSageNumberTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_sage_number, "field 'mSageNumberTxt'", EditText.class);
    target.mAsiNumberTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_asi_number, "field 'mAsiNumberTxt'", EditText.class);
    target.mPpaiTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_ppai, "field 'mPpaiTxt'", EditText.class);
    target.mOtherIdTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_other_number, "field 'mOtherIdTxt'", EditText.class);
    target.mSuffixTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_suffix, "field 'mSuffixTxt'", EditText.class);
    target.mNotesTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_notes, "field 'mNotesTxt'", EditText.class);
    target.mCustomerInfoLayout = Utils.findRequiredView(source, R.id.customer_info_layout, "field 'mCustomerInfoLayout'");
    target.mCustomerInfoTxt = Utils.findRequiredViewAsType(source, R.id.customer_info, "field 'mCustomerInfoTxt'", TextView.class);
    target.mReferenceTxt = Utils.findRequiredViewAsType(source, R.id.text_lead_reference, "field 'mReferenceTxt'", EditText.class);
    // Found as a ToggleButton; the click handler runs after Android has already flipped its
    // checked state.
    view = Utils.findRequiredView(source, R.id.button_hot_lead, "field 'mButtonHotLead' and method 'pressHotLead'");
    target.mButtonHotLead = Utils.castView(view, R.id.button_hot_lead, "field 'mButtonHotLead'", ToggleButton.class);
    mHotLeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pressHotLead();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_follow_up, "field 'mButtonFollowUp' and method 'pressFollowUp'");
    // Typed only as CompoundButton, so any checkable widget in the layout satisfies the cast.
    target.mButtonFollowUp = Utils.castView(view, R.id.button_follow_up, "field 'mButtonFollowUp'", CompoundButton.class);
    mFollowUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pressFollowUp();
      }
    });
    // The rating bar gets no listener here; the fragment has to read its value itself.
    target.mProspectRating = Utils.findRequiredViewAsType(source, R.id.leadProspectRating, "field 'mProspectRating'", RatingBar.class);
    view = Utils.findRequiredView(source, R.id.button_salesperson, "field 'mButtonSalesPerson' and method 'showSalesPersonDialog'");
    target.mButtonSalesPerson = Utils.castView(view, R.id.button_salesperson, "field 'mButtonSalesPerson'", Button.class);
    mSalesPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSalesPersonDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_follow_up_select, "field 'mButtonFollowUpSelect' and method 'showFollowUpDialog'");
    target.mButtonFollowUpSelect = Utils.castView(view, R.id.button_follow_up_select, "field 'mButtonFollowUpSelect'", Button.class);
    mFollowUpSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFollowUpDialog();
      }
    });
    // Stored as a plain View with no cast, so the layout can use any widget type for the scan
    // icon.
    view = Utils.findRequiredView(source, R.id.scan_icon, "field 'mScanIcon' and method 'displayScannerWindow'");
    target.mScanIcon = view;
    mScanIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.displayScannerWindow();
      }
    });
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view_lead, "field 'mScrollView'", ScrollView.class);
    // The hint opens the same scanner window as the scan icon; tapping either calls
    // displayScannerWindow.
    view = Utils.findRequiredView(source, R.id.fab_hint, "field 'mScanIconHint' and method 'displayScannerWindow'");
    target.mScanIconHint = view;
    mScanIconHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.displayScannerWindow();
      }
    });
    // These layout and label views carry no listeners and are bound only so the fragment can reach
    // them.
    target.mViewInsideScroll = Utils.findRequiredView(source, R.id.rootLayout, "field 'mViewInsideScroll'");
    target.mVerifiedView = Utils.findRequiredView(source, R.id.lyt_sage_verified, "field 'mVerifiedView'");
    target.mLayoutAsiNumber = Utils.findRequiredView(source, R.id.lyt_asi_number, "field 'mLayoutAsiNumber'");
    target.mLayoutSageNumberAndVerified = Utils.findRequiredView(source, R.id.lyt_sage_number_and_verified, "field 'mLayoutSageNumberAndVerified'");
    target.lytPpai = Utils.findRequiredView(source, R.id.lyt_ppai, "field 'lytPpai'");
    target.mTextItemNumber = Utils.findRequiredViewAsType(source, R.id.text_lead_item_number, "field 'mTextItemNumber'", TextView.class);
    target.mTextItemName = Utils.findRequiredViewAsType(source, R.id.text_lead_item_name, "field 'mTextItemName'", TextView.class);
    // Of the three item fields only the quantity is editable; the number and name are bound as
    // TextView.
    target.mTextItemQty = Utils.findRequiredViewAsType(source, R.id.text_lead_item_quantity, "field 'mTextItemQty'", EditText.class);
    // addItems is called on tap, debounced like the other buttons.
    view = Utils.findRequiredView(source, R.id.button_item_list_add, "field 'mButtonAdd' and method 'addItems'");
    target.mButtonAdd = Utils.castView(view, R.id.button_item_list_add, "field 'mButtonAdd'", Button.class);
    mAddItemsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addItems();
      }
    });
    // The leads overlay is bound without a listener, while the shows overlay just below opens the
    // show selector on tap.
    target.mDimmingOverlayLeads = Utils.findRequiredViewAsType(source, R.id.dimming_overlay_leads, "field 'mDimmingOverlayLeads'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dimming_overlay_shows, "field 'mDimmingOverlayShows' and method 'showShowSelector'");
    target.mDimmingOverlayShows = Utils.castView(view, R.id.dimming_overlay_shows, "field 'mDimmingOverlayShows'", TextView.class);
    mShowSelectorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showShowSelector();
      }
    });
    // The list view and the layouts that follow are bound by reference only; no adapter or
    // listener is set here.
    target.mListViewItems = Utils.findRequiredViewAsType(source, R.id.list_items, "field 'mListViewItems'", ListView.class);
    target.mLabelSalesPerson = Utils.findRequiredViewAsType(source, R.id.lbl_salesperson, "field 'mLabelSalesPerson'", TextView.class);
    target.mCustomFieldsLayout = Utils.findRequiredViewAsType(source, R.id.custom_fields_layout, "field 'mCustomFieldsLayout'", LinearLayout.class);
    target.mListItemsLabel = Utils.findRequiredView(source, R.id.list_items_label, "field 'mListItemsLabel'");
    target.mTextViewMessageClient = Utils.findRequiredViewAsType(source, R.id.txt_message_client, "field 'mTextViewMessageClient'", TextView.class);
    target.mItemsListLayout = Utils.findRequiredViewAsType(source, R.id.itemListLayout, "field 'mItemsListLayout'", LinearLayout.class);
    target.mLeadScannedMessage = Utils.findRequiredView(source, R.id.leadScannedMessage, "field 'mLeadScannedMessage'");
    target.mNoInternetText = Utils.findRequiredViewAsType(source, R.id.liveDataNoInternetMessage, "field 'mNoInternetText'", TextView.class);
    // The root is typed as ViewGroup, so the layout may use any container at that id.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", ViewGroup.class);
    // Tapping the header, stored as a plain View, calls onExpandBusinessCard.
    view = Utils.findRequiredView(source, R.id.business_card_image_header, "field 'mBusinessCardImageHeader' and method 'onExpandBusinessCard'");
    target.mBusinessCardImageHeader = view;
    mBusinessCardHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandBusinessCard();
      }
    });
    target.mBusinessCardImageLayout = Utils.findRequiredViewAsType(source, R.id.business_card_image_layout, "field 'mBusinessCardImageLayout'", ViewGroup.class);
    // The expand button calls the same onExpandBusinessCard as the header, so both taps reach one
    // fragment method.
    view = Utils.findRequiredView(source, R.id.expand_business_card_image_layout, "field 'mExpandBusinessCardImageLayout' and method 'onExpandBusinessCard'");
    target.mExpandBusinessCardImageLayout = Utils.castView(view, R.id.expand_business_card_image_layout, "field 'mExpandBusinessCardImageLayout'", ImageButton.class);
    mExpandBusinessCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandBusinessCard();
      }
    });
    // This is the last lookup; if any earlier lookup failed, the constructor stopped before
    // reaching it.
    target.mBusinessCardImage = Utils.findRequiredViewAsType(source, R.id.business_card_image, "field 'mBusinessCardImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScanLeadFragment target = this.target;
    // Prevents a second unbind, which would fail on the view references already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound fragment field is nulled, including the ones whose listeners are cleared below
    // through this class's own references.
    target.mBadgeKeyMessageBarTxt = null;
    target.mLeadPhoto = null;
    target.mRegistrationIdTxt = null;
    target.mFirstNameTxt = null;
    target.mLastNameTxt = null;
    target.mTitleTxt = null;
    target.mCompanyTxt = null;
    target.mFirstAddressTxt = null;
    target.mSecondAddressTxt = null;
    target.mCityTxt = null;
    target.mStateTxt = null;
    target.mZipTxt = null;
    target.mCountryTxt = null;
    target.mPhoneTxt = null;
    target.mFaxTxt = null;
    target.mEmailTxt = null;
    target.mEmailButton = null;
    target.mWebTxt = null;
    target.mSageNumberTxt = null;
    target.mAsiNumberTxt = null;
    target.mPpaiTxt = null;
    target.mOtherIdTxt = null;
    target.mSuffixTxt = null;
    target.mNotesTxt = null;
    target.mCustomerInfoLayout = null;
    target.mCustomerInfoTxt = null;
    target.mReferenceTxt = null;
    target.mButtonHotLead = null;
    target.mButtonFollowUp = null;
    target.mProspectRating = null;
    target.mButtonSalesPerson = null;
    target.mButtonFollowUpSelect = null;
    target.mScanIcon = null;
    target.mScrollView = null;
    target.mScanIconHint = null;
    target.mViewInsideScroll = null;
    target.mVerifiedView = null;
    target.mLayoutAsiNumber = null;
    target.mLayoutSageNumberAndVerified = null;
    target.lytPpai = null;
    target.mTextItemNumber = null;
    target.mTextItemName = null;
    target.mTextItemQty = null;
    target.mButtonAdd = null;
    target.mDimmingOverlayLeads = null;
    target.mDimmingOverlayShows = null;
    target.mListViewItems = null;
    target.mLabelSalesPerson = null;
    target.mCustomFieldsLayout = null;
    target.mListItemsLabel = null;
    target.mTextViewMessageClient = null;
    target.mItemsListLayout = null;
    target.mLeadScannedMessage = null;
    target.mNoInternetText = null;
    target.mRootView = null;
    target.mBusinessCardImageHeader = null;
    target.mBusinessCardImageLayout = null;
    target.mExpandBusinessCardImageLayout = null;
    target.mBusinessCardImage = null;

    // The lead photo holds two listeners, so both are removed before its reference is dropped.
    mLeadPhotoView.setOnClickListener(null);
    mLeadPhotoView.setOnLongClickListener(null);
    mLeadPhotoView = null;
    ((TextView) mEmailView).removeTextChangedListener(mEmailTextWatcher);
    mEmailTextWatcher = null;
    mEmailView = null;
    mEmailButtonView.setOnClickListener(null);
    mEmailButtonView = null;
    mHotLeadView.setOnClickListener(null);
    mHotLeadView = null;
    mFollowUpView.setOnClickListener(null);
    mFollowUpView = null;
    mSalesPersonView.setOnClickListener(null);
    mSalesPersonView = null;
    mFollowUpSelectView.setOnClickListener(null);
    mFollowUpSelectView = null;
    // The scan icon and hint had separate listener instances, so each is cleared on its own view.
    mScanIconView.setOnClickListener(null);
    mScanIconView = null;
    mScanIconHintView.setOnClickListener(null);
    mScanIconHintView = null;
    mAddItemsView.setOnClickListener(null);
    mAddItemsView = null;
    mShowSelectorView.setOnClickListener(null);
    mShowSelectorView = null;
    // The header and the expand button each had their own listener, so each one is cleared on its
    // own view.
    mBusinessCardHeaderView.setOnClickListener(null);
    mBusinessCardHeaderView = null;
    mExpandBusinessCardView.setOnClickListener(null);
    mExpandBusinessCardView = null;
  }
}
