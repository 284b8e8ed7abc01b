/*
 * Shows one trade-show lead as an editable form on a pager page, and saves edits back to the lead
 * through LeadManager. The lead comes in through the fragment arguments. loadLead copies it into
 * the views, and updateLead copies the views back and saves; most edits reach updateLead through
 * triggerUpdateLead or triggerUpdateLeadWithCheck. Touch and focus callbacks record the field
 * being edited in lastFocusedView and its starting text, so that leaving the field saves it only
 * if its text changed. The host activity must implement OnCurrentLeadListener and also be a
 * ScanLeadActivity. It pushes scanner codes and new leads in through the LeadListener methods.
 * Item codes fill a pending item row, which addItems merges into the lead's item list.
 */
package com.zenvonor.showlink.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTextChanged;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.adapters.ItemListAdapter;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.CustomFieldRec;
import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.entities.LeadItem;
import com.zenvonor.showlink.entities.Salesperson;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.managers.LeadManager;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.managers.ShowListManager;
import com.zenvonor.showlink.ui.ItemListActivity;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.ui.ShowListActivity;
import com.zenvonor.showlink.ui.leads.OnCurrentLeadListener;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.ActivityLoader;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.CustomFieldsFactory;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.IAlertHelperIds;
import com.zenvonor.showlink.utils.ImageLoader;
import com.zenvonor.showlink.utils.LogHelper;
import com.zenvonor.showlink.utils.NetworkHelper;
import com.zenvonor.showlink.utils.Util;
import com.zenvonor.showlink.widget.EditTextBackEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gets all its UI callbacks by implementing the listener interfaces itself: touch, focus, keyboard
 * back, date picker, alert results, item deletion and the activity's LeadListener calls.
 */
public class ScanLeadFragment extends Fragment implements
        ScanLeadActivity.LeadListener, IAlertHelperIds, View.OnFocusChangeListener, ItemListAdapter.OnDeleteItemListener, DatePickerDialog.OnDateSetListener,
        AlertHelper.AlertDialogListener, EditTextBackEvent.EditTextEventListener, View.OnTouchListener {

    /**
     * The key is prefixed with the canonical class name so it cannot collide with other argument
     * keys.
     */
    private static final String ARG_LEAD = ScanLeadFragment.class.getCanonicalName() + ".lead";
    /**
     * A show whose getItemSort returns this value has its item list re-sorted or reloaded before
     * the item list opens or an item is selected.
     */
    private static final int FLAG_SORT_ITEMS_LIST = 0;

    // Identification bar
    @BindView(R.id.txt_message_client)
    TextView mTextViewMessageClient;

    /**
     * Visible only while a show is selected and no badge key is stored, as set in
     * updateMessageBadgeKey.
     */
    @BindView(R.id.txt_message_bar)
    TextView mBadgeKeyMessageBarTxt;

    /**
     * Shown by syncStatus only when there is no connection and the current show is a live-data
     * show.
     */
    @BindView(R.id.liveDataNoInternetMessage)
    TextView mNoInternetText;

    /**
     * The "no lead" overlay; enableLeadFields keeps at most one of the two overlays visible.
     */
    @BindView(R.id.dimming_overlay_leads)
    TextView mDimmingOverlayLeads;

    /**
     * The "no show selected" overlay, which takes priority over the leads overlay in
     * enableLeadFields.
     */
    @BindView(R.id.dimming_overlay_shows)
    TextView mDimmingOverlayShows;

    @BindView(R.id.lyt_ppai)
    View lytPpai;

    /**
     * Holds the current lead's id, or -1 without a lead, each time setFocusedView records a view.
     */
    int lastFocusedId;
    /**
     * Text of the recorded EditText when it was focused or last saved; triggerUpdateLeadWithCheck
     * saves only when the field's text differs from it.
     */
    String lastFocusedViewText;
    // Main view
    @BindView(R.id.root_view)
    ViewGroup mRootView;
    @BindView(R.id.scan_icon)
    View mScanIcon;
    @BindView(R.id.rootLayout)
    View mViewInsideScroll;
    @BindView(R.id.scroll_view_lead)
    ScrollView mScrollView;
    @BindView(R.id.fab_hint)
    View mScanIconHint;
    @BindView(R.id.customer_info_layout)
    View mCustomerInfoLayout;
    @BindView(R.id.lyt_sage_number_and_verified)
    View mLayoutSageNumberAndVerified;
    @BindView(R.id.lyt_sage_verified)
    View mVerifiedView;
    @BindView(R.id.lyt_asi_number)
    View mLayoutAsiNumber;
    /**
     * The field last touched or focused. setText skips this view on reload so a value being typed
     * is not overwritten. The field is cleared after each save check and on reset.
     */
    View lastFocusedView;
    @BindView(R.id.imagePhotoLead)
    ImageView mLeadPhoto;
    @BindView(R.id.customer_info)
    TextView mCustomerInfoTxt;
    @BindView(R.id.leadProspectRating)
    RatingBar mProspectRating;
    // Text Lead fields
    @BindView(R.id.text_lead_registration_id)
    TextView mRegistrationIdTxt;
    @BindView(R.id.text_lead_first_name)
    EditText mFirstNameTxt;
    @BindView(R.id.text_lead_last_name)
    EditText mLastNameTxt;
    @BindView(R.id.text_lead_title)
    EditText mTitleTxt;
    @BindView(R.id.text_lead_company)
    EditText mCompanyTxt;
    @BindView(R.id.text_lead_address_1)
    EditText mFirstAddressTxt;
    @BindView(R.id.text_lead_address_2)
    EditText mSecondAddressTxt;
    @BindView(R.id.text_lead_city)
    EditText mCityTxt;
    @BindView(R.id.text_lead_state)
    EditText mStateTxt;
    @BindView(R.id.text_lead_zip)
    EditText mZipTxt;
    @BindView(R.id.text_lead_country)
    EditText mCountryTxt;
    @BindView(R.id.text_lead_phone)
    EditText mPhoneTxt;
    @BindView(R.id.text_lead_fax)
    EditText mFaxTxt;
    @BindView(R.id.text_lead_email)
    EditText mEmailTxt;
    @BindView(R.id.text_lead_web)
    EditText mWebTxt;
    @BindView(R.id.text_lead_suffix)
    EditText mSuffixTxt;
    @BindView(R.id.text_lead_notes)
    EditText mNotesTxt;
    @BindView(R.id.text_lead_reference)
    EditText mReferenceTxt;
    @BindView(R.id.text_lead_sage_number)
    EditText mSageNumberTxt;
    @BindView(R.id.text_lead_asi_number)
    EditText mAsiNumberTxt;
    @BindView(R.id.text_lead_ppai)
    EditText mPpaiTxt;
    @BindView(R.id.text_lead_other_number)
    EditText mOtherIdTxt;
    @BindView(R.id.text_lead_item_name)
    TextView mTextItemName;
    @BindView(R.id.text_lead_item_number)
    TextView mTextItemNumber;
    @BindView(R.id.text_lead_item_quantity)
    EditText mTextItemQty;
    // Buttons
    @BindView(R.id.itemListLayout)
    LinearLayout mItemsListLayout;
    @BindView(R.id.custom_fields_layout)
    LinearLayout mCustomFieldsLayout;
    @BindView(R.id.button_hot_lead)
    ToggleButton mButtonHotLead;
    @BindView(R.id.button_follow_up)
    CompoundButton mButtonFollowUp;
    @BindView(R.id.button_follow_up_select)
    Button mButtonFollowUpSelect;
    @BindView(R.id.button_salesperson)
    Button mButtonSalesPerson;
    @BindView(R.id.button_item_list_add)
    Button mButtonAdd;
    @BindView(R.id.button_email)
    ImageButton mEmailButton;
    @BindView(R.id.expand_business_card_image_layout)
    ImageButton mExpandBusinessCardImageLayout;
    // list of items
    @BindView(R.id.list_items)
    ListView mListViewItems;

    @BindView(R.id.list_items_label)
    View mListItemsLabel;

    @BindView(R.id.business_card_image)
    ImageView mBusinessCardImage;

    @BindView(R.id.business_card_image_layout)
    ViewGroup mBusinessCardImageLayout;

    @BindView(R.id.business_card_image_header)
    View mBusinessCardImageHeader;

    @BindView(R.id.leadScannedMessage)
    View mLeadScannedMessage;

    @BindView(R.id.lbl_salesperson)
    TextView mLabelSalesPerson;

    /**
     * The user's expand choice; the image layout shows only when this is true and the lead also
     * has a business card image.
     */
    private boolean isBusinessCardImageExpanded = false;
    /**
     * The host activity, cast in onAttach; most lead, show and item data comes through it.
     */
    private OnCurrentLeadListener mCallback;
    /**
     * Read from the arguments in onActivityCreated and replaced by setLead, except while a bad
     * scan is shown.
     */
    private Lead mCurrentLead;
    /**
     * Placeholder text for the salesperson button and the choice-type custom field buttons. A
     * button that shows this text counts as having no choice in updateLead.
     */
    private String mDefaultSalesPerson;
    private SettingsManager mSettingsManager;
    private Context mContext;
    /**
     * Position of the item waiting for the delete prompt, read back in onDialogClosed.
     */
    private int mItemPosition;
    private ItemListAdapter mItemListAdapter;
    /**
     * Gate for onFocusChange; it follows page visibility through setUserVisibleHint and can also
     * be set by the activity.
     */
    private boolean mFocusChangeEnabled = false;
    /**
     * Created with the looper of the constructing thread; runOnUiThread posts work to it.
     */
    private Handler mHandler = new Handler();
    /**
     * While true, setLead ignores incoming leads and enableLeadFields shows the leads overlay.
     */
    private boolean mBadScan;
    // Shared by the pages: a scan sets it on the page shown before the scan, and the new lead's
    // page, made when the pager is rebuilt, reads it.
    private static Lead mLastNewScannedLead;

    public ScanLeadFragment() {
        // Required empty public constructor
    }

    /**
     * The lead is stored as a Serializable argument, so Lead must be Serializable;
     * onActivityCreated reads it back.
     */
    public static ScanLeadFragment newInstance(Lead lead) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_LEAD, lead);
        ScanLeadFragment fragment = new ScanLeadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach runs before this, so mContext is already set for SettingsManager.
        View view = inflater.inflate(R.layout.fragment_lead, container, false);
        ButterKnife.bind(this, view);
        mSettingsManager = SettingsManager.getInstance(mContext);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before anything else so that methods called later in the lifecycle can use the
        // context.
        mContext = context;
        super.onAttach(context);
        // A host that does not implement OnCurrentLeadListener fails here, when the fragment is
        // attached, instead of on first use.
        try {
            mCallback = (OnCurrentLeadListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lead is read here rather than in onCreate, so it is ready just before the form is
        // filled at the end of this method.
        mCurrentLead = (Lead) getArguments().getSerializable(ARG_LEAD);
        // Resolved here because getString needs the fragment to be attached.
        mDefaultSalesPerson = getString(R.string.press_to_select);
        // Walks the bound layout once; custom field views built later in updateCustomFields get
        // their listeners there.
        initFocusChangeListener(mRootView);
        // Only tablets host the side lead list next to the form.
        if (ActivityHelper.isTablet(getActivity())) {
            showSideList();
        }
        // Sets the overlays even when the lead is null, since loadLead skips all field work for a
        // null lead.
        enableLeadFields(getCurrentLead());
        //we look for view changes when scroll view reach the bottom
        ViewTreeObserver.OnScrollChangedListener changedListener = () -> {
            // Zero means the content bottom lines up with the visible bottom. For example, content
            // bottom 2000, view height 800 and scrollY 1200 give 0, and the scan hint is shown.
            boolean scrollIsAtEnd = mViewInsideScroll.getBottom()- (mScrollView.getHeight()+mScrollView.getScrollY())==0;
            mScanIconHint.setVisibility(scrollIsAtEnd ? View.VISIBLE:View.GONE);
        };
        // Touching the scroll view hides the keyboard and clears focus, and onFocusChange then
        // saves the field that had focus.
        mScrollView.setOnTouchListener((v, event) -> {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                view.clearFocus();
            }
            // The scroll listener is attached only once the user has touched the scroll view, so
            // the hint reacts to user scrolling. It is removed first, so it is attached once.
            mScrollView.getViewTreeObserver().removeOnScrollChangedListener(changedListener);
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(changedListener);

            // Returning false lets the scroll view still scroll on this touch.
            return false;
        });
        // Only user changes save; setRating in loadLead also fires this listener, with fromUser
        // false.
        mProspectRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (fromUser) {
                triggerUpdateLead();
            }
        });
        // The salesperson label falls back to the default string when the show gives no label or
        // an empty one; without a show it stays as laid out.
        BasicShow currentShow = getCurrentShow();

        if (null != currentShow) {
            mLabelSalesPerson.setText(currentShow.getSalesPersonFieldLabel() != null && !currentShow.getSalesPersonFieldLabel().isEmpty()
                    ? currentShow.getSalesPersonFieldLabel() : getString(R.string.lead_salesperson));
        }

        // Fills the form from the lead taken from the arguments.
        loadLead(mCurrentLead);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ViewPager2 resumes only the page shown and pauses it when it goes.
        setUserVisibleHint(true);
        // Refreshes the salesperson text only for a lead that has data.
        if (getCurrentLead() != null && !getCurrentLead().isEmpty()) {
            updateSalesPersonButton();
        }
        // Rebuilds custom fields and the item row for the show, which can change while this page
        // is paused, for example after the show selector runs. The fragment then registers itself
        // and its lead with the host, which must be a ScanLeadActivity.
        updateCurrentShow(getCurrentShow());
        ((ScanLeadActivity) getActivity()).setCurrentFragment(this);
        ((ScanLeadActivity) getActivity()).setCurrentLead(getCurrentLead());
    }

    @Override
    public void onPause() {
        // Marking the page hidden before pausing saves the field being edited and commits any
        // pending item.
        setUserVisibleHint(false);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Items picked in the item list come back as a serializable list and are merged into the
        // lead like any other added items.
        super.onActivityResult(requestCode, resultCode, data);
        // ACTIVITY_ITEM_LIST is the request code used when opening the item list from the More
        // button.
        if (requestCode == Global.ACTIVITY_ITEM_LIST && resultCode == Activity.RESULT_OK) {
            ArrayList<LeadItem> list = (ArrayList<LeadItem>) data.getSerializableExtra("SELECTED_ITEMS");
            addItems(list);
        }
    }

    /**
     * When shown, the page enables focus tracking, settles checkbox drawables and clears the
     * pending item row. The mRootView check covers calls made before the views are bound. When
     * hidden, the page saves the last edited field, commits the pending item and hides the
     * keyboard, and only then forgets the focused view, because the save check reads
     * lastFocusedView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mFocusChangeEnabled = isVisibleToUser;
        if (isVisibleToUser) {
            if (mRootView != null) {
                jumpCustomFieldsCheckboxesToCurrentState();
                resetSelectedLeadItem();
            }
        } else {
            checkAndTriggerUpdateLead();
            addItems();
            if (getCurrentFocus() != null) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            resetFocusedView();
        }
    }

    /**
     * Adds the lead list to its container only when none is present, so repeated calls do not
     * stack copies.
     */
    private void showSideList() {
        LeadListFragment fragment = (LeadListFragment) getFragmentManager().findFragmentById(R.id.leadlist_fragment);
        if (fragment == null) {
            fragment = LeadListFragment.newInstance();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.leadlist_fragment, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }
    }

    /**
     * Copies every form field into the lead, stamps the current user, saves through LeadManager
     * and then notifies the side list. Callers in this file reach it only with a non-null,
     * non-empty lead.
     */
    private void updateLead(Lead currentLead) {
        currentLead.setRegistrationId(mRegistrationIdTxt.getText().toString());
        currentLead.setFirstName(mFirstNameTxt.getText().toString());
        currentLead.setLastName(mLastNameTxt.getText().toString());
        currentLead.setTitle(mTitleTxt.getText().toString());
        currentLead.setCompany(mCompanyTxt.getText().toString());
        currentLead.setAddress1(mFirstAddressTxt.getText().toString());
        currentLead.setAddress2(mSecondAddressTxt.getText().toString());
        currentLead.setCity(mCityTxt.getText().toString());
        currentLead.setState(mStateTxt.getText().toString());
        currentLead.setZip(mZipTxt.getText().toString());
        currentLead.setCountry(mCountryTxt.getText().toString());
        currentLead.setPhone(mPhoneTxt.getText().toString());
        currentLead.setFax(mFaxTxt.getText().toString());
        currentLead.setEmail(mEmailTxt.getText().toString());
        currentLead.setWeb(mWebTxt.getText().toString());
        currentLead.setSuffix(mSuffixTxt.getText().toString());
        // The rating is truncated to an int, so 3.5 stars is stored as 3.
        currentLead.setProspectRating((int) mProspectRating.getRating());
        currentLead.setSageNum(mSageNumberTxt.getText().toString());
        currentLead.setAsiNum(mAsiNumberTxt.getText().toString());
        currentLead.setPpaiNum(mPpaiTxt.getText().toString());
        currentLead.setOtherId(mOtherIdTxt.getText().toString());
        currentLead.setNote(mNotesTxt.getText().toString());
        currentLead.setReference(mReferenceTxt.getText().toString());
        // Toggle states are stored as 1 or 0.
        currentLead.setHotLead(mButtonHotLead.isChecked() ? 1 : 0);
        currentLead.setFollowup(mButtonFollowUp.isChecked() ? 1 : 0);
        currentLead.setPersonId(User.getInstance().getPersonID());
        currentLead.setLoginId(User.getInstance().getLogin());

        // A button that shows the placeholder leaves the lead's salesperson unchanged. Clearing
        // goes through pressSalesPerson(""), which writes the lead directly.
        if (!mButtonSalesPerson.getText().toString().equals(mDefaultSalesPerson)) {
            currentLead.setSalesperson(mButtonSalesPerson.getText().toString());
        }

        // The button text is parsed as month/day/year. A parse failure keeps the previous date,
        // and the "Select" placeholder clears the date.
        if (!mButtonFollowUpSelect.getText().toString().equals(getString(R.string.select))) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
            try {
                currentLead.setFollowupDate(dateFormatter.parse(mButtonFollowUpSelect.getText().toString()));
            } catch (ParseException e) {
            }
        } else {
            currentLead.setFollowupDate(null);
        }

        currentLead.updateEditTimeStamp();
        // Index i in CUSTOM_FIELDS_ID is custom field number i + 1. A field whose view is not
        // present is skipped, so its stored value stays. CheckBox is tested before Button because
        // CheckBox is a subclass of Button.
        int[] customFieldsId = CustomFieldsFactory.CUSTOM_FIELDS_ID;
        for (int i = 0; i < customFieldsId.length; i++) {
            int fieldId = customFieldsId[i];
            View view = getView().findViewById(fieldId);
            if (view != null) {
                String value = "";
                if (view instanceof EditText) {
                    value = ((TextView) view).getText().toString();
                } else if (view instanceof CheckBox) {
                    value = ((CheckBox) view).isChecked() ? "1" : "0";
                }
                else if (view instanceof Button) {
                    Button textButton = ((Button) view);
                    // A button showing the placeholder text (no choice) is stored as an empty value.
                    if (!textButton.getText().equals(mDefaultSalesPerson)) {
                        value = textButton.getText().toString();
                    }
                }
                currentLead.setCustomField(i + 1, value);
            }
        }
        // Saves the whole lead, with the flags this method always passes.
        LeadManager.getInstance().updateLead(mContext, currentLead, true, false);
        sendUpdateLeadListBroadcastIntent();

    }

    // update leadlist ui with last modification of lead
    private void sendUpdateLeadListBroadcastIntent(){
       // Sent only on tablets, where the side lead list that refreshes on the "leadList" action is
       // shown.
       if(isTablet(mContext)){
           Intent intent = new Intent("leadList");
           LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
       }
    }

    /**
     * Lets the activity enable or disable fields, then picks the overlay. With no show, the shows
     * overlay appears. With no lead or during a bad scan, the leads overlay appears. Otherwise
     * both overlays are hidden. Without a callback nothing changes.
     */
    protected synchronized void enableLeadFields(Lead lead) {
        if (mCallback != null) {
            mCallback.enableLeadFields(lead);

            if (!mCallback.existShowSelected()) {
                showNoShowsOverlay();
            } else if (lead == null || isBadScan()) {
                showNoLeadsOverlay();
            } else {
                mDimmingOverlayLeads.setVisibility(View.GONE);
                mDimmingOverlayShows.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both overlays hide the business card section, which updateExpandedStatus shows again for a
     * lead with a card image.
     */
    private void showNoShowsOverlay() {
        mBusinessCardImageHeader.setVisibility(View.GONE);
        mBusinessCardImageLayout.setVisibility(View.GONE);
        mDimmingOverlayLeads.setVisibility(View.GONE);
        mDimmingOverlayShows.setVisibility(View.VISIBLE);
    }

    private void showNoLeadsOverlay() {
        mBusinessCardImageHeader.setVisibility(View.GONE);
        mBusinessCardImageLayout.setVisibility(View.GONE);

        // Business card mode wins; otherwise the text depends on whether a scanner is connected.
        int textResId = Global.isScannerConnected() ? R.string.overlay_leads_connected : R.string.overlay_leads;
        mDimmingOverlayLeads.setText(isBizcardMode() ? R.string.overlay_leads_bizcard_mode : textResId);

        mDimmingOverlayLeads.setVisibility(View.VISIBLE);
        mDimmingOverlayShows.setVisibility(View.GONE);
    }

    /**
     * Writes the salesperson straight onto the lead, so an empty string really clears it, unlike
     * the button-text path in updateLead.
     */
    protected void pressSalesPerson(final String select) {
        if (getCurrentLead() != null) {
            getCurrentLead().setSalesperson(select);
            triggerUpdateLead();
        }
    }

    public Lead getCurrentLead() {
        return mCurrentLead;
    }

    /**
     * Reads the tablet flag from a boolean resource.
     */
    private boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Setting the toggle in code does not run its click binding, so pressHotLead is called
     * directly to store and save the change.
     */
    @Override
    public void scanHotLead() {

        mButtonFollowUp.requestFocus();
        mButtonHotLead.requestFocus();
        mButtonHotLead.setChecked(true);
        pressHotLead();
    }

    @Override
    public void scanFollowUp() {
        mButtonHotLead.requestFocus();
        mButtonFollowUp.requestFocus();
        mButtonFollowUp.setChecked(true);
        pressFollowUp();
    }

    /**
     * Drops the first character of the scanned code and uses the rest as the salesperson name; a
     * five-character code gives a four-character name.
     */
    @Override
    public void scanSalesPerson(String leadCode) {
        final String selection = leadCode.substring(1, leadCode.length());
        mButtonSalesPerson.setText(selection);
        pressSalesPerson(selection);
        mButtonSalesPerson.requestFocus();
    }

    /**
     * Fits as many item cells as the screen width allows, each taking item_size plus twice the
     * root padding. For example, width 1080, item 120 and padding 16 give 1080 / 152 = 7 cells.
     * With 10 items, 6 items and a More button are shown. With 3 items, all 3 are shown with no
     * More button.
     */
    protected void loadItemsShow() {
        if (mCallback != null) {
            int maxWidth = mCallback.getScreenWidth();

            ArrayList<Item> collection = mCallback.getShowItems();
            int maxItems = maxWidth / (getAppResources().getDimensionPixelSize(R.dimen.item_size) + getAppResources().getDimensionPixelSize(R.dimen.lead_fragment_root_padding) * 2);

            mItemsListLayout.removeAllViews();
            int elementsCount = maxItems < collection.size() ? maxItems - 1 : collection.size();
            boolean addMoreButton = maxItems <= collection.size();
            for (int i = 0; i < elementsCount; i++) {
                addItemToLayout(i, mItemsListLayout);
            }
            if (addMoreButton) {
                addMoreButtonToLayout(mItemsListLayout);
            }
        }
    }

    /**
     * The click handler looks the item up by position when clicked, so it uses whatever the list
     * holds at that index at that time. Zero width with weight 1 lets the cells share the row
     * evenly.
     */
    protected void addItemToLayout(int position, LinearLayout layout) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.item_cell, null);
        ImageView button = view.findViewById(R.id.item_button);
        TextView textView = view.findViewById(R.id.item_text);
        Item element = mCallback.getShowItems().get(position);
        textView.setText(element.getName());
        button.setTag(element);
        ImageLoader.getInstance().displayItemIcon(button, element, 0);
        button.setOnClickListener(view1 -> {
            selectItem(mCallback.getShowItems().get(position));
        });
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(view);
    }

    /**
     * Opens the full item list for a result only when the lead has data; onActivityResult merges
     * the picked items. A sort-flagged show has its list sorted first.
     */
    protected void addMoreButtonToLayout(LinearLayout layout) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.item_cell, null);
        ImageView button = view.findViewById(R.id.item_button);
        Bitmap bitmap = Util.decodeResource(getResources(), R.drawable.ic_navigation_more_horiz);
        button.setImageBitmap(bitmap);

        TextView textView = view.findViewById(R.id.item_text);
        textView.setText(R.string.more);

        button.setOnClickListener(view1 -> {
            if (getCurrentLead() != null && !getCurrentLead().isEmpty()) {
                if (getCurrentShow().getItemSort() == FLAG_SORT_ITEMS_LIST) {
                    mCallback.sortShowItemsList();
                }
                Intent i = new Intent(getActivity(), ItemListActivity.class);
                startActivityForResult(i, Global.ACTIVITY_ITEM_LIST);
            }
        });
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(view);
    }

    /**
     * Treats the search field as having no focus, so it is never handled as a lead field. Returns
     * null when there is no activity.
     */
    private View getCurrentFocus() {
        View view = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (view != null && view.getId() == R.id.searchField) {
            view = null;
        }
        return view;
    }

    /**
     * Badge letters choose the bar's color and label, and any other value hides the bar. The value
     * must not be null, since a switch on a null String throws.
     */
    private void showIdentificationBar(String badgeType) {
        switch (badgeType) {
            case "E":
                showIdentificationBar(R.color.green, R.string.exhibitor);
                break;
            case "C":
                showIdentificationBar(R.color.purple, R.string.client);
                break;
            case "D":
                showIdentificationBar(R.color.blue, R.string.distributor);
                break;
            default:
                hideIdentificationBar();
                break;
        }
    }

    /**
     * Saves the last focused field unless it is one of the pending item inputs or the search
     * field, which are not stored on the lead. It then forgets that field so the same edit is not
     * checked twice.
     */
    public void checkAndTriggerUpdateLead() {
        if (lastFocusedView != null) {
            switch (lastFocusedView.getId()) {
                case R.id.text_lead_item_name:
                case R.id.text_lead_item_number:
                case R.id.text_lead_item_quantity:
                case R.id.searchField:
                    break;
                default:
                    triggerUpdateLeadWithCheck();
            }

            lastFocusedView = null;
        }
    }

    @Override
    public void resetFocusedView() {
        lastFocusedView = null;
    }

    /**
     * Moving focus to the scroll content takes focus away from the edited field, and onFocusChange
     * then saves it. This is done only on the visible page and never when the search field holds
     * focus.
     */
    @Override
    public void requestRootFocus() {
        View focusedView = getActivity() == null ? null : getActivity().getCurrentFocus();

        if (getUserVisibleHint() && focusedView != null && focusedView.getId() != R.id.searchField) {
            mViewInsideScroll.requestFocus();
        }
    }


    /**
     * Opens the show list; onResume picks up a changed show when the page comes back.
     */
    @OnClick(R.id.button_choose_show)
    public void showShowSelector() {
        Intent intent = new Intent(mContext, ShowListActivity.class);
        startActivity(intent);
    }

    /**
     * Offers deletion only when the lead has a picture. Confirming resets the image to the
     * default, clears the flag and photo data on the lead and saves.
     */
    @OnLongClick(R.id.imagePhotoLead)
    protected boolean onLeadPhotoLongClick(final ImageView leadPhoto) {

        if (getCurrentLead() != null && getCurrentLead().hasPic()) {
            AlertDialog.Builder builder = AlertHelper.createBuilder(getActivity());
            if (builder != null) {
                builder.setMessage(getString(R.string.delete_photo_message)).setCancelable(
                        false).setTitle("Delete Picture").setNegativeButton("Cancel", null)
                        .setPositiveButton("Yes",
                                (dialog, which) -> {
                                    leadPhoto.setImageBitmap(Util.decodeResource(getResources(), R.drawable.ic_default_profile));
                                    getCurrentLead().hasPic(false);
                                    getCurrentLead().setPhoto(null);
                                    triggerUpdateLead();
                                })
                        .show();
            }
        }
        return false;
    }

    /**
     * Called after the toggle has flipped, so isChecked holds the new state.
     */
    @OnClick(R.id.button_hot_lead)
    protected void pressHotLead() {
        int hotLeadInt = mButtonHotLead.isChecked() ? 1 : 0;
        if (getCurrentLead() != null) {
            getCurrentLead().setHotLead(hotLeadInt);
            triggerUpdateLead();
        }
    }

    /**
     * Unchecking also resets the date button to "Select" and clears the stored date; checking
     * leaves the date alone.
     */
    @OnClick(R.id.button_follow_up)
    protected void pressFollowUp() {
        int followUpInt = mButtonFollowUp.isChecked() ? 1 : 0;
        if (getCurrentLead() != null) {
            Lead lead = getCurrentLead();

            lead.setFollowup(followUpInt);
            if (followUpInt == 0) {
                mButtonFollowUpSelect.setText(getString(R.string.select));
                lead.setFollowupDate(null);
            }
            triggerUpdateLead();
        }
    }

    /**
     * Taps on the buttons always use the normal scan, not one-click.
     */
    @OnClick({R.id.revealCameraMenu, R.id.scan_icon})
    protected void displayScannerWindow() {
        displayScannerWindow(false);
    }

    /**
     * A show must be selected first; otherwise an alert appears, unless the show-selection alert
     * is already on screen. The method then turns off orientation listeners and forces landscape.
     * It opens the business card scanner or the barcode scanner, depending on the stored mode.
     */
    @Override
    public void displayScannerWindow(boolean isOneClick) {
        ScanLeadActivity activity = (ScanLeadActivity) getActivity();
        if (activity != null) {
            if (getCurrentShow() == null) {
                if (!activity.isShowingShowSelectionAlert()) {
                    AlertHelper.showAlert(activity, getString(R.string.not_show_selected));
                }
                return;
            }
            boolean bizcardMode = isBizcardMode();
            activity.disableOrientationListeners();
            activity.setLandscape(true);

            if (bizcardMode) {
                ActivityLoader.startBizCardScannerActivity(activity, isOneClick);
            } else {
                ActivityLoader.startScannerActivity(activity, isOneClick);
            }
        }
    }

    private boolean isBizcardMode() {
        return SettingsManager.getInstance(mContext).isBizcardMode();
    }

    /**
     * The email button is enabled only while the text is a valid address.
     */
    @OnTextChanged(value = R.id.text_lead_email)
    public void onEmailChanged(CharSequence s) {
        mEmailButton.setEnabled(Util.isEmailValid(s));
    }

    /**
     * The rfc822 type limits the chooser to mail apps, and the recipient is the lead's email
     * field.
     */
    @OnClick(R.id.button_email)
    public void sendEmailClick() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mEmailTxt.getText().toString()});

        startActivity(emailIntent);
    }

    /**
     * The global flag stays true while the dialog is open and is cleared on a pick or a cancel.
     * Without a show the list is empty. Picking the "none" entry puts the placeholder back on the
     * button and stores an empty salesperson.
     */
    @OnClick(R.id.button_salesperson)
    protected void showSalesPersonDialog() {
        ActivityHelper.showSalesPersonDialog = true;

        AlertDialog.Builder builder = AlertHelper.createBuilder(getActivity());
        if (builder != null) {

            final ArrayList<Salesperson> list = getCurrentShow() != null ? getCurrentShow().getSalespersonList() : new ArrayList<>();
            String[] salespeopleList = Salesperson.toArray(list);

            builder.setItems(salespeopleList, (dialog, which) -> {
                ActivityHelper.showSalesPersonDialog = false;

                if (!salespeopleList[which].equals(getString(R.string.none_salesperson))) {
                    mButtonSalesPerson.setText(salespeopleList[which]);
                    pressSalesPerson(salespeopleList[which]);
                } else {
                    mButtonSalesPerson.setText(mDefaultSalesPerson);
                    pressSalesPerson("");
                }


            }).setOnCancelListener(dialog -> ActivityHelper.showSalesPersonDialog = false).show();
        }

    }

    /**
     * Uses the same open-dialog flag pattern as the salesperson dialog; the picked index goes to
     * updateFollowUpDate.
     */
    @OnClick(R.id.button_follow_up_select)
    protected void showFollowUpDialog() {
        ActivityHelper.showFollowUpDialog = true;

        AlertDialog.Builder builder = AlertHelper.createBuilder(getActivity());
        if (builder != null) {
            builder
                    .setItems(getAppResources().getStringArray(R.array.follow_up_date),
                            (dialog, which) -> {
                                ActivityHelper.showFollowUpDialog = false;
                                updateFollowUpDate(which);
                            }).setOnCancelListener(dialog -> ActivityHelper.showFollowUpDialog = false).show();
        }
    }

    /**
     * Util.obtainFollowUpDate gets this fragment as a date listener. When it returns an empty
     * string nothing changes here, and any later picked date arrives in onDateSet. A value of
     * "Select" leaves follow-up unchecked; any other value checks it.
     */
    protected void updateFollowUpDate(int position) {
        String value = Util.obtainFollowUpDate(position, getActivity(), this);
        if (!value.isEmpty()) {
            mButtonFollowUpSelect.setText(value);
            mButtonFollowUp.setChecked(!value.equals(getString(R.string.select)));
            triggerUpdateLead();
        }
    }

    /**
     * Commits the pending item row. A number or a name is needed, and a blank quantity means 1. A
     * non-numeric quantity is logged and nothing is added. The tag holds the Item chosen in
     * selectItem, or null after a reset or for typed entries.
     */
    @OnClick(R.id.button_item_list_add)
    @Override
    public synchronized void addItems() {
        Lead lead = getCurrentLead();
        if (lead != null && !lead.isEmpty()) {
            String itemNumber = mTextItemNumber.getText().toString();
            String itemName = mTextItemName.getText().toString();

            try {
                if (!itemNumber.isEmpty() || !itemName.isEmpty()) {
                    Item item;
                    int quantity;
                    String itemQtyTxt = mTextItemQty.getText().toString();
                    if (itemQtyTxt.isEmpty()) {
                        quantity = 1;
                    } else {
                        quantity = Integer.valueOf(itemQtyTxt);
                    }
                    item = (Item) mTextItemNumber.getTag();

                    addItems(new LeadItem(item, itemNumber, itemName, quantity));

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the varargs in a list for the merging addItems.
     */
    public void addItems(LeadItem... leadItems) {
        addItems(Arrays.asList(leadItems));
    }

    /**
     * Larger system font scales make rows taller, at two thirds of the extra scale. For example,
     * scale 1.3 gives 1 + 0.3 * 2 / 3 = 1.2, and scales of 1 or less use 1.
     */
    private void updateListItemHeight() {
        float fontscale = Settings.System.getFloat(getContext().getContentResolver(), Settings.System.FONT_SCALE, 1);
        float multiplier = fontscale > 1 ? 1 + (fontscale - 1) * 2 / 3 : 1;
        ActivityHelper.setListViewHeightBasedOnChildren(mListViewItems, multiplier);
    }

    /**
     * The item label shows only when there are items. The adapter is built once and then only gets
     * new data.
     */
    private void updateLeadItemList(Lead passedLead) {
        ArrayList<LeadItem> list = passedLead.getItemList();

        mListItemsLabel.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        if (mItemListAdapter == null) {
            mItemListAdapter = new ItemListAdapter(mContext, list, this);
        } else {
            mItemListAdapter.setData(list);
        }
        mListViewItems.setAdapter(mItemListAdapter);
        updateListItemHeight();
    }

    @Override
    public void triggerUpdateLead() {
        if (getCurrentLead() != null && !getCurrentLead().isEmpty()) {
            updateLead(getCurrentLead());
        }
    }

    @Override
    public void setLead(Lead currentLead) {
        if (!isBadScan()) {
            mCurrentLead = currentLead;
            loadLead(currentLead);
        }
    }

    @Override
    public void loadLead(Lead currentLead) {
        if (getView() != null) {
            enableLeadFields(currentLead);
            if (currentLead != null) {
                showLeadScannedMessage(currentLead.equals(mLastNewScannedLead));
                if (mCallback != null && !currentLead.isEmpty()) {
                    mCallback.onLeadLoaded();
                }

                setText(mRegistrationIdTxt, currentLead.getRegistrationId());
                setText(mFirstNameTxt, currentLead.getFirstName());
                setText(mLastNameTxt, currentLead.getLastName());
                setText(mTitleTxt, currentLead.getTitle());
                setText(mCompanyTxt, currentLead.getCompany());
                setText(mFirstAddressTxt, currentLead.getAddress1());
                setText(mSecondAddressTxt, currentLead.getAddress2());
                setText(mCityTxt, currentLead.getCity());
                setText(mStateTxt, currentLead.getState());
                setText(mZipTxt, currentLead.getZip());
                setText(mCountryTxt, currentLead.getCountry());
                setText(mPhoneTxt, currentLead.getPhone());
                setText(mFaxTxt, currentLead.getFax());
                setText(mEmailTxt, currentLead.getEmail());
                setText(mWebTxt, currentLead.getWeb());
                setText(mSageNumberTxt, currentLead.getSageNum());
                setText(mAsiNumberTxt, currentLead.getAsiNum());
                setText(mPpaiTxt, currentLead.getPpaiNum());
                setText(mOtherIdTxt, currentLead.getOtherId());
                setText(mSuffixTxt, currentLead.getSuffix());
                setText(mNotesTxt, currentLead.getNote());

                String customerInfo = currentLead.getCustomerInfo();

                if (customerInfo != null && !customerInfo.isEmpty()) {
                    mCustomerInfoLayout.setVisibility(View.VISIBLE);
                    setText(mCustomerInfoTxt, customerInfo);
                } else {
                    mCustomerInfoLayout.setVisibility(View.GONE);
                }

                setText(mReferenceTxt, currentLead.getReference());

                mButtonHotLead.setChecked(currentLead.getHotLead() != 0);
                mButtonFollowUp.setChecked(currentLead.getFollowup() != 0);
                mVerifiedView.setVisibility(currentLead.isVerifiedDistributor() ? View.VISIBLE : View.GONE);
                // On tablets the number row is widened to make room for the verified badge: weight
                // 0.5 with it, 0.25 without.
                if (isTablet(mContext)){
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayoutSageNumberAndVerified.getLayoutParams();
                    lp.weight = currentLead.isVerifiedDistributor() ? 0.5f : 0.25f;
                }

                if (currentLead.getFollowupDate() == null) {
                    setText(mButtonFollowUpSelect, getString(R.string.select));
                } else {
                    setText(mButtonFollowUpSelect, Util.dateLocalToString(currentLead.getFollowupDate()));
                }
                mButtonFollowUp.setChecked(currentLead.getFollowup() == 1);
                setLeadPhoto(currentLead);
                mProspectRating.setRating(currentLead.getProspectRating());
                updateLeadItemList(currentLead);
                setCustomFieldsValues(currentLead);
                // Upper-cased so lowercase badge letters map too; a null badge type throws here.
                showIdentificationBar(currentLead.getBadgeType().toUpperCase());
                updateSalesPersonButton();
                syncStatus(NetworkHelper.isOnline() && NetworkHelper.hasInternet());
                updateExpandedStatus(currentLead);
                // Gives focus back to the same view id after the reload.
                if (lastFocusedView != null) {
                    int id = lastFocusedView.getId();
                    getView().findViewById(id).requestFocus();
                }
            }
        } else {
            Log.d("view is null", "view is null");
        }


    }

    private void updateExpandedStatus() {
        updateExpandedStatus(getCurrentLead());
    }

    /**
     * The header shows whenever the lead has a card image. The image layout shows only when also
     * expanded, and the arrow points down when expanded. The lead must not be null.
     */
    private void updateExpandedStatus(Lead currentLead) {
        boolean hasBizCardImage = currentLead.hasBizCardImage();
        boolean isExpanded = isBusinessCardImageExpanded && hasBizCardImage;
        mBusinessCardImageHeader.setVisibility(hasBizCardImage ? View.VISIBLE : View.GONE);
        mBusinessCardImageLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        mExpandBusinessCardImageLayout.setImageResource(isExpanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
        if (hasBizCardImage) {
            ImageLoader.getInstance().displayBizCardImage(mBusinessCardImage, currentLead.getBizCardImage());
            // Asks the parents, such as the scroll view, not to intercept touches on the image
            // layout; onTouch later sets and releases this flag.
            mBusinessCardImageLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Stores the choice and redraws the card section for the current lead.
     */
    public void setBusinessCardImageExpanded(boolean businessCardImageExpanded) {
        isBusinessCardImageExpanded = businessCardImageExpanded;
        updateExpandedStatus();
    }

    /**
     * Skips the field the user is editing. For example, while the first name has focus, reloading
     * the lead leaves its typed text as it is. Custom fields do not go through this check.
     */
    private void setText(TextView textView, String value) {
        int focusedViewId = 0;
        if (lastFocusedView != null) {
            focusedViewId = lastFocusedView.getId();
        }
        if (focusedViewId == 0 || textView.getId() != focusedViewId) {
            textView.setText(value);
        }
    }

    /**
     * Settles checkbox drawables at their current state so a page that becomes visible does not
     * animate them.
     */
    public void jumpCustomFieldsCheckboxesToCurrentState() {
        int[] customFieldsId = CustomFieldsFactory.CUSTOM_FIELDS_ID;
        for (int i = 0; i < customFieldsId.length; i++) {
            int fieldId = customFieldsId[i];
            View view = getView().findViewById(fieldId);
            if (view != null && view instanceof CompoundButton) {
                ((CompoundButton) view).jumpDrawablesToCurrentState();
            }
        }
    }

    /**
     * Index i maps to custom field i + 1. Text views get the value; compound buttons are checked
     * when it is "1"; other buttons show the value, or the placeholder when it is blank. Stored
     * values must not be null here.
     */
    private void setCustomFieldsValues(Lead currentLead) {
        if (currentLead != null) {
            int[] customFieldsId = CustomFieldsFactory.CUSTOM_FIELDS_ID;
            for (int i = 0; i < customFieldsId.length; i++) {
                int fieldId = customFieldsId[i];
                View view = getView().findViewById(fieldId);
                if (view != null) {
                    String customField = currentLead.getCustomField(i + 1);
                    if (view instanceof EditText) {
                        ((EditText) view).setText(customField);
                    } else if (view instanceof CompoundButton) {
                        CompoundButton button = (CompoundButton) view;
                        // Turning off the view's own saved state keeps a restored instance state
                        // from overriding the lead's value.
                        button.setSaveEnabled(false);
                        boolean checked = customField.equals("1");
                        button.setChecked(checked);
                    } else if (view instanceof Button) {
                        if (customField.trim().length() == 0) {
                            customField = mDefaultSalesPerson;
                        }
                        ((Button) view).setText(customField);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the custom field views from the show's records and skips records with no label or
     * type. The rest are numbered in order, so records A, unlabeled, B become fields 1 and 2.
     * Needs a current show; updateCurrentShow calls it only when there is one.
     */
    public synchronized void updateCustomFields() {
        mCustomFieldsLayout.removeAllViews();
        int position = 1;

        for (CustomFieldRec rec : getCurrentShow().getCustomFieldRecList()) {

            if (rec.getLabel().isEmpty() || rec.getType() == null) {
                continue;
            }

            // Views and lead values go by the field's number on the lead (1 to 5), not by its id.
            int field = position++;
            View view = CustomFieldsFactory.getViewForCustomField(mContext, rec.getType(), field, rec.getLabel());

            if (view != null) {
                String property = mCurrentLead == null ? "" :
                        mCurrentLead.getCustomField(field);
                if (ActivityHelper.isTablet(mContext)) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                mCustomFieldsLayout.addView(view);

                switch (rec.getType()) {
                    case MULTIPLE:
                    case BUTTON:
                        final Button button = mCustomFieldsLayout.findViewById(CustomFieldsFactory.getIdForCustomView(field));
                        // Options are separated by '|', so "Red|Blue" gives two options; an empty
                        // list gives one empty string, which the dialogs handle.
                        final String[] options = rec.getSelectionList().split("\\|");
                        if (property.trim().length() == 0) {
                            property = mDefaultSalesPerson;
                        }
                        button.setText(property);
                        button.setOnClickListener((btn) -> {
                            if (rec.getType().equals(CustomFieldRec.CustomFieldRecType.MULTIPLE)) {
                                // Reads the lead's stored value at click time, so the dialog opens
                                // with the latest saved choices.
                                showCustomFieldMultipleChoiceDialog(options, button, mCurrentLead == null ? "" : mCurrentLead.getCustomField(field));
                            }
                            else{
                                showCustomFieldSingleChoiceDialog(options, button);
                            }
                        });
                        break;
                    case TEXT:
                        EditTextBackEvent textback = mCustomFieldsLayout.findViewById(CustomFieldsFactory.getIdForCustomView(field));
                        textback.setText(property);
                        // Text fields built here were not present when initFocusChangeListener
                        // ran, so they are wired to the focus and back listeners here.
                        textback.setOnFocusChangeListener(this);
                        textback.setEditTextEventListener(this);
                        break;
                    case CHECKBOX:
                        CompoundButton checkbox = mCustomFieldsLayout.findViewById(CustomFieldsFactory.getIdForCustomView(field));
                        checkbox.setChecked(property.equals("1"));
                        // Checkboxes save on each click.
                        checkbox.setOnClickListener((check) -> triggerUpdateLead());
                        break;
                }
            }
        }
    }

    /**
     * Returns -1 as the "no show" value, which updateCurrentShow and updateMessageBadgeKey test
     * for.
     */
    private int getCurrentShowId(BasicShow show) {
        return show != null ? show.getAcctShowID() : -1;
    }

    /**
     * Row 0 is always the "none" entry, and state runs parallel to the rows. Stored values are
     * split on ", ". For example, "Red, Blue" with options Red|Blue|Green gives state false, true,
     * true, false. Row 0 starts checked only when no option is.
     */
    protected void showCustomFieldMultipleChoiceDialog(final String[] selectionItems, final Button button, String values) {

        AlertDialog.Builder builder = AlertHelper.createBuilder(getActivity());

        if (builder != null) {
            List<String> mySelectionItems;
            if (selectionItems.length == 1 && selectionItems[0].isEmpty()) {
                mySelectionItems = new ArrayList<>(Arrays.asList(getString(R.string.none_custom_field_3)));
            } else {
                mySelectionItems = new ArrayList<>(Arrays.asList(selectionItems));
                mySelectionItems.add(0, getString(R.string.none_custom_field_3));
            }
            boolean[] state = new boolean[mySelectionItems.size()];
            List<String> selectedItems = Arrays.asList(values.split(", "));
            state[0] = true;
            for (int i = 1; i < state.length; i++) {
                state[i] = selectedItems.contains(mySelectionItems.get(i));
                state[0] &= !state[i];
            }
            // No click listener is given here; the list view's own listener, set after create,
            // handles clicks.
            builder.setAdapter(getMultipleAdapter(mySelectionItems, state), null);

            // Any dismissal saves. Checked options are joined with ", " in list order, and the
            // placeholder is used when none are checked.
            builder.setOnDismissListener(dialog -> {
                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 1; i < state.length; i++) {
                    if (state[i]) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(", ");
                        }
                        stringBuilder.append(mySelectionItems.get(i));
                    }
                }
                button.setText(stringBuilder.length() == 0 ? mDefaultSalesPerson : stringBuilder.toString());
                triggerUpdateLead();
            });
            AlertDialog dialog = builder.create();
            final ListView listView = dialog.getListView();
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Tapping "none" unchecks every option and closes the dialog. Otherwise the loop stops
            // at the first option still checked, so "none" is re-checked only when no options
            // remain. For example, unchecking Red when Blue is also unchecked sets row 0 again.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                boolean checkAllOptions = true;
                for (int i = 1; i < listView.getCount(); i++) {
                    if (position == 0) {
                        listView.setItemChecked(i, false);
                        state[i] = false;
                    } else {
                        checkAllOptions = !listView.isItemChecked(i);
                        if (!checkAllOptions) {
                            break;
                        }
                    }
                }
                // The list has already toggled the row when this runs, so the view's checked state
                // is the new one.
                state[position] = ((CheckedTextView) view).isChecked();
                state[0] = checkAllOptions;
                listView.setItemChecked(0, checkAllOptions);

                if (position == 0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds rows that draw the theme's check indicators on the left instead of the check mark.
     * Row 0 gets the single-choice indicator in red, and the other rows get the multiple-choice
     * indicator in black.
     */
    private ArrayAdapter<String> getMultipleAdapter(final List<String> items, final boolean[] checked) {

        Context context = getActivity();

        TypedValue value = new TypedValue();
        context.getTheme().
                resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true);
        TypedArray array = context.getTheme().obtainStyledAttributes(R.style.MyTheme,
                new int[]{android.R.attr.listChoiceIndicatorMultiple, android.R.attr.listChoiceIndicatorSingle});

        final int indicatorMultiple = array.getResourceId(0, 0);
        final int indicatorSingle = array.getResourceId(1, 0);
        // The typed array is released once both resource ids are read.
        array.recycle();

        return new ArrayAdapter<String>(context, android.R.layout.select_dialog_multichoice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                int indicator = position == 0 ? indicatorSingle : indicatorMultiple;

                CheckedTextView text = (CheckedTextView) super.getView(position, convertView, parent);
                text.setCompoundDrawablesWithIntrinsicBounds(indicator, 0, 0, 0);
                text.setCompoundDrawablePadding(ScanLeadFragment.this.getResources().getDimensionPixelSize(R.dimen.multiple_options_padding));
                text.setCheckMarkDrawable(null);
                int red = ContextCompat.getColor(context, R.color.red);
                text.setTextColor(position == 0 ? red : Color.BLACK);
                ((ListView) parent).setItemChecked(position, checked[position]);
                return text;
            }
        };
    }

    /**
     * Adds "none" as the last entry. Picking it shows the placeholder, which updateLead stores as
     * an empty value.
     */
    protected void showCustomFieldSingleChoiceDialog(final String[] selectionItems, final Button button) {

        AlertDialog.Builder builder = AlertHelper.createBuilder(getActivity());

        if (builder != null) {
            List<String> mySelectionItems = new ArrayList<>(Arrays.asList(selectionItems));
            mySelectionItems.add(this.getString(R.string.none_custom_field_3));
            final String[] selectionItemsFinal = mySelectionItems.toArray(new String[mySelectionItems.size()]);
            builder.setItems(selectionItemsFinal,
                    (dialog, which) -> {
                        String value;
                        if (!selectionItemsFinal[which].equals(getString(R.string.none_custom_field_3))) {
                            value = selectionItemsFinal[which];
                        } else {
                            value = mDefaultSalesPerson;
                        }
                        button.setText(value);
                        triggerUpdateLead();
                    }).show();
        }
    }

    /**
     * Shows the bar with the given color resource and label string resource.
     */
    protected void showIdentificationBar(int colorScheme, int clientId) {
        mTextViewMessageClient.setBackgroundResource(colorScheme);
        mTextViewMessageClient.setText(clientId);
        mTextViewMessageClient.setVisibility(View.VISIBLE);
    }

    protected void hideIdentificationBar() {
        mTextViewMessageClient.setVisibility(View.GONE);
    }

    /**
     * Safe to call before the view is bound; it does nothing until then.
     */
    public void scrollUp() {
        if (mScrollView != null) {
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    @Override
    public void showBadScanLayout(boolean show) {
        runOnUiThread(() -> {
            setBadScan(show);
            if (show) {
                cleanLeadFields();
                showNoLeadsOverlay();
                mDimmingOverlayLeads.setText(ActivityHelper.getApplicationContext().getString(R.string.lead_not_valid_in_show, mDimmingOverlayLeads.getText()));
            }
            mDimmingOverlayLeads.setBackgroundColor(getAppResources().getColor(show ? R.color.red_with_alpha : R.color.light_with_alpha));
            mDimmingOverlayLeads.setTextColor(getAppResources().getColor(show ? R.color.white : android.R.color.black));
        });
    }

    @Override
    public void showLeadScannedMessage(Lead lastNewScannedLead, boolean show) {
        mLastNewScannedLead = lastNewScannedLead;
        showLeadScannedMessage(show);
    }

    /**
     * Posted, so callers on any thread can use it.
     */
    public void showLeadScannedMessage(boolean show) {
        runOnUiThread(()-> mLeadScannedMessage.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    @Override
    public void updateMessageBadgeKey() {
        String currentBadgeKey = mSettingsManager.getCurrentBadgeKey();
        mBadgeKeyMessageBarTxt.setVisibility(getCurrentShowId(getCurrentShow()) != -1
                && (currentBadgeKey == null || currentBadgeKey.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void scanQuantity(String leadCode) {
        String quantity = leadCode.substring(1, leadCode.length());
        mTextItemQty.requestFocus();
        mTextItemQty.setText(quantity);
    }

    @Override
    public void appendNumber(String leadCode) {
        String quantity = leadCode.substring(1, leadCode.length());
        mTextItemQty.requestFocus();
        if (!quantity.equals("C") && !quantity.equals("c")) {
            try {
                mTextItemQty.setText(mTextItemQty.getText().toString() + Integer.valueOf(quantity));
                mTextItemQty.setSelection(mTextItemQty.getText().length());
            } catch (NumberFormatException e) {
            }
        } else {
            mTextItemQty.setText("");
        }
    }

    @Override
    public void selectItem(Item item) {
        if (getCurrentLead() != null && !getCurrentLead().isEmpty()) {
            if (getCurrentShow().getItemSort() == FLAG_SORT_ITEMS_LIST) {
                syncItemsList();
            }

            addItems();
            mTextItemNumber.setTag(item);
            mTextItemName.setText(item.getName());
            mTextItemNumber.setText(item.getItemNumber());
            mTextItemQty.setText("");
        }
    }

    @Override
    public void displayShowItems() {
        loadItemsShow();
    }

    /**
     * Counts each addition of the item and stores the count for the current show.
     */
    public void updateItemFrequency(Item item) {
        if (item != null) {
            item.setFrequency(item.getFrequency() + 1);
            new ShowListManager().updateFrequencyForItem(getCurrentShow(), item);
        }
    }

    private void syncItemsList() {
        mCallback.loadShowItems(getCurrentShow());
    }

    @Override
    public void scanItem(String leadCode) {
        mTextItemQty.requestFocus();
        mButtonAdd.requestFocus();
        String[] elements = leadCode.substring(1, leadCode.length()).split("\\|");
        try {
            Item item = new Item();
            item.setItemId(0);
            item.setItemNumber(elements[0]);
            item.setName(elements[1]);
            item.setFrequency(0);
            selectItem(item);
        } catch (Exception e) {
            Log.e("Decoding Item", e.toString());
        }
    }

    /**
     * Sent through the application context, so it works whether or not this fragment is attached.
     */
    private void updateTextLeadScanned() {
        Intent intent = new Intent("ACTION_UPDATE_LEADS_COUNTER");
        LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void setLeadPhoto(Lead scannedLead) {
        if (mCurrentLead != null & (scannedLead != null)) {
            mCurrentLead.hasPic(scannedLead.hasPic());
            mCurrentLead.setPhoto(scannedLead.getPhoto());
            if (scannedLead.hasPic() && scannedLead.getPhoto() != null && !scannedLead.getPhoto().isEmpty()) {
                // The contact has a photo
                byte[] decodedString = Base64.decode(scannedLead.getPhoto(), Base64.DEFAULT);
                Bitmap photo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                mLeadPhoto.setImageBitmap(photo);
            } else {
                mLeadPhoto.setImageBitmap(Util.decodeResource(getResources(), R.drawable.ic_default_profile));
            }
        }
    }

    @Override
    public void setScanIconEnabled(boolean enabled) {
        mScanIcon.setEnabled(enabled);
    }

    @Override
    public void setFocusChangeEnabled(boolean focusChangeEnabled) {
        mFocusChangeEnabled = focusChangeEnabled;
    }

    @Override
    public void updateNonIndustryFields() {
        try {
            int visibility = getCurrentShow() != null && !getCurrentShow().isPPIndustry() ? View.GONE : View.VISIBLE;
            mLayoutAsiNumber.setVisibility(visibility);
            mLayoutSageNumberAndVerified.setVisibility(visibility);
            lytPpai.setVisibility(visibility);
        } catch (Exception e) {
        }
    }

    @Override
    public void cleanLeadFields() {
        lastFocusedView = null;
        loadLead(new Lead());
    }

    @Override
    public void triggerUpdateLeadWithCheck() {
        if(getCurrentLead()!=null && !getCurrentLead().isEmpty())
            if (lastFocusedView != null && lastFocusedView instanceof EditText) {
                String currentValue = ((EditText) lastFocusedView).getText().toString();
                // A change only in letter case saves the lead too.
                if (!currentValue.equals(lastFocusedViewText)) {
                    lastFocusedViewText = currentValue;
                    updateLead(getCurrentLead());
                }
            }
    }

    @Override
    public void syncStatus(boolean internet) {
        if (mNoInternetText != null) {
            if (internet) {
                mNoInternetText.setVisibility(View.GONE);
            } else {
                if (getCurrentShow() != null) {
                    mNoInternetText.setVisibility(getCurrentShow().isLiveDataShow() ? View.VISIBLE : View.GONE);
                }
            }
        }

    }

    @Override
    public void updateSalesPersonButton() {
        if (getView() != null) {
            Lead lead = getCurrentLead();
            if (lead == null || lead.isEmpty()) {
                if (mSettingsManager.getDefaultSalesperson() != null && mSettingsManager.getDefaultSalesperson().length() > 0) {
                    mButtonSalesPerson.setText(mSettingsManager.getDefaultSalesperson());
                } else {
                    mButtonSalesPerson.setText(mDefaultSalesPerson);
                }
            } else {
                if (lead.getSalesperson() != null && lead.getSalesperson().isEmpty()) {
                    mButtonSalesPerson.setText(mDefaultSalesPerson);
                } else {
                    mButtonSalesPerson.setText(lead.getSalesperson());
                }
            }
        }
    }

    @OnClick(R.id.imagePhotoLead)
    protected void onTakePhoto() {
        LogHelper.log("Take lead photo");
        if (getCurrentLead() != null && !getCurrentLead().isEmpty()) {
            mCallback.takePhoto();
        }
    }

    @OnClick({R.id.business_card_image_header, R.id.expand_business_card_image_layout})
    protected void onExpandBusinessCard() {
        setBusinessCardImageExpanded(!isBusinessCardImageExpanded);
        if (getCurrentLead() != null) {
            updateExpandedStatus();
        }
    }

    @Override
    public void displayLeadInfo(Lead lead) {
        runOnUiThread(() -> {
            setLead(lead);
            updateSalesPersonButton();
            updateTextLeadScanned();
            scrollUp();
        });
    }

    /**
     * With a show, rebuilds custom fields, if the view exists, and the item row. In all cases it
     * refreshes the overlays, clears the pending item and updates the industry fields and the
     * badge key warning.
     */
    public void updateCurrentShow(BasicShow show) {
        if (getCurrentShowId(show) != -1) {
            if (getView() != null) {
                updateCustomFields();
            }
            displayShowItems();
        }
        enableLeadFields(getCurrentLead());
        resetSelectedLeadItem();
        updateNonIndustryFields();
        updateMessageBadgeKey();
    }

    @Override
    public void onDialogClosed(int tag, int resultOK) {
        if (resultOK == 1 && tag == 14) {
            Lead lead = getCurrentLead();
            if (lead != null && lead.getItemList().size() > mItemPosition) {
                lead.getItemList().remove(mItemPosition);
                updateLeadItemList(lead);
                updateListItemHeight();
                LeadManager.getInstance().updateLead(mContext, lead, true, true);
            }
        }
    }

    /**
     * Merges by LeadItem equality: a matching entry gets the quantity added, so an existing 2 plus
     * an added 3 gives 5; new items are linked to the lead and appended. Each added item's
     * frequency goes up by one, merges included. The list, show items and pending row are then
     * refreshed, and the lead is stamped and saved. For an empty lead, the items are dropped.
     */
    public void addItems(List<LeadItem> leadItems) {

        Lead lead = getCurrentLead();
        if (lead != null && !lead.isEmpty()) {
            ArrayList<LeadItem> list = lead.getItemList();

            for (LeadItem leadItem : leadItems) {
                int leadItemIndex = list.indexOf(leadItem);
                if (leadItemIndex != -1) {
                    list.get(leadItemIndex).addToQuantity(leadItem.getQuantity());
                } else {
                    leadItem.setLead(lead);
                    list.add(leadItem);
                }
                updateItemFrequency(leadItem.getItem());
            }
            updateLeadItemList(lead);
            updateListItemHeight();
            syncItemsList();
            resetSelectedLeadItem();
            lead.updateEditTimeStamp();
            LeadManager.getInstance().updateLead(mContext, mCurrentLead, true, true);
        }
    }

    /**
     * Clears the pending item row, including the Item kept in the number field's tag.
     */
    private void resetSelectedLeadItem() {
        mTextItemNumber.setTag(null);
        mTextItemNumber.setText("");
        mTextItemName.setText("");
        mTextItemQty.setText("");
    }

    /**
     * Records the view and, for an EditText, its current text as the baseline for the save check.
     * Other views keep the previous baseline.
     */
    private void setFocusedView(View v) {
        lastFocusedView = v;
        lastFocusedId = getCurrentLead() != null ? getCurrentLead().getLeadId() : -1;
        if (v instanceof EditText) {
            lastFocusedViewText = ((EditText) v).getText().toString();
        }
    }

    /**
     * Recurses through the layout and adds listeners to leaf views only, so container views get
     * none.
     */
    private void initFocusChangeListener(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof ViewGroup) {
                initFocusChangeListener((ViewGroup) view);
            } else {
                view.setOnTouchListener(this);
                view.setOnFocusChangeListener(this);
                if (view instanceof EditTextBackEvent) {
                    ((EditTextBackEvent) view).setEditTextEventListener(this);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == mBusinessCardImage) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mBusinessCardImageLayout.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mBusinessCardImageLayout.requestDisallowInterceptTouchEvent(false);
                    break;

                default:

                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    checkAndTriggerUpdateLead();
                    mCallback.setCurrentFocusView(view);
                    setFocusedView(view);
                    break;
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (mFocusChangeEnabled) {
            if (hasFocus) {
                mCallback.setCurrentFocusView(view);
                setFocusedView(view);
            } else {
                if (view != null && lastFocusedView == view) {
                    checkAndTriggerUpdateLead();
                }
                mCallback.setCurrentFocusView(null);
            }
        }
    }

    @Override
    public void onDeleteItem(int position) {
        mItemPosition = position;
        AlertHelper.showPrompt(getActivity(), 14, this, R.string.alert, getString(R.string.item_list_delete_message), getString(R.string.okButton), getString(R.string.cancelButton));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String date = (month + 1) + "/" + dayOfMonth + "/" + year;
        mButtonFollowUp.setChecked(true);
        mButtonFollowUpSelect.setText(date);
        triggerUpdateLead();
    }

    @Override
    public void onBackEvent() {
        checkAndTriggerUpdateLead();
    }

    /**
     * Always posts, so the runnable runs later even when called on the main thread, unlike
     * Activity.runOnUiThread.
     */
    private void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Depends on mCallback, so it can only be used after onAttach.
     */
    private BasicShow getCurrentShow() {
        return mCallback.getCurrentShow();
    }

    /**
     * Uses application resources, which work even while this fragment is detached.
     */
    private Resources getAppResources() {
        return ActivityHelper.getApplicationContext().getResources();
    }

    /**
     * Read by setLead and enableLeadFields; set through showBadScanLayout.
     */
    public void setBadScan(boolean badScan) {
        mBadScan = badScan;
    }

    public boolean isBadScan() {
        return mBadScan;
    }
}
