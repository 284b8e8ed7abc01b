/*
 * Lists BasicShow entries with a name and a date line. getView reuses the holder tagged on
 * recycled cells, shows one date when start and end are equal and a range otherwise, and blanks
 * the date when the account show id is 0. In the lite version, disabled shows are drawn grey and
 * all others black.
 */
package com.zenvonor.showlink.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.User;

import java.util.List;

public class ShowListAdapter extends BaseListAdapter {


    public ShowListAdapter(Context context, List<?> shows) {
        super(context, shows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View cell = convertView;

        if (convertView == null) {
            cell = LayoutInflater.from(this.context).inflate(R.layout.show_list_cell, parent, false);
            holder = new ViewHolder(cell);
        } else {
            holder = (ViewHolder) cell.getTag();
        }

        BasicShow show =(BasicShow) getItem(position);
        holder.mName.setText(show.getName());

        String date = show.getStartDate();
        String enddate = show.getEndDate();
        // Start "A" with end "B" shows "A - B", and equal dates show only "A".
        if(!date.equals(enddate))
            date = date + " - " + enddate;

        // if show does not have an account show id, do not display a date for the show
        if(show.getAcctShowID() == 0)
            date = "";

        holder.mDate.setText(date);
        // The colour is set on every bind, because a recycled cell would otherwise keep the
        // previous row's grey or black.
        int color = (User.isLiteVersion() && !show.isEnabled() ? Color.GRAY : Color.BLACK);
        holder.mName.setTextColor(color);
        holder.mDate.setTextColor(color);
        return cell;
    }


    class ViewHolder {
        @BindView(R.id.text_show_list_name) TextView mName;
        @BindView(R.id.text_show_list_date) TextView mDate;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            // The tag is how getView finds this holder again for a recycled cell.
            view.setTag(this);
        }
    }
}
