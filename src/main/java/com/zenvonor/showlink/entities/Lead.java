/*
 * Models one scanned trade-show contact (a lead) as both an ORMLite row in the LEAD table and a
 * Gson-mapped payload, so a single set of name constants serves as column names and JSON keys.
 * Leads are filled from server JSON, from another Lead through GsonHelper, or from a parsed vCard,
 * and their line items are reattached to the owning lead after deserialization. Most string fields
 * start as "" and most of their setters ignore null, so those getters stay non-null unless a
 * deserializer writes null. The static helpers work on compact String[] rows (GUID first) for list
 * screens and load full or partial leads through LeadManager.
 */
package com.zenvonor.showlink.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenvonor.showlink.managers.LeadManager;
import com.zenvonor.showlink.utils.Util;
import com.zenvonor.showlink.webservices.GsonHelper;
import com.zenvonor.showlink.webservices.responses.BaseResponse;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;
import ezvcard.util.org.apache.commons.codec.binary.Base64;
import ezvcard.util.org.apache.commons.codec.binary.StringUtils;

import io.gsonfire.annotations.ExposeMethodResult;
import io.gsonfire.annotations.PostDeserialize;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

@DatabaseTable(tableName = Lead.TABLE_NAME)
public class Lead extends BaseResponse implements Serializable {

    /**
     * Column order for the compact row arrays that the static helpers read: GUID at 0, first name
     * 1, last name 2, company 3, last scan time stamp 4. containsInfo, getGuid(String[]) and
     * getLastScanTimeStamp locate positions by looking names up here, so reordering this array
     * changes every index they use.
     */
    public final static transient String[] STRING_INFO_COLUMNS = {Lead.GUID, Lead.FIRST_NAME, Lead.LAST_NAME, Lead.COMPANY, Lead.LAST_SCAN_TIME_STAMP};
    public final static transient String SERVER_DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /**
     * Pattern ORMLite uses to store each DATE_STRING column as text, and the one
     * getLastScanTimeStamp parses with, e.g. "03/07/2024 2:05:09 PM GMT"; changing it makes
     * existing stored dates unreadable with the new pattern.
     */
    public final static transient String DATABASE_DATE_TIME_FORMAT = "MM/dd/yyyy h:mm:ss a zzz";
    public static final transient String TABLE_NAME = "LEAD";
    public static final transient String GUID = "GUID";
    public static final transient String ACCT_ID = "AcctID";
    public static final transient String LOGIN_ID = "LoginID";
    public static final transient String LEAD_ID = "LeadID";
    public static final transient String FIRST_NAME = "FirstName";
    public static final transient String LAST_NAME = "LastName";
    public static final transient String COMPANY = "Company";
    public static final transient String DELETED = "Deleted";
    public static final transient String PERSON_ID = "PersonID";
    public static final transient String SCAN_TIME_STAMP = "ScanTimeStamp";
    public static final transient String LAST_SYNC_TIME_STAMP = "LastSyncTimeStamp";
    public static final transient String ITEMS = "Items";
    public static final transient String ITEM_COUNT = "ItemCnt";
    public static final transient String IS_LOAD = "IsLoad";
    public static final transient String EDIT_TIME_STAMP = "EditTimeStamp";
    public static final transient String LAST_SCAN_TIME_STAMP = "LastScanTimeStamp";
    public static final transient String IS_LOCK = "IsLock";
    public static final transient String TITLE = "Title";
    public static final transient String ADDRESS1 = "Address1";
    public static final transient String ADDRESS2 = "Address2";
    public static final transient String CITY = "City";
    public static final transient String STATE = "State";
    public static final transient String ZIP = "Zip";
    public static final transient String COUNTRY = "Country";
    public static final transient String PHONE = "Phone";
    public static final transient String FAX = "Fax";
    public static final transient String EMAIL = "Email";
    public static final transient String WEB = "Web";
    public static final transient String REFERENCE = "Reference";
    public static final transient String SAGE_NUM = "SAGENum";
    public static final transient String ASI_NUM = "ASINum";
    public static final transient String PPAI_NUM = "PPAINum";
    public static final transient String VERIFIED_DISTRIBUTOR = "VerifiedDistributor";
    public static final transient String OTHER_ID = "OtherID";
    public static final transient String RAW_SCAN_DATA = "RawScanData";
    public static final transient String RAW_SCAN_DATA_HASHED = "RawScanDataHashed";
    public static final transient String SYMBOLOGY = "Symbology";
    public static final transient String DEVICE_TYPE = "DeviceType";
    public static final transient String BADGE_KEY = "BadgeKey";
    public static final transient String SALESPERSON = "Salesperson";
    public static final transient String HOT_LEAD = "HotLead";
    public static final transient String FOLLOWUP = "Followup";
    public static final transient String FOLLOWUP_DATE = "FollowupDate";
    public static final transient String NOTE = "Note";
    public static final transient String BADGE_TYPE = "BadgeType";
    public static final transient String CUSTOM_FIELD1 = "CustomField1";
    public static final transient String CUSTOM_FIELD2 = "CustomField2";
    public static final transient String CUSTOM_FIELD3 = "CustomField3";
    public static final transient String CUSTOM_FIELD4 = "CustomField4";
    public static final transient String CUSTOM_FIELD5 = "CustomField5";
    public static final transient String CUSTOM_FLD1 = "CustomFld1";
    public static final transient String CUSTOM_FLD2 = "CustomFld2";
    public static final transient String CUSTOM_FLD3 = "CustomFld3";
    public static final transient String CUSTOM_FLD4 = "CustomFld4";
    public static final transient String CUSTOM_FLD5 = "CustomFld5";
    public static final transient String HAS_PIC = "HasPic";
    public static final transient String NEW_PIC = "NewPic";
    public static final transient String BIZCARD_IMAGE_ID = "BizCardImageID";
    public static final transient String PHOTO = "Photo";
    public static final transient String IMAGE_ID = "ImageID";
    public static final transient String PIC_DATA = "PicData";
    public static final transient String SUFFIX = "Suffix";
    public static final transient String RAW_SCAN_HASH = "RawScanHash";
    public static final transient String PROSPECT_RATING = "ProspectRating";
    public static final transient String SCAN_DEVICE_ID = "ScanDeviceID";
    public static final transient String SCAN_DEVICE_TYPE = "ScanDeviceType";
    public static final transient String REGISTRATION_ID = "RegistrationID";
    public static final transient String SCANNER_BATTERY = "ScannerBattery";
    public static final transient String RENTAL_UNIT_ID = "RentalUnitID";
    public static final transient String DEVICE_BATTERY = "DeviceBattery";
    public static final transient String CUSTOMER_INFO = "CustomerInfo";

    /**
     * Callback carrying the GUID of the chosen lead rather than the Lead object.
     */
    public interface OnLeadSelectedListener {
        void onLeadSelected(String pGuid);
    }

    /**
     * Callback fired after a lead is deleted; it carries no argument, so the listener must refresh
     * its own view of the data.
     */
    public interface OnLeadDeletedListener {
        void onLeadDeleted();
    }

    /**
     * gson-fire writes this method's result under "ItemCnt" when serializing, so the payload
     * carries the item count without a stored field.
     */
    @ExposeMethodResult(Lead.ITEM_COUNT)
    public int getItemsCount() {
        return this.getItemList().size();
    }

    @SerializedName(Lead.ACCT_ID)
    @DatabaseField(columnName = Lead.ACCT_ID)
    private int mAcctID;

    /**
     * Declared transient, so Gson skips it on both read and write, while ORMLite still stores it;
     * it is set only through setAcctShow.
     */
    @DatabaseField(columnName = "AcctShowID")
    private transient int mAcctShowId;

    /**
     * Primary key of the table and the sole basis of equals and hashCode; each new instance gets a
     * random UUID, which deserialization or a database load overwrites.
     */
    @SerializedName(Lead.GUID)
    @DatabaseField(columnName = Lead.GUID, id = true, canBeNull = false)
    private String mGUID = UUID.randomUUID().toString();

    @SerializedName(Lead.LOGIN_ID)
    @DatabaseField(columnName = Lead.LOGIN_ID)
    private String mLoginID = "";

    @SerializedName(Lead.PERSON_ID)
    @DatabaseField(columnName = Lead.PERSON_ID)
    private int mPersonID;

    /**
     * Each time stamp starts at the current GMT time from Util at construction and is stored as
     * text in DATABASE_DATE_TIME_FORMAT.
     */
    @DatabaseField(columnName = Lead.LAST_SYNC_TIME_STAMP, dataType = DataType.DATE_STRING, format = Lead.DATABASE_DATE_TIME_FORMAT)
    private Date mLastSyncTimeStamp = Util.getCurrentDateGMT();

    @SerializedName(Lead.SCAN_TIME_STAMP)
    @DatabaseField(columnName = Lead.SCAN_TIME_STAMP, dataType = DataType.DATE_STRING, format = Lead.DATABASE_DATE_TIME_FORMAT)
    private Date mScanTimeStamp = Util.getCurrentDateGMT();

    @SerializedName(Lead.EDIT_TIME_STAMP)
    @DatabaseField(columnName = Lead.EDIT_TIME_STAMP, dataType = DataType.DATE_STRING, format = Lead.DATABASE_DATE_TIME_FORMAT)
    private Date mEditTimeStamp = Util.getCurrentDateGMT();

    @SerializedName(Lead.LAST_SCAN_TIME_STAMP)
    @DatabaseField(columnName = Lead.LAST_SCAN_TIME_STAMP, dataType = DataType.DATE_STRING, format = Lead.DATABASE_DATE_TIME_FORMAT)
    private Date mLastScanTimeStamp = Util.getCurrentDateGMT();

    @SerializedName(Lead.IS_LOAD)
    @DatabaseField(columnName = Lead.IS_LOAD)
    private boolean mIsLoad;

    @SerializedName(Lead.IS_LOCK)
    @DatabaseField(columnName = Lead.IS_LOCK)
    private boolean mIsLock;

    @SerializedName(Lead.LEAD_ID)
    @DatabaseField(columnName = Lead.LEAD_ID)
    private int mLeadId;

    @SerializedName(Lead.FIRST_NAME)
    @DatabaseField(columnName = Lead.FIRST_NAME)
    private String mFirstName = "";

    @SerializedName(Lead.LAST_NAME)
    @DatabaseField(columnName = Lead.LAST_NAME)
    private String mLastName = "";

    @SerializedName(Lead.REGISTRATION_ID)
    @DatabaseField(columnName = Lead.REGISTRATION_ID)
    private String mRegistrationId = "";

    @SerializedName(Lead.TITLE)
    @DatabaseField(columnName = Lead.TITLE)
    private String mTitle = "";

    @SerializedName(Lead.COMPANY)
    @DatabaseField(columnName = Lead.COMPANY)
    private String mCompany = "";

    @SerializedName(Lead.ADDRESS1)
    @DatabaseField(columnName = Lead.ADDRESS1)
    private String mAddress1 = "";

    @SerializedName(Lead.ADDRESS2)
    @DatabaseField(columnName = Lead.ADDRESS2)
    private String mAddress2 = "";

    @SerializedName(Lead.CITY)
    @DatabaseField(columnName = Lead.CITY)
    private String mCity = "";

    @SerializedName(Lead.STATE)
    @DatabaseField(columnName = Lead.STATE)
    private String mState = "";

    @SerializedName(Lead.ZIP)
    @DatabaseField(columnName = Lead.ZIP)
    private String mZip = "";

    @SerializedName(Lead.COUNTRY)
    @DatabaseField(columnName = Lead.COUNTRY)
    private String mCountry = "";

    @SerializedName(Lead.PHONE)
    @DatabaseField(columnName = Lead.PHONE)
    private String mPhone = "";

    @SerializedName(Lead.FAX)
    @DatabaseField(columnName = Lead.FAX)
    private String mFax = "";

    @SerializedName(Lead.EMAIL)
    @DatabaseField(columnName = Lead.EMAIL)
    private String mEmail = "";

    @SerializedName(Lead.WEB)
    @DatabaseField(columnName = Lead.WEB)
    private String mWeb = "";

    @SerializedName(Lead.SAGE_NUM)
    @DatabaseField(columnName = Lead.SAGE_NUM)
    private String mSAGENum = "";

    @SerializedName(Lead.ASI_NUM)
    @DatabaseField(columnName = Lead.ASI_NUM)
    private String mASINum = "";

    @SerializedName(Lead.PPAI_NUM)
    @DatabaseField(columnName = Lead.PPAI_NUM)
    private String mPPAINum = "";

    @SerializedName(Lead.OTHER_ID)
    @DatabaseField(columnName = Lead.OTHER_ID)
    private String mOtherId = "";

    @SerializedName(Lead.RAW_SCAN_DATA)
    @DatabaseField(columnName = Lead.RAW_SCAN_DATA)
    private String mRawScanData = "";

    /**
     * Gson reads either "RawScanHash" or "RawScanDataHashed" into this field and writes it back as
     * "RawScanHash", while the column is named RawScanDataHashed.
     */
    @SerializedName(value = Lead.RAW_SCAN_HASH, alternate = {Lead.RAW_SCAN_DATA_HASHED})
    @DatabaseField(columnName = Lead.RAW_SCAN_DATA_HASHED)
    private String mRawScanDataHash = "";

    @SerializedName(Lead.SYMBOLOGY)
    @DatabaseField(columnName = Lead.SYMBOLOGY)
    private String mSymbology = "";

    /**
     * Accepts "ScanDeviceType" or "DeviceType" on input and is emitted as "ScanDeviceType"; the
     * column uses the DeviceType name.
     */
    @SerializedName(value = Lead.SCAN_DEVICE_TYPE, alternate = {Lead.DEVICE_TYPE})
    @DatabaseField(columnName = Lead.DEVICE_TYPE)
    private int mDeviceType;

    @SerializedName(value = Lead.BADGE_KEY)
    @DatabaseField(columnName = Lead.BADGE_KEY)
    private String mBadgeKey = "";

    @SerializedName(value = Lead.SALESPERSON)
    @DatabaseField(columnName = Lead.SALESPERSON)
    private String mSalesperson = "";

    @SerializedName(value = Lead.HOT_LEAD)
    @DatabaseField(columnName = Lead.HOT_LEAD)
    private int mHotLead = 0;

    @SerializedName(value = Lead.FOLLOWUP)
    @DatabaseField(columnName = Lead.FOLLOWUP)
    private int mFollowup = 0;

    @DatabaseField(columnName = Lead.FOLLOWUP_DATE, dataType = DataType.DATE_STRING, format = Lead.DATABASE_DATE_TIME_FORMAT)
    @SerializedName(value = Lead.FOLLOWUP_DATE)
    private Date mFollowupDate;

    @SerializedName(value = Lead.NOTE)
    @DatabaseField(columnName = Lead.NOTE)
    private String mNote = "";

    @SerializedName(value = Lead.REFERENCE)
    @DatabaseField(columnName = Lead.REFERENCE)
    private String mReference = "";

    @SerializedName(value = Lead.BADGE_TYPE)
    @DatabaseField(columnName = Lead.BADGE_TYPE)
    private String mBadgeType = "";

    @SerializedName(value = Lead.DELETED)
    @DatabaseField(columnName = Lead.DELETED)
    private boolean mIsDeleted;

    @SerializedName(value = Lead.VERIFIED_DISTRIBUTOR)
    @DatabaseField(columnName = Lead.VERIFIED_DISTRIBUTOR)
    private boolean mIsVerifiedDistributor = false;

    /**
     * Holds the picture as text; copyData(VCard) stores it Base64-encoded. Input may arrive as
     * "NewPic", "Photo" or "PicData", and output always uses "NewPic".
     */
    @SerializedName(value = Lead.NEW_PIC, alternate = {Lead.PHOTO, Lead.PIC_DATA})
    @DatabaseField(columnName = Lead.PHOTO)
    private String mPhoto = "";

    @SerializedName(value = Lead.HAS_PIC)
    @DatabaseField(columnName = Lead.HAS_PIC)
    private boolean mHasPic;

    /**
     * The five custom fields are read from either CustomFld or CustomField keys, written as
     * CustomFld, and stored in CustomField columns; getCustomField and setCustomField address them
     * by number 1 to 5.
     */
    @SerializedName(value = Lead.CUSTOM_FLD1, alternate = {Lead.CUSTOM_FIELD1})
    @DatabaseField(columnName = Lead.CUSTOM_FIELD1)
    private String mCustomField1 = "";

    @SerializedName(value = Lead.CUSTOM_FLD2, alternate = {Lead.CUSTOM_FIELD2})
    @DatabaseField(columnName = Lead.CUSTOM_FIELD2)
    private String mCustomField2 = "";

    @SerializedName(value = Lead.CUSTOM_FLD3, alternate = {Lead.CUSTOM_FIELD3})
    @DatabaseField(columnName = Lead.CUSTOM_FIELD3)
    private String mCustomField3 = "";

    @SerializedName(value = Lead.CUSTOM_FLD4, alternate = {Lead.CUSTOM_FIELD4})
    @DatabaseField(columnName = Lead.CUSTOM_FIELD4)
    private String mCustomField4 = "";

    @SerializedName(value = Lead.CUSTOM_FLD5, alternate = {Lead.CUSTOM_FIELD5})
    @DatabaseField(columnName = Lead.CUSTOM_FIELD5)
    private String mCustomField5 = "";

    /**
     * A positive value means a business-card image exists (see hasBizCardImage); 0, the default,
     * means none.
     */
    @SerializedName(value = Lead.BIZCARD_IMAGE_ID, alternate = {Lead.IMAGE_ID})
    @DatabaseField(columnName = Lead.BIZCARD_IMAGE_ID)
    private int mBizCardImageID;

    @SerializedName(value = Lead.SUFFIX)
    @DatabaseField(columnName = Lead.SUFFIX)
    private String mSuffix = "";

    @SerializedName(value = Lead.PROSPECT_RATING)
    @DatabaseField(columnName = Lead.PROSPECT_RATING)
    private int mProspectRating = 0;

    @SerializedName(value = Lead.SCAN_DEVICE_ID)
    @DatabaseField(columnName = Lead.SCAN_DEVICE_ID)
    private String mScanDeviceId = "";

    @SerializedName(Lead.SCANNER_BATTERY)
    @DatabaseField(columnName = Lead.SCANNER_BATTERY)
    private int mScannerBatteryLevel;

    @SerializedName(Lead.DEVICE_BATTERY)
    @DatabaseField(columnName = Lead.DEVICE_BATTERY)
    private int mDeviceBatteryLevel;

    /**
     * Carried in JSON only: with no DatabaseField annotation it is not stored, so a lead loaded
     * from the database has 0 here.
     */
    @SerializedName(Lead.RENTAL_UNIT_ID)
    private int mRentalUnitID;

    @SerializedName(Lead.CUSTOMER_INFO)
    @DatabaseField(columnName = Lead.CUSTOMER_INFO)
    private String mCustomerInfo = "";

    /**
     * ORMLite loads the child LeadItem rows eagerly with the lead, up to five nested levels. After
     * a database load the field holds ORMLite's own collection type, which getItemList replaces
     * with an ArrayList.
     */
    @SerializedName(Lead.ITEMS)
    @ForeignCollectionField(eager = true, maxEagerLevel = 5)
    private Collection<LeadItem> mItemList = new ArrayList<>();

    public void setAcctId(int pAcctId) {
        mAcctID = pAcctId;
    }

    public int getPersonId() {
        return mPersonID;
    }

    public void setPersonId(int pPersonId) {
        mPersonID = pPersonId;
    }

    public void setLoginId(String pLoginId) {
        mLoginID = pLoginId;
    }

    public int getAcctID() {
        return mAcctID;
    }

    public int getAcctShowID() {
        return mAcctShowId;
    }

    /**
     * A null show clears the link by storing 0.
     */
    public void setAcctShow(BasicShow pShow) {
        mAcctShowId = (pShow == null) ? 0 : pShow.getAcctShowID();
    }

    public int getLeadId() {
        return mLeadId;
    }

    public void setLeadId(int pLeadID) {
        mLeadId = pLeadID;
    }

    public String getGuid() {
        return mGUID;
    }

    /**
     * The four update methods below each stamp their field with the current GMT time from Util,
     * replacing the old value.
     */
    public void updateScanTimeStamp() {
        mScanTimeStamp = Util.getCurrentDateGMT();
    }

    public void updateLastScanTimeStamp() {
        mLastScanTimeStamp = Util.getCurrentDateGMT();
    }

    public void updateLastSyncTimeStamp() {
        mLastSyncTimeStamp = Util.getCurrentDateGMT();
    }

    public void updateEditTimeStamp() {
        mEditTimeStamp = Util.getCurrentDateGMT();
    }

    public Date getLastSyncTimeStamp() {
        return mLastSyncTimeStamp;
    }

    public void setLastSyncTimeStamp(Date pLastSyncTimeStamp) {
        mLastSyncTimeStamp = pLastSyncTimeStamp;
    }

    public Date getLastEditTimeStamp() {
        return mEditTimeStamp;
    }

    public String getFirstName() {
        return mFirstName;
    }

    /**
     * A null argument is ignored and the previous value kept; the other string setters that test
     * for null behave the same way, which lets copyData(VCard) pass missing vCard parts without
     * erasing data.
     */
    public void setFirstName(String pFirstName) {
        if (pFirstName != null) {
            mFirstName = pFirstName;
        }
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String pLastName) {
        if (pLastName != null) {
            mLastName = pLastName;
        }
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setRegistrationId(String pRegistrationId) {
        if (pRegistrationId != null) {
            mRegistrationId = pRegistrationId;
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String pTitle) {
        if (pTitle != null) {
            mTitle = pTitle;
        }
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String pCompany) {
        if (pCompany != null) {
            mCompany = pCompany;
        }
    }

    public String getAddress1() {
        return mAddress1;
    }

    public void setAddress1(String pAddress1) {
        if (pAddress1 != null) {
            mAddress1 = pAddress1;
        }
    }

    public String getAddress2() {
        return mAddress2;
    }

    public void setAddress2(String pAddress2) {
        if (pAddress2 != null) {
            mAddress2 = pAddress2;
        }
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String pCity) {
        if (pCity != null) {
            mCity = pCity;
        }
    }

    public String getState() {
        return mState;
    }

    public void setState(String pState) {
        if (pState != null) {
            mState = pState;
        }
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String pZip) {
        if (pZip != null) {
            mZip = pZip;
        }
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String pCountry) {
        if (pCountry != null) {
            mCountry = pCountry;
        }
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String pPhone) {
        if (pPhone != null) {
            mPhone = pPhone;
        }
    }

    public String getFax() {
        return mFax;
    }

    public void setFax(String pFax) {
        if (pFax != null) {
            mFax = pFax;
        }
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String pEmail) {
        if (pEmail != null) {
            mEmail = pEmail;
        }
    }

    public String getWeb() {
        return mWeb;
    }

    public void setWeb(String pWeb) {
        if (pWeb != null) {
            mWeb = pWeb;
        }
    }

    public String getSageNum() {
        return mSAGENum;
    }

    public void setSageNum(String pSageNum) {
        if (pSageNum != null) {
            mSAGENum = pSageNum;
        }
    }

    public String getAsiNum() {
        return mASINum;
    }

    public void setAsiNum(String pAsiNum) {
        if (pAsiNum != null) {
            mASINum = pAsiNum;
        }
    }

    public String getPpaiNum() {
        return mPPAINum;
    }

    public void setPpaiNum(String pPpaiNum) {
        if (pPpaiNum != null) {
            mPPAINum = pPpaiNum;
        }
    }

    public boolean isVerifiedDistributor() {
        return mIsVerifiedDistributor;
    }

    public String getOtherId() {
        return mOtherId;
    }

    public void setOtherId(String pOtherId) {
        if (pOtherId != null) {
            mOtherId = pOtherId;
        }
    }

    public String getRawScanData() {
        return mRawScanData;
    }

    public void setRawScanData(String pRawScanData) {
        if (pRawScanData != null) {
            mRawScanData = pRawScanData;
        }
    }

    public String getRawScanDataHash() {
        return mRawScanDataHash;
    }

    /**
     * Unlike most string setters here, this one stores null as given.
     */
    public void setRawScanDataHash(String pRawScanDataHash) {
        mRawScanDataHash = pRawScanDataHash;
    }

    public String getSymbology() {
        return mSymbology;
    }

    public void setSymbology(String pSymbology) {
        if (pSymbology != null) {
            mSymbology = pSymbology;
        }
    }

    public void setDeviceType(int pDeviceType) {
        mDeviceType = pDeviceType;
    }

    public String getBadgeKey() {
        return mBadgeKey;
    }

    /**
     * Synchronized on this lead, so concurrent calls to this setter do not interleave.
     */
    public synchronized void setBadgeKey(String pBadgeKey) {
        if (pBadgeKey != null) {
            mBadgeKey = pBadgeKey;
        }
    }

    public String getSalesperson() {
        return mSalesperson;
    }

    public void setSalesperson(String pSalesperson) {
        if (pSalesperson != null) {
            mSalesperson = pSalesperson;
        }
    }

    public int getHotLead() {
        return mHotLead;
    }

    public void setHotLead(int pHotLead) {
        mHotLead = pHotLead;
    }

    public int getFollowup() {
        return mFollowup;
    }

    public void setFollowup(int pFollowup) {
        mFollowup = pFollowup;
    }

    public Date getFollowupDate() {
        return mFollowupDate;
    }

    public void setFollowupDate(Date pFollowupDate) {
        mFollowupDate = pFollowupDate;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String pNote) {
        if (pNote != null) {
            mNote = pNote;
        }
    }

    public void setDeleted(boolean pDeleted) {
        mIsDeleted = pDeleted;
    }

    public boolean isLoad() {
        return mIsLoad;
    }

    public boolean isLock() {
        return mIsLock;
    }

    public void setLock(boolean pIsLock) {
        mIsLock = pIsLock;
    }

    public void setLoad(boolean pIsLoad) {
        mIsLoad = pIsLoad;
    }

    /**
     * Replaces mItemList with the result of Util.convertoToArrayList and then casts it. The cast
     * holds only because the field has just been assigned that result, so later reads, including
     * getItemsCount, see the ArrayList form.
     */
    public ArrayList<LeadItem> getItemList() {
        mItemList = Util.convertoToArrayList(mItemList);
        return (ArrayList<LeadItem>) mItemList;
    }

    /**
     * Two leads are equal when their GUIDs match; any other field may differ. A non-Lead or null
     * argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Lead)) {
            return false;
        }
        Lead otherLead = (Lead) o;
        return otherLead.getGuid().equals(mGUID);
    }

    /**
     * Hashes the GUID alone, matching equals, and maps a null GUID to 0.
     */
    @Override
    public int hashCode() {
        return mGUID == null ? 0 : mGUID.hashCode();
    }

    public void setScannerBatteryLevel(int pScannerBatteryLevel) {
        mScannerBatteryLevel = pScannerBatteryLevel;
    }

    public void setDeviceBatteryLevel(int pDeviceBatteryLevel) {
        mDeviceBatteryLevel = pDeviceBatteryLevel;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String pPhoto) {
        mPhoto = pPhoto;
    }

    /**
     * True only when registration id, first name and last name are all empty strings; company,
     * email or any other field does not count.
     */
    public boolean isEmpty() {
        return mRegistrationId.isEmpty() && mFirstName.isEmpty() && mLastName.isEmpty();
    }

    /**
     * Hands Lead.class, the source and this instance to GsonHelper.populate, then returns this so
     * the call can be chained.
     */
    public Lead copyData(Lead pOrigin) {
        GsonHelper.populate(Lead.class, pOrigin, this);
        return this;
    }

    /**
     * Copies the vCard into this lead, keeping for each field the first value or a WORK-typed one
     * as listed below. Setters that ignore null keep existing values when the card lacks a part.
     * Returns this for chaining.
     */
    public Lead copyData(VCard pVCard) {
        // Name
        setFirstName(pVCard.getStructuredName().getGiven());
        setLastName(pVCard.getStructuredName().getFamily());

        // Image
        for (Photo photo : pVCard.getPhotos()) {
            // Takes the first photo that has inline data and encodes it as single-line Base64 (no
            // chunk line breaks), so a photo given only by URL is skipped.
            if (photo.getData() != null) {
                hasPic(true);
                setPhoto(StringUtils.newStringUtf8(Base64.encodeBase64(photo.getData(), false)));
                break;
            }
        }

        // Note
        List<Note> lNotes = pVCard.getNotes();
        if (!lNotes.isEmpty()) {
            setNote(lNotes.get(0).getValue());
        }

        // Title
        List<Title> lTitles = pVCard.getTitles();
        if (!lTitles.isEmpty()) {
            setTitle(lTitles.get(0).getValue());
        }

        // Suffix
        List<String> lSuffixes = pVCard.getStructuredName().getSuffixes();
        if (!lSuffixes.isEmpty()) {
            setSuffix(lSuffixes.get(0));
        }

        // Organization
        List<Organization> lOrganizations = pVCard.getOrganizations();
        if (!lOrganizations.isEmpty()) {
            List<String> lValues = lOrganizations.get(0).getValues();
            if (!lValues.isEmpty()) {
                setCompany(lValues.get(0));
            }
        }

        // Address
        List<Address> lAddresses = pVCard.getAddresses();
        // Starts from the first address and switches to the first one tagged WORK if present, e.g.
        // [HOME, WORK] picks the second.
        if (!lAddresses.isEmpty()) {
            Address toSet = lAddresses.get(0);
            for (Address address : lAddresses) {
                if (address.getTypes().contains(AddressType.WORK)) {
                    toSet = address;
                    break;
                }
            }
            setAddress(toSet);
        }

        // Email
        List<Email> lEmails = pVCard.getEmails();
        // Same choice as for addresses: the first WORK-typed email, else the first email.
        if (!lEmails.isEmpty()) {
            Email toSet = lEmails.get(0);
            for (Email email : lEmails) {
                if (email.getTypes().contains(EmailType.WORK)) {
                    toSet = email;
                    break;
                }
            }
            setEmail(toSet.getValue());
        }

        // Phone
        List<Telephone> lTelephones = pVCard.getTelephoneNumbers();
        // Phone and fax are chosen by priority in one pass. Phone goes WORK, then the first CELL,
        // then the first other number; fax goes WORK fax, then the first fax. Trace [HOME 111,
        // CELL 222, WORK 333, FAX 444, WORK FAX 555]: phone becomes 111, then 222, then 333; fax
        // becomes 444, then 555, and the loop stops.
        boolean isPhoneSet = false;
        boolean isFaxSet = false;
        boolean isWorkPhoneSet = false;
        boolean isWorkFaxSet = false;
        boolean isCellPhoneSet = false;
        for (int i = 0; i < lTelephones.size(); i++) {
            Telephone telephone = lTelephones.get(i);
            Set<TelephoneType> telephoneTypes = telephone.getTypes();
            String phoneNumber = telephone.getText();
            // Any number carrying the FAX type is treated only as a fax candidate, even if it also
            // has WORK or CELL.
            if (telephoneTypes.contains(TelephoneType.FAX)) {
                if (!isWorkFaxSet) {
                    if (telephoneTypes.contains(TelephoneType.WORK)) {
                        setFax(phoneNumber);
                        isWorkFaxSet = true;
                    } else if (!isFaxSet) {
                        setFax(phoneNumber);
                        isFaxSet = true;
                    }
                }
            } else {
                // Once a WORK phone is stored no later number replaces it.
                if (!isWorkPhoneSet) {
                    if (telephoneTypes.contains(TelephoneType.WORK)) {
                        setPhone(phoneNumber);
                        isWorkPhoneSet = true;
                    } else if (!isCellPhoneSet && telephoneTypes.contains(TelephoneType.CELL)) {
                        setPhone(phoneNumber);
                        isCellPhoneSet = true;
                        isPhoneSet = true;
                    } else if (!isPhoneSet) {
                        setPhone(phoneNumber);
                        isPhoneSet = true;
                    }
                }
            }
            // Stopping early is safe only once both WORK phone and WORK fax are set, since nothing
            // can outrank them.
            if (isWorkPhoneSet && isWorkFaxSet) {
                break;
            }
        }

        // Web
        List<Url> lUrls = pVCard.getUrls();
        // URL type is compared as text, case-insensitively against "work"; without a match the
        // first URL is used.
        if (!lUrls.isEmpty()) {
            Url toSet = lUrls.get(0);
            for (Url url : lUrls) {
                if ("work".equalsIgnoreCase(url.getType())) {
                    toSet = url;
                    break;
                }
            }
            setWeb(toSet.getValue());
        }

        return this;
    }

    /**
     * Maps vCard parts to columns: street to Address1, extended to Address2, locality to City,
     * region to State, country, and postal code to Zip. The null-ignoring setters leave existing
     * values for parts the card omits.
     */
    protected void setAddress(Address pAddress) {
        setAddress1(pAddress.getStreetAddress());
        setAddress2(pAddress.getExtendedAddress());
        setCity(pAddress.getLocality());
        setState(pAddress.getRegion());
        setCountry(pAddress.getCountry());
        setZip(pAddress.getPostalCode());
    }

    public boolean hasPic() {
        return mHasPic;
    }

    /**
     * Setter overload of hasPic; copyData(VCard) sets it to true when it stores a photo.
     */
    public void hasPic(boolean pHasPic) {
        mHasPic = pHasPic;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String pReference) {
        mReference = pReference;
    }

    public String getBadgeType() {
        return mBadgeType;
    }

    public void setBadgeType(String pBadgeType) {
        mBadgeType = pBadgeType;
    }

    /**
     * Numbers 1 to 5 select a custom field; any other number returns null rather than throwing.
     */
    public String getCustomField(int pCustomFieldNumber) {
        switch (pCustomFieldNumber) {
            case 1:
                return mCustomField1;
            case 2:
                return mCustomField2;
            case 3:
                return mCustomField3;
            case 4:
                return mCustomField4;
            case 5:
                return mCustomField5;
            default:
                return null;
        }
    }

    /**
     * Numbers outside 1 to 5 are silently ignored. Unlike the named setters, null is stored as
     * given.
     */
    public void setCustomField(int pCustomFieldNumber, String pCustomField) {
        switch (pCustomFieldNumber) {
            case 1:
                mCustomField1 = pCustomField;
                break;
            case 2:
                mCustomField2 = pCustomField;
                break;
            case 3:
                mCustomField3 = pCustomField;
                break;
            case 4:
                mCustomField4 = pCustomField;
                break;
            case 5:
                mCustomField5 = pCustomField;
                break;
        }
    }

    public void setSuffix(String pSuffix) {
        mSuffix = pSuffix;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public int getProspectRating() {
        return mProspectRating;
    }

    public void setProspectRating(int pProspectRating) {
        mProspectRating = pProspectRating;
    }

    public void setDeviceId(String pScanDeviceId) {
        mScanDeviceId = pScanDeviceId;
    }

    public String getScanDeviceId() {
        return mScanDeviceId;
    }

    public void setCustomerInfo(String pCustomerInfo) {
        mCustomerInfo = pCustomerInfo;
    }

    public String getCustomerInfo() {
        return mCustomerInfo;
    }

    /**
     * Only an id above zero counts as present, so 0 and negative values both read as no image.
     */
    public boolean hasBizCardImage() {
        return mBizCardImageID > 0;
    }

    public int getBizCardImage() {
        return mBizCardImageID;
    }

    /**
     * gson-fire calls this after Gson fills the lead, so that each LeadItem parsed from "Items"
     * points back to this lead, as the foreign relation to its parent requires.
     */
    @PostDeserialize
    public void postDeserialization() {
        for (LeadItem leadItem : getItemList()) {
            leadItem.setLead(this);
        }
    }

    /////////////////// Helper methods
    public static boolean containsInfo(String[] pStringInfo, String pText) {
        // Scans only the name and company slots, from the index of FirstName (1) to that of
        // Company (3) inclusive. Each slot is lowercased but pText is not, so callers must pass
        // lowercase text. For example, row {guid, "Ann", "Lee", "Acme"} with "acm" matches at
        // index 3, while "Acm" matches nothing. Each slot must be non-null.
        String[] lStringKeys = Lead.STRING_INFO_COLUMNS;
        for (int i = Arrays.asList(lStringKeys).indexOf(Lead.FIRST_NAME); i <= Arrays.asList(lStringKeys).indexOf(Lead.COMPANY); ++i) {
            if (pStringInfo[i].toLowerCase().contains(pText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the four-element row {GUID, first name, last name, company}, in STRING_INFO_COLUMNS
     * order but without the last scan time stamp.
     */
    public String[] getStringInfo() {
        return new String[]{getGuid(), getFirstName(), getLastName(), getCompany()};
    }

    /**
     * Reads the GUID from the slot STRING_INFO_COLUMNS gives it, index 0.
     */
    public static String getGuid(String[] pStringKeys) {
        return pStringKeys[Arrays.asList(Lead.STRING_INFO_COLUMNS).indexOf(Lead.GUID)];
    }

    /**
     * The time stamp sits at index 4, so the row needs five elements.
     */
    public static Date getLastScanTimeStamp(String[] pStringKeys) {
        int lIndex = Arrays.asList(Lead.STRING_INFO_COLUMNS).indexOf(Lead.LAST_SCAN_TIME_STAMP);
        // Parses with an English locale so the AM/PM marker and zone text read the same on any
        // device language.
        SimpleDateFormat lDateFormat = new SimpleDateFormat(Lead.DATABASE_DATE_TIME_FORMAT, Locale.ENGLISH);
        try {
            return lDateFormat.parse(pStringKeys[lIndex]);
        } catch (Exception e) {
            return Util.getCurrentDateGMT();
        }
    }

    /**
     * Asks LeadManager for the lead by the row's GUID with only these display columns; fields
     * outside this list are not loaded from the database.
     */
    public static Lead getDisplayLeadFromStringInfo(String[] pStringKeys) {
        String[] lColumns = new String[]{
                FIRST_NAME,
                LAST_NAME,
                COMPANY,
                REFERENCE,
                REGISTRATION_ID,
                HAS_PIC,
                PHOTO
        };
        return LeadManager.getInstance().getLeadFromDB(Lead.getGuid(pStringKeys), lColumns);
    }

    /**
     * Same lookup by the row's GUID, but without a column list.
     */
    public static Lead getCompleteLeadFromStringInfo(String[] pStringKeys) {
        return LeadManager.getInstance().getLeadFromDB(Lead.getGuid(pStringKeys));
    }

    /**
     * A null lead becomes a null id, which the overload below turns into -1.
     */
    public static int indexOf(List<String[]> pList, Lead pLead) {
        return indexOf(pList, pLead == null ? null : pLead.getGuid());
    }

    /**
     * Linear scan comparing each row's GUID slot with pLeadId; returns the first matching index,
     * or -1 for a null id or no match.
     */
    public static int indexOf(List<String[]> pList, String pLeadId) {
        if (pLeadId != null) {
            for (int i = 0; i < pList.size(); ++i) {
                if (Lead.getGuid(pList.get(i)).equals(pLeadId)) {
                    return i;
                }
            }
        }
        return -1;
    }

}
