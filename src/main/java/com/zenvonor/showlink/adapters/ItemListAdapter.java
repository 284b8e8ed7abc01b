/*
 * Shows LeadItem entries as cells with number, name and quantity, each with a delete button.
 * getView either inflates a new cell, whose ViewHolder tags itself onto it, or takes the holder
 * back from a recycled cell's tag. It then fills the text and stores the row position in the
 * holder, so a delete click reports that row to the listener passed to the constructor.
 */
package com.zenvonor.showlink.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.LeadItem;

import java.util.List;

public class ItemListAdapter extends BaseListAdapter {

    private OnDeleteItemListener mDeleteListener;

    public ItemListAdapter(Context context, List<LeadItem> items, OnDeleteItemListener listener) {
        super(context, items);
        mDeleteListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View cell = convertView;
        if (convertView == null) {
            cell = LayoutInflater.from(this.context).inflate(R.layout.item_list_cell, parent, false);
            holder = new ViewHolder(cell);
        } else {
            // This works because the ViewHolder constructor tags every cell it binds.
            holder = (ViewHolder) cell.getTag();
        }

        LeadItem item = (LeadItem) getItem(position);
        holder.mQty.setText(String.valueOf(item.getQuantity()));
        holder.mNumber.setText(item.getItemNumber());
        holder.mName.setText(item.getName());
        // The position must be refreshed on every bind, because a recycled cell moves between rows
        // and would otherwise report its old row on delete.
        holder.mPosition = position;
        return cell;
    }

    class ViewHolder {
        @BindView(R.id.text_item_list_number) TextView mNumber;
        @BindView(R.id.text_item_list_name) TextView mName;
        @BindView(R.id.text_item_list_qty) TextView mQty;

        int mPosition;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }

        @OnClick(R.id.button_item_list_delete)
        protected void onDelete() {
            // Reports the position stored by the latest getView for this cell.
            mDeleteListener.onDeleteItem(mPosition);
        }
    }

    public interface OnDeleteItemListener {
        void onDeleteItem(int position);
    }
}
