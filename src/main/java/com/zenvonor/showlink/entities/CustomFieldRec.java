/*
 * A show's custom field definition: Gson reads its id, label, type, selection list and kiosk
 * flags, and ORMLite stores it in its own table. It is linked to a BasicShow through the
 * AcctShowID foreign column, which BasicShow.postDeserialization sets through setShow.
 */
package com.zenvonor.showlink.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = CustomFieldRec.TABLE_NAME)
public class CustomFieldRec implements Serializable {
	public final static transient String TABLE_NAME = "CUSTOM_FIELD_REC";
	public final static transient String LABEL = "Label";
	public final static transient String TYPE = "Type";
	public final static transient String KIOSK_MODE = "KioskMode";
	public final static transient String KIOSK_MODE_RQD = "KioskModeRqd";
	public final static transient String SELECTION_LIST = "SelectionList";
	public final static transient String ID = "ID";
	public final static transient String CUSTOM_FIELD_ID = "CustomFieldID";

	/**
	 * Gson maps the JSON strings "1" to "4" onto these constants and "" onto NONE; ORMLite stores
	 * enum fields by constant name unless configured otherwise.
	 */
	public enum CustomFieldRecType {
		@SerializedName("")
		NONE,
		@SerializedName("1")
		TEXT,
		@SerializedName("2")
		CHECKBOX,
		@SerializedName("3")
		BUTTON,
		@SerializedName("4")
		MULTIPLE;
	}

	/**
	 * Accepted from ID or CustomFieldID in JSON; the CustomFieldID column is the primary key.
	 */
	@SerializedName(value = ID, alternate = { CUSTOM_FIELD_ID })
	@DatabaseField(columnName = CUSTOM_FIELD_ID, id = true)
	private int mCustomFieldId;

	public int getCustomFieldId() {
		return mCustomFieldId;
	}

	@SerializedName(value = LABEL)
	@DatabaseField(columnName = LABEL)
	private String mLabel;

	public String getLabel() {
		return mLabel;
	}

	/**
	 * Stays NONE when the JSON has no Type key.
	 */
	@SerializedName(value = TYPE)
	@DatabaseField(columnName = TYPE)
	private CustomFieldRecType mType = CustomFieldRecType.NONE;

	public CustomFieldRecType getType() {
		return mType;
	}

	@SerializedName(value = SELECTION_LIST)
	@DatabaseField(columnName = SELECTION_LIST)
	private String mSelectionList;

	public String getSelectionList() {
		return mSelectionList;
	}

	/**
	 * BasicShow.hasKioskQuestions is true when any of the show's fields has this flag set.
	 */
	@SerializedName(value = KIOSK_MODE)
	@DatabaseField(columnName = KIOSK_MODE)
	private boolean mKioskMode;

	public boolean isKioskMode() {
		return mKioskMode;
	}

	@SerializedName(value = KIOSK_MODE_RQD)
	@DatabaseField(columnName = KIOSK_MODE_RQD)
	private boolean mKioskModeRqd;

	public boolean isKioskModeRqd() {
		return mKioskModeRqd;
	}

	@DatabaseField(columnName = BasicShow.ACCT_SHOW_ID, foreign = true)
	private BasicShow mShow;

	public void setShow(BasicShow show) {
		mShow = show;
	}
}
