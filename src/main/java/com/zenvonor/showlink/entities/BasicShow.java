/*
 * Describes one show for an account: Gson fills the annotated fields from a web-service response,
 * and ORMLite stores them in a table keyed by the account-show id. Three eager foreign collections
 * hold the show's salespeople, custom fields and items. After Gson deserialization,
 * postDeserialization points each item, custom field and salesperson back at this show. Leads are
 * not ORMLite columns; they are kept as string arrays, with a second display list that the filter,
 * add and remove methods keep in step, and items have a similar filtered list. isShowInactive
 * works out from the end date whether the show is over.
 */
package com.zenvonor.showlink.entities;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenvonor.showlink.utils.Util;
import com.zenvonor.showlink.webservices.responses.BaseResponse;

import io.gsonfire.annotations.PostDeserialize;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = BasicShow.TABLE_NAME)
public class BasicShow extends BaseResponse implements Serializable {
	public final static transient String TABLE_NAME = "SHOW_INFO";
	public final static transient String ACCT_SHOW_ID = "AcctShowID";
	public final static transient String ACCT_ID = "AcctID";
	public final static transient String SHOW_ID = "ShowID";
	public final static transient String NAME = "Name";
	public final static transient String SHOW_NAME = "ShowName";
	public final static transient String START_DATE = "StartDate";
	public final static transient String END_DATE = "EndDate";
	public final static transient String PP_INDUSTRY = "PPIndustry";
	public final static transient String SALESPERSON_FIELD_LABEL = "SalespersonFieldLabel";
	public final static transient String SALESPERSON_FLD_LABEL = "SalespersonFldLabel";
	public final static transient String BADGEKEY = "BadgeKey";
	public final static transient String BADGE_PREFIX = "BadgePrefix";
	public final static transient String ITEM_SORT = "ItemSort";
	public final static transient String SALESPEOPLE = "Salespeople";
	public final static transient String CUSTOM_FIELDS = "CustomFields";
	public final static transient String ITEMS = "Items";
	public final static transient String IS_LIVE_DATA = "IsLiveData";
	public final static transient String IS_LIVE_DATA_NAME = "IsLiveDataShow";
	public final static transient String LAST_UPDATE_TIMESTAMP = "LastUpdateTimestamp";
	public final static transient String LAST_DOWNLOAD_TIMESTAMP = "LastDownloadTimestamp";
	public final static transient String STATISTICS = "Statistics";
	public final static transient String STATISTICS_URL = "StatisticsURL";
	public final static transient String ALERT_MSG = "AlertMsg";
	public final static transient String KIOSK_LOGO_FULL_SCREEN = "KioskLogoFullScreen";
	public final static transient String KIOSK_WELCOME_IMG = "KioskWelcomeImg";
	public final static transient String KIOSK_WELCOME_TEXT = "KioskWelcomeText";
	public final static transient String KIOSK_QUESTIONS_HEADER_TEXT = "KioskQuestionsHeaderText";
	public final static transient String KIOSK_THANK_YOU_PAGE_TEXT = "KioskThankYouPageText";
	public final static transient String ALLOW_DUPLICATE_DETECTION = "AllowDuplicateDetection";
	public final static transient String DUPLICATE_DETECTION = "DuplicateDetection";
	public final static transient String ENABLED = "Enabled";

	public final static transient String VENUE = "Venue";
	public final static transient String CITY = "City";
	public final static transient String STATE = "State";
	/**
	 * Pattern used by isShowInactive to parse mEndDate: two-digit month, day and year separated by
	 * slashes.
	 */
	private final static String SHOW_DATE_FORMAT = "MM/dd/yy";
	/**
	 * Number of days past the end date during which a show still counts as active; isShowInactive
	 * uses a strict greater-than, so a difference of 3 is active and 4 is inactive.
	 */
	private final static int DAYS_OFFSET = 3;

	public BasicShow() {
	}

	@SerializedName(value = ACCT_ID)
	@DatabaseField(columnName = ACCT_ID)
	private int mAcctID;

	public void setAcctId(int acctID) {
		mAcctID = acctID;
	}

	/**
	 * Primary key of the table; the foreign columns in CustomFieldRec and Item reference this
	 * value under the same column name.
	 */
	@SerializedName(value = ACCT_SHOW_ID)
	@DatabaseField(columnName = ACCT_SHOW_ID, id = true)
	private int mAcctShowID;

	public void setAcctShowID(int acctShowID) {
		mAcctShowID = acctShowID;
	}

	public int getAcctShowID() {
		return mAcctShowID;
	}

	@SerializedName(value = SHOW_ID)
	@DatabaseField(columnName = SHOW_ID)
	private int mShowID;

	/**
	 * Gson reads the name from either Name or ShowName and writes Name; only the Name column is
	 * stored.
	 */
	@SerializedName(value = NAME, alternate = { SHOW_NAME })
	@DatabaseField(columnName = NAME)
	private String mName;

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	@SerializedName(value = VENUE)
	@DatabaseField(columnName = VENUE)
	private String mVenue;

	/**
	 * Empty-string defaults remain when the JSON omits the key, because Gson builds the object
	 * through the public no-argument constructor and overwrites only the keys it finds.
	 */
	@SerializedName(value = CITY)
	@DatabaseField(columnName = CITY)
	private String mCity = "";

	@SerializedName(value = STATE)
	@DatabaseField(columnName = STATE)
	private String mState = "";

	@SerializedName(value = START_DATE)
	@DatabaseField(columnName = START_DATE)
	private String mStartDate = "";

	public String getStartDate() {
		return mStartDate;
	}

	/**
	 * Parsed by isShowInactive with SHOW_DATE_FORMAT; the empty default cannot be parsed, so the
	 * show is reported as active.
	 */
	@SerializedName(value = END_DATE)
	@DatabaseField(columnName = END_DATE)
	private String mEndDate = "";

	public String getEndDate() {
		return mEndDate;
	}

	@SerializedName(value = BADGEKEY)
	@DatabaseField(columnName = BADGEKEY)
	private String mBadgekey = "";

	public String getBadgekey() {
		return mBadgekey;
	}

	public void setBadgekey(String badgekey) {
		mBadgekey = badgekey;
	}

	@SerializedName(value = BADGE_PREFIX)
	@DatabaseField(columnName = BADGE_PREFIX)
	private String mBadgePrefix = "";

	/**
	 * The JSON key may be SalespersonFldLabel or SalespersonFieldLabel, while the column uses the
	 * longer name; the value stays "Salesperson" when neither key is present.
	 */
	@SerializedName(value = SALESPERSON_FLD_LABEL, alternate = { SALESPERSON_FIELD_LABEL })
	@DatabaseField(columnName = SALESPERSON_FIELD_LABEL)
	private String mSalesPersonFieldLabel = "Salesperson";

	public String getSalesPersonFieldLabel() {
		return mSalesPersonFieldLabel;
	}

	@SerializedName(value = ITEM_SORT)
	@DatabaseField(columnName = ITEM_SORT)
	private int mItemSort;

	public int getItemSort() {
		return mItemSort;
	}

	@SerializedName(value = LAST_UPDATE_TIMESTAMP)
	@DatabaseField(columnName = LAST_UPDATE_TIMESTAMP)
	private String mLastUpdateTimestamp = "";

	@SerializedName(value = LAST_DOWNLOAD_TIMESTAMP)
	@DatabaseField(columnName = LAST_DOWNLOAD_TIMESTAMP)
	private String mLastDownloadTimestamp = "";

	@SerializedName(value = PP_INDUSTRY)
	@DatabaseField(columnName = PP_INDUSTRY)
	private boolean mPPIndustry;

	@SerializedName(value = ENABLED)
	@DatabaseField(columnName = ENABLED)
	private boolean mEnabled;

	public boolean isPPIndustry() {
		return mPPIndustry;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/**
	 * The JSON key IsLiveDataShow is stored in the column IsLiveData, so the JSON name and the
	 * column name differ here.
	 */
	@SerializedName(value = IS_LIVE_DATA_NAME)
	@DatabaseField(columnName = IS_LIVE_DATA)
	private boolean mIsLiveDataShow;

	/**
	 * Accepted from StatisticsURL or Statistics in JSON and stored in the Statistics column.
	 */
	@SerializedName(value = STATISTICS_URL, alternate = { STATISTICS })
	@DatabaseField(columnName = STATISTICS)
	private String mStatisticsUrl;

	public String getStatisticsUrl() {
		return mStatisticsUrl;
	}

	@SerializedName(value = ALERT_MSG)
	@DatabaseField(columnName = ALERT_MSG)
	private String mAlertMsg;

	public String getAlertMsg() {
		return mAlertMsg;
	}

	public String getLastUpdateTimestamp() {
		return mLastUpdateTimestamp;
	}

	@SerializedName(value = KIOSK_WELCOME_IMG)
	@DatabaseField(columnName = KIOSK_WELCOME_IMG)
	private String mKioskWelcomeImg = "";

	public String getKioskWelcomeImg() {
		return mKioskWelcomeImg;
	}

	@SerializedName(value = KIOSK_WELCOME_TEXT)
	@DatabaseField(columnName = KIOSK_WELCOME_TEXT)
	private String mKioskWelcomeText = "";

	public String getKioskWelcomeText() {
		return mKioskWelcomeText;
	}

	@SerializedName(value = KIOSK_QUESTIONS_HEADER_TEXT)
	@DatabaseField(columnName = KIOSK_QUESTIONS_HEADER_TEXT)
	private String mKioskQuestionsHeaderText = "";

	public String getKioskQuestionsHeaderText() {
		return mKioskQuestionsHeaderText;
	}

	@SerializedName(value = KIOSK_THANK_YOU_PAGE_TEXT)
	@DatabaseField(columnName = KIOSK_THANK_YOU_PAGE_TEXT)
	private String mKioskThankYouPageText = "";

	public String getKioskThankYouPageText() {
		return mKioskThankYouPageText;
	}

	@SerializedName(value = KIOSK_LOGO_FULL_SCREEN)
	@DatabaseField(columnName = KIOSK_LOGO_FULL_SCREEN)
	private boolean mKioskLogoFullScreen;

	public boolean isKioskLogoFullScreen() {
		return mKioskLogoFullScreen;
	}

	public String getLastDownloadTimestamp() {
		return mLastDownloadTimestamp;
	}

	public void setLastDownloadTimestamp(String lastDownloadTimestamp) {
		mLastDownloadTimestamp = lastDownloadTimestamp;
	}

	/**
	 * Accepted from DuplicateDetection or AllowDuplicateDetection in JSON and stored under
	 * AllowDuplicateDetection.
	 */
	@SerializedName(value = DUPLICATE_DETECTION, alternate = { ALLOW_DUPLICATE_DETECTION })
	@DatabaseField(columnName = ALLOW_DUPLICATE_DETECTION)
	private boolean mAllowDuplicateDetection;

	public boolean allowDuplicateDetection() {
		return mAllowDuplicateDetection;
	}

	public boolean isLiveDataShow() {
		return mIsLiveDataShow;
	}

	/**
	 * Returns true as soon as one custom field is flagged for kiosk mode; an empty field list
	 * gives false.
	 */
	public boolean hasKioskQuestions() {
		for (CustomFieldRec customField : getCustomFieldRecList()) {
			if (customField.isKioskMode())
				return true;
		}
		return false;
	}

	public String getBadgePrefix() {
		return mBadgePrefix;
	}

	/**
	 * Eager foreign collection: ORMLite loads these child rows together with the show, following
	 * nested foreign collections up to five levels deep.
	 */
	@SerializedName(value = SALESPEOPLE)
	@ForeignCollectionField(eager = true, maxEagerLevel = 5)
	private Collection<Salesperson> mSalespersonList = new ArrayList<Salesperson>();

	public ArrayList<Salesperson> getSalespersonList() {
		return Util.convertoToArrayList(mSalespersonList);
	}

	/**
	 * Filtered view of the leads, created lazily and reused by both getDisplayLeadList overloads,
	 * so a caller holding the returned list sees it change on the next filter.
	 */
	private ArrayList<String[]> mDisplayLeadList;

	/**
	 * The first call copies the full lead list; later calls return the existing view as it is,
	 * whatever filter was last applied.
	 */
	public ArrayList<String[]> getDisplayLeadList() {
		if (mDisplayLeadList == null)
			mDisplayLeadList = new ArrayList<String[]>(getLeadList());
		return mDisplayLeadList;
	}

	/**
	 * Rebuilds the shared display list in place: an empty filter copies every lead, otherwise each
	 * lead array is kept when Lead.containsInfo matches it. A null filter throws at isEmpty.
	 */
	public ArrayList<String[]> getDisplayLeadList(String filter) {
		if (mDisplayLeadList == null)
			mDisplayLeadList = new ArrayList<String[]>();
		else
			mDisplayLeadList.clear();

		if (filter.isEmpty())
			mDisplayLeadList.addAll(getLeadList());
		else {
			// Only the filter is lowercased here; any case handling of the lead strings is left to
			// Lead.containsInfo.
			filter = filter.toLowerCase();
			for (final String[] info : getLeadList()) {
				if (Lead.containsInfo(info, filter)) {
					mDisplayLeadList.add(info);
				}
			}
		}

		return mDisplayLeadList;
	}

	// leads are kept as their string info arrays
	private Collection<String[]> mLeadList = new ArrayList<String[]>();

	public ArrayList<String[]> getLeadList() {
		return Util.convertoToArrayList(mLeadList);
	}

	public void setLeadList(final Collection<String[]> leadList) {
		getLeadList().clear();
		getLeadList().addAll(leadList);
	}

	/**
	 * Inserts the lead's string array at index 0 of the display list and of the full list, so the
	 * newest lead comes first. The display list is fetched first, so if it does not exist yet it
	 * is copied before the lead is added and the lead does not appear twice. Concurrent calls to
	 * addLead are serialized.
	 */
	public synchronized void addLead(final Lead lead) {
		String[] leadInfo = lead.getStringInfo();
		getDisplayLeadList().add(0, leadInfo);
		getLeadList().add(0, leadInfo);
	}

	/**
	 * Removes the lead from both lists through Lead.indexOf; the returned flag reflects only the
	 * full list, so a lead hidden by the current filter still counts as removed.
	 */
	public boolean removeLead(final Lead lead) {
		boolean removed = removeLead(getLeadList(), lead);
		removeLead(getDisplayLeadList(), lead);

		return removed;
	}

	/**
	 * Removes only the first matching entry; an index of -1 from Lead.indexOf means the lead is
	 * absent, and the list is left untouched.
	 */
	public boolean removeLead(final List<String[]> leadInfoList, final Lead lead) {
		int index = Lead.indexOf(leadInfoList, lead);
		if (index != -1) {
			leadInfoList.remove(index);
			return true;
		}
		return false;
	}

	/**
	 * Re-adds the lead only when it was found in the full list, which puts it at the top of both
	 * lists; an unknown lead is not added.
	 */
	public void moveLeadToFirst(Lead lead) {
		if (removeLead(lead))
			addLead(lead);
	}

	@SerializedName(value = CUSTOM_FIELDS)
	@ForeignCollectionField(eager = true, maxEagerLevel = 5)
	private Collection<CustomFieldRec> mCustomFieldRecList = new ArrayList<CustomFieldRec>();

	public ArrayList<CustomFieldRec> getCustomFieldRecList() {
		return Util.convertoToArrayList(mCustomFieldRecList);
	}

	/**
	 * Linear search that returns the first item with the given id, or null when none matches.
	 */
	public Item getItemWithId(int itemId) {
		for (Item item : getItemList()) {
			if (item.getItemId() == itemId)
				return item;
		}
		return null;
	}

	@SerializedName(value = ITEMS)
	@ForeignCollectionField(eager = true, maxEagerLevel = 5)
	private Collection<Item> mItemsList = new ArrayList<Item>();

	/**
	 * View returned by getItemList(String); each call clears and refills this same instance.
	 */
	private ArrayList<Item> mDisplayItemList = new ArrayList<Item>();

	public ArrayList<Item> getItemList() {
		return Util.convertoToArrayList(mItemsList);
	}

	public void setItemsList(Collection<Item> itemsList) {
		mItemsList = itemsList;
	}

	/**
	 * An empty filter copies all items; otherwise an item is kept when its name or its item number
	 * matches through Util.containsLowerCase. The filter is passed on unchanged, and a null filter
	 * throws at isEmpty.
	 */
	public ArrayList<Item> getItemList(String filter) {
		if (mDisplayItemList == null)
			mDisplayItemList = new ArrayList<Item>();
		else
			mDisplayItemList.clear();

		if (filter.isEmpty())
			mDisplayItemList.addAll(getItemList());
		else {
			for (Item item : getItemList()) {
				if (Util.containsLowerCase(item.getName(), filter) || Util.containsLowerCase(item.getItemNumber(), filter))
					mDisplayItemList.add(item);
			}
		}
		return mDisplayItemList;
	}

	/**
	 * Lead returned by getCurrentBizCardLead; it starts as a new empty Lead rather than null.
	 */
	private Lead mBizCardLead = new Lead();

	public Lead getCurrentBizCardLead() {
		return mBizCardLead;
	}

	public void setCurrentBizCardLead(final Lead currentBizCardLead) {
		mBizCardLead = currentBizCardLead;
	}

	@PostDeserialize
	public void postDeserialization() {
		for (Item item : getItemList()) {
			item.setShow(this);
		}
		for (CustomFieldRec customField : getCustomFieldRecList()) {
			customField.setShow(this);
		}
		for (Salesperson salesperson : getSalespersonList()) {
			salesperson.setShow(this);
		}

		// Adds the entry from Salesperson.getNone(this) to the list returned by
		// getSalespersonList, after the back-reference loop; that entry is already built with this
		// show.
		getSalespersonList().add(Salesperson.getNone(this));
	}

	/**
	 * Parses the end date with SHOW_DATE_FORMAT and compares Util.daysInBetween(end, now) with
	 * DAYS_OFFSET; a result of 4 gives true and 3 gives false. Any exception, such as from an
	 * empty or badly formatted end date, is swallowed and the method returns false.
	 */
	public boolean isShowInactive() {
		boolean showInactive = false;
		try {

			// A new SimpleDateFormat is made on each call with the default locale, so no formatter
			// instance is shared between threads; the lint warning about the implicit locale is
			// suppressed.
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat sdf = new SimpleDateFormat(SHOW_DATE_FORMAT);
			Date k = sdf.parse(mEndDate);
			Date now = new Date();

			long days = Util.daysInBetween(k, now);

			if (days > DAYS_OFFSET) {
				showInactive = true;
			} else {
				showInactive = false;
			}

		} catch (Exception e) {
		}

		return showInactive;
	}
}
