/*
 * Shows leads as cells with a display name, an optional company/reference line and a photo. Each
 * item is a String array, and getView rebuilds a Lead from it on every call through
 * Lead.getDisplayLeadFromStringInfo, so nothing is cached between binds. getDisplayName and
 * getDisplayPicture are static, so other code can use them without an adapter.
 */
package com.zenvonor.showlink.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.Lead;

import java.util.List;

public class LeadListAdapter extends BaseListAdapter {


    public LeadListAdapter(Context context, List<?> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh Lead is built from the row's string values every time the row is drawn.
        Lead lead = getLead(position);
        ViewHolder holder;

        View cell = convertView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            cell = inflater.inflate(R.layout.lead_list_cell, parent, false);
            holder = new ViewHolder(cell);
        } else {
            holder = (ViewHolder) cell.getTag();
        }
        // The company is trimmed, and a newline is added only when both it and the reference are
        // non-empty. For example, company "Acme " with reference "R12" gives "Acme\nR12", while a
        // null company gives just "R12".
        String company = "";
        if (lead.getCompany() != null) {
            company = lead.getCompany().trim();

            // if there's a company and a reference, add line break
            if (company.length() > 0 && !lead.getReference().isEmpty()) {
                company += "\n";
            }

         }

        company += lead.getReference();
        lead.setFirstName(null); // reset first name to null

        String name = getDisplayName(lead);
        holder.mLeadName.setText(name);

        // GONE rather than empty text, so an empty company line takes no space under the name.
        if (!company.isEmpty()) {
            holder.mLeadCompany.setVisibility(View.VISIBLE);
            holder.mLeadCompany.setText(company);
        } else {
            holder.mLeadCompany.setVisibility(View.GONE);
        }
        holder.mLeadPhoto.setImageDrawable(getDisplayPicture(parent.getContext(), lead));
        return cell;
    }

    public Lead getLead(int i) {
        // The cast requires every item in the list to be a String array.
        String[] values = (String[]) getItem(i);
        return Lead.getDisplayLeadFromStringInfo(values);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public static String getDisplayName(Lead lead) {

        // there can be 3 different display names, lead has
        // first/last name, lead has first name, or lead has last name
        // or none of the above, which means the reg id is used
        String name;
        // If either name part is non-empty, both are joined with a space, so "Ann" and "Lee" give
        // "Ann Lee". Otherwise the registration id is shown.
        if (    // lead has first/last
                (lead.getFirstName() != null && !lead.getFirstName().isEmpty()) ||
                (lead.getLastName() != null && !lead.getLastName().isEmpty())) {

            name = lead.getFirstName() + " " + lead.getLastName();
        } else {
            name = lead.getRegistrationId();
        }
        return name;
    }

    public static Drawable getDisplayPicture(Context context, Lead lead) {
        Bitmap bitmap;
        // The photo is stored as Base64 text, and it is decoded to bytes and then to a bitmap only
        // when hasPic is true and text is present.
        if (lead.hasPic() && (lead.getPhoto() != null)) {
            byte[] bytes = Base64.decode(lead.getPhoto(), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return new BitmapDrawable(context.getResources(), bitmap);
        }

        // Both cases without a usable photo fall back to the default lead picture.
        return context.getResources().getDrawable(R.drawable.ic_default_lead_photo);
    }

    /**
    Holder object
     */
    static class ViewHolder {
        @BindView(R.id.lead_name_txt) TextView mLeadName;
        @BindView(R.id.lead_company_txt) TextView mLeadCompany;
        @BindView(R.id.lead_photo_thumb) ImageView mLeadPhoto;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            // The tag lets getView recover this holder when the cell is recycled.
            view.setTag(this);
        }
    }

}
