/*
 * Fills a LeadListAdapter holder's name, company and photo views from a cell by id. unbind clears
 * them again. No listeners are attached, so there is nothing else to detach.
 */
package com.zenvonor.showlink.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class LeadListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LeadListAdapter.ViewHolder target;

  public LeadListAdapter$ViewHolder_ViewBinding(LeadListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mLeadName = Utils.findRequiredViewAsType(source, R.id.lead_name_txt, "field 'mLeadName'", TextView.class);
    target.mLeadCompany = Utils.findRequiredViewAsType(source, R.id.lead_company_txt, "field 'mLeadCompany'", TextView.class);
    target.mLeadPhoto = Utils.findRequiredViewAsType(source, R.id.lead_photo_thumb, "field 'mLeadPhoto'", ImageView.class);
  }

  @Override
  public void unbind() {
    LeadListAdapter.ViewHolder target = this.target;
    // Clearing target first makes any second unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeadName = null;
    target.mLeadCompany = null;
    target.mLeadPhoto = null;
  }
}
