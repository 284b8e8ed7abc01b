package com.zenvonor.showlink.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An item on a lead with its quantity, stored in LEAD_ITEM under the lead's GUID. Typed items
 * have no show Item and keep only their number and name.
 */
@DatabaseTable(tableName = LeadItem.TABLE_NAME)
public class LeadItem implements Serializable {
    public final static transient String TABLE_NAME = "LEAD_ITEM";
    public final static transient String ID = "ID";
    public final static transient String QUANTITY = "Qty";

    /**
     * Required for ormlite
     */
    public LeadItem() {
    }

    /**
     * The item is copied without its show link, so the upload JSON does not carry the show.
     */
    public LeadItem(Item item, String itemNumber, String name, int quantity) {
        mItem = (item == null) ? null : new Item(item);
        mItemNumber = itemNumber;
        mName = name;
        mQuantity = quantity;
    }

    public LeadItem(Item item, int quantity) {
        this(item, item.getItemNumber(), item.getName(), quantity);
    }

    @DatabaseField(columnName = ID, generatedId = true)
    private transient int mId;

    /**
     * transient keeps the lead out of JSON: the lead holds its items, so writing it here would
     * loop.
     */
    @DatabaseField(columnName = Lead.GUID, foreign = true)
    private transient Lead mLead;

    @DatabaseField(columnName = Lead.LEAD_ID)
    private transient int mLeadId;

    /**
     * Written as the item object. ItemDeserializer also reads a bare item id here.
     */
    @SerializedName(Item.ITEM_ID)
    @DatabaseField(columnName = Item.ITEM_ID, foreign = true)
    private Item mItem;

    @SerializedName(Item.ITEM_NUMBER)
    @DatabaseField(columnName = Item.ITEM_NUMBER)
    private String mItemNumber;

    @SerializedName(Item.NAME)
    @DatabaseField(columnName = Item.NAME)
    private String mName;

    @SerializedName(QUANTITY)
    @DatabaseField(columnName = QUANTITY)
    private int mQuantity;

    public void setLead(Lead lead) {
        mLead = lead;
        mLeadId = lead.getLeadId();
    }

    public Item getItem() {
        return mItem;
    }

    public String getItemNumber() {
        return mItemNumber;
    }

    public String getName() {
        return mName;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void addToQuantity(int quantity) {
        mQuantity += quantity;
    }

    /**
     * Show items match on the item id; typed and scanned items (no item id) match on both number
     * and name.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LeadItem)) {
            return false;
        }
        LeadItem other = (LeadItem) o;
        if ((mItem != null && mItem.getItemId() != 0) || (other.mItem != null && other.mItem.getItemId() != 0)) {
            return mItem != null && mItem.equals(other.mItem);
        }
        return TextUtils.equals(mItemNumber, other.mItemNumber) && TextUtils.equals(mName, other.mName);
    }
}
