package com.zenvonor.showlink.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a plain list; subclasses build the rows and cast the items.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected Context context;
    protected List<?> items;

    public BaseListAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list and refreshes the rows.
     */
    public void setData(List<?> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
