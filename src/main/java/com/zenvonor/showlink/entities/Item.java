/*
 * A show item with an id, number, name and a local frequency count. Gson fills the id, number and
 * name, while ORMLite stores all of them plus the owning show. Sorting puts the most frequent
 * items first, and equality and hashing use only the item id.
 */
package com.zenvonor.showlink.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = Item.TABLE_NAME)
public class Item implements Comparable<Item>, Serializable {
	public final static transient String TABLE_NAME = "ITEM";
	public final static transient String ID = "ID";
	public final static transient String ITEM_ID = "ItemID";
	public final static transient String NUMBER = "Num";
	public final static transient String ITEM_NUMBER = "ItemNum";
	public final static transient String NAME = "Name";
	public final static transient String FREQUENCY = "Frequency";

	public interface OnItemSelectedListener {
		public void onItemSelected(int itemId);
	}

	public Item() {
	}

	public Item(int itemId) {
		mItemId = itemId;
	}

	/**
	 * Copies the id, frequency, number and name; the owning show is not copied and stays null.
	 */
	public Item(Item copyItem) {
		mItemId = copyItem.getItemId();
		mFrequency = copyItem.getFrequency();
		mItemNumber = copyItem.getItemNumber();
		mName = copyItem.getName();
	}

	@SerializedName(value = ID, alternate = { ITEM_ID })
	@DatabaseField(columnName = ITEM_ID, id = true)
	private int mItemId;

	public int getItemId() {
		return mItemId;
	}

	public void setItemId(int itemId) {
		mItemId = itemId;
	}

	/**
	 * Accepted from ItemNum or Num in JSON and stored in the ItemNum column.
	 */
	@SerializedName(value = ITEM_NUMBER, alternate = { NUMBER })
	@DatabaseField(columnName = ITEM_NUMBER)
	private String mItemNumber;

	public String getItemNumber() {
		return mItemNumber;
	}

	public void setItemNumber(String itemNumber) {
		mItemNumber = itemNumber;
	}

	@SerializedName(value = NAME)
	@DatabaseField(columnName = NAME)
	private String mName;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * Marked transient so Gson neither reads nor writes it, while ORMLite still stores it in the
	 * Frequency column.
	 */
	@DatabaseField(columnName = FREQUENCY)
	private transient int mFrequency;

	public void setFrequency(int frequency) {
		mFrequency = frequency;
	}

	public int getFrequency() {
		return mFrequency;
	}

	/**
	 * Sorts in descending order of frequency: with this item at 5 and another at 2 the result is
	 * -3, so this item sorts first.
	 */
	@Override
	public int compareTo(Item another) {
		return another.mFrequency - mFrequency;
	}

	@DatabaseField(columnName = BasicShow.ACCT_SHOW_ID, foreign = true)
	private BasicShow mShow;

	public void setShow(BasicShow show) {
		mShow = show;
	}

	/**
	 * Two items are equal when their ids match, whatever their name or number, which is consistent
	 * with hashCode returning the id.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof Item && ((Item) o).getItemId() == getItemId();
	}

	@Override
	public int hashCode() {
		return getItemId();
	}
}
