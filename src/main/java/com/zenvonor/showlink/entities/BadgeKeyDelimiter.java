/*
 * Holds one delimiter string keyed by a code; Gson reads it from JSON and ORMLite stores it in its
 * own table, with each constant used as both the JSON key and the column name, and the code as the
 * table's primary key.
 */
package com.zenvonor.showlink.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = BadgeKeyDelimiter.TABLE_NAME)
public class BadgeKeyDelimiter implements Serializable {
	public final static transient String TABLE_NAME = "BADGEKEY_DELIMITER";
	public final static transient String CODE = "Code";
	public final static transient String DELIMITER = "Delimiter";

	/**
	 * Required for ormlite
	 */
	public BadgeKeyDelimiter() {
	}

	/**
	 * Sets both fields directly; the no-argument constructor leaves them null until ORMLite or
	 * Gson fills them.
	 */
	public BadgeKeyDelimiter(String code, String delimiter) {
		mCode = code;
		mDelimiter = delimiter;
	}

	@SerializedName(value = DELIMITER)
	@DatabaseField(columnName = DELIMITER)
	private String mDelimiter;

	@SerializedName(value = CODE)
	@DatabaseField(columnName = CODE, id = true)
	private String mCode;

	public String getCode() {
		return mCode;
	}

	public String getDelimiter() {
		return mDelimiter;
	}
}
