/*
 * Lists show Items with a checkbox and a quantity picker, and records the selection in
 * mCheckedItems, keyed by item id. Checking a row gives it a quantity of at least 1, unchecking
 * removes it, and the picker writes its value straight into the map. toggleItem flips a row from
 * outside and redraws the list. getCheckedItems hands back the selected LeadItems, and the
 * listener is told after each checkbox change.
 */
package com.zenvonor.showlink.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.entities.LeadItem;
import com.zenvonor.showlink.utils.ImageLoader;
import com.zenvonor.showlink.utils.Util;
import com.zenvonor.showlink.widget.NumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Show items list adapter
 */
public class ShowItemsListAdapter extends BaseListAdapter {

    private final OnItemCheckedListener mOnItemCheckedListener;
    /**
     * An item counts as checked only while an entry with quantity above 0 exists under its id; a
     * quantity of 0 removes the entry.
     */
    private final HashMap<Integer, LeadItem> mCheckedItems = new HashMap<>();

    public ShowItemsListAdapter(Activity activity, List<?> data, OnItemCheckedListener onItemCheckedListener) {
        super(activity, data);
        mOnItemCheckedListener = onItemCheckedListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        ViewHolder holder;

        View cell = convertView;
        if (convertView == null) {
            cell = LayoutInflater.from(this.context).inflate(R.layout.show_items_list_cell, parent, false);
            holder = new ViewHolder(cell);
        } else {
            holder = (ViewHolder) cell.getTag();
        }

        // Null parts become empty strings and the result is trimmed, so number "A1" with a null
        // name shows "A1".
        String name = getText(item.getItemNumber()) + " " + getText(item.getName());
        name = name.trim();

        // mItem must be set before setCheckBoxAndNumberPicker, because setChecked can fire
        // onItemChecked, which reads mItem.
        holder.mItem = item;
        holder.mShowItemName.setText(name);
        // The default image is set first, so a recycled cell starts from it before displayItemIcon
        // runs.
        holder.mShowItemImage.setImageBitmap(Util.decodeResource(parent.getResources(), R.drawable.default_item_btn));
        holder.setCheckBoxAndNumberPicker(item);

        ImageLoader.getInstance().displayItemIcon(holder.mShowItemImage, item, R.drawable.default_item_btn);
        return cell;
    }

    @Override
    public Item getItem(int i) {
        return (Item) items.get(i);
    }

    /**
     * Toggles a show item:
     * if item already checked, then uncheck it, otherwise check it
     *
     * @param position - index of the item
     */
    public void toggleItem(int position) {
        Item item = getItem(position);
        // An unchecked item gets quantity 1; a checked one, with quantity 3 for example, gets 0
        // and is removed.
        setItemQuantity(item, !isItemChecked(item) ? 1 : 0);

        // Redraws the visible cells so their checkboxes and pickers match the map.
        notifyDataSetChanged();
    }

    public ArrayList<LeadItem> getCheckedItems() {
        // Returns a new list, so callers can change it without touching the selection; its order
        // follows the HashMap.
        return new ArrayList<>(mCheckedItems.values());
    }

    public boolean hasCheckedItems() {
        return !mCheckedItems.isEmpty();
    }

    //region private methods
    private boolean isItemChecked(Item item) {
        LeadItem leadItem = mCheckedItems.get(item.getItemId());
        return (leadItem != null) && (leadItem.getQuantity() > 0);
    }

    private void setItemQuantity(Item item, int qty) {
        if (qty == 0) { // remove item
            mCheckedItems.remove(Integer.valueOf(item.getItemId()));
        } else {
            Item icopy = new Item(item);
            // put replaces any earlier entry for the same id, so repeated calls just update the
            // quantity.
            mCheckedItems.put(item.getItemId(), new LeadItem(icopy, qty));
        }
    }

    private int getItemQuantity(Item item) {
        // Returns 0 for unchecked items, which is the picker value shown for them.
        return isItemChecked(item) ? mCheckedItems.get(Integer.valueOf(item.getItemId())).getQuantity() : 0;
    }

    private String getText(String value) {
        return (value == null)? "" : value;
    }
    //endregion

    class ViewHolder implements NumberPicker.OnValueChangeListener {
        @BindView(R.id.show_item_name_txt) TextView mShowItemName;
        @BindView(R.id.show_item_image_thumb) ImageView mShowItemImage;
        @BindView(R.id.show_item_number_picker) NumberPicker mNumberPicker;
        @BindView(R.id.show_item_checkbox) CheckBox mCheckbox;

        Item mItem;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);

            mNumberPicker.setOnValueChangedListener(this);
        }

        @OnCheckedChanged(R.id.show_item_checkbox)
        public void onItemChecked(boolean isChecked) {
            // Checking keeps an existing quantity or starts at 1, so a quantity of 4 stays 4 and a
            // new item gets 1.
            int qty = isChecked ? Math.max(1, getItemQuantity(mItem)) : 0;
            setItemQuantity(mItem, qty);
            // Syncs the checkbox and picker to the map after the change.
            setCheckBoxAndNumberPicker(mItem);
            mOnItemCheckedListener.onItemChecked();
        }

        public void setCheckBoxAndNumberPicker(Item item) {
            boolean isChecked = isItemChecked(item);
            mCheckbox.setChecked(isChecked);
            mNumberPicker.setValue(getItemQuantity(item));
            // The picker is visible only for checked items.
            mNumberPicker.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // A picker value of 0 removes the entry, just as unchecking does.
            setItemQuantity(mItem, newVal);
            return true;
        }
    }

    /**
     * Called after every checkbox change, including changes caused by rebinding a row.
     */
    public interface OnItemCheckedListener {
        void onItemChecked();
    }
}
