/*
 * Sets ScanLeadActivity's view fields from views found under a root view and clears them again,
 * following ButterKnife's Unbinder contract. The one-argument constructor uses the window's decor
 * view as that root. Fields looked up with Utils.findRequiredViewAsType must exist with the given
 * type, or construction throws; leadListView, leadView and divider use plain findViewById and may
 * stay null. unbind works once and throws on a second call.
 */
package com.zenvonor.showlink.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.widget.ActionBar;

public class ScanLeadActivity_ViewBinding implements Unbinder {
    private ScanLeadActivity target;

    public ScanLeadActivity_ViewBinding(ScanLeadActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Writes straight into the activity's fields, so they must be visible from this package.
     */
    public ScanLeadActivity_ViewBinding(ScanLeadActivity target, View source) {
        this.target = target;

        target.leadListView = source.findViewById(R.id.leadlist_fragment);
        target.leadView = source.findViewById(R.id.lead_view);
        target.divider = source.findViewById(R.id.divider);
        // The quoted text names the field in the exception message when the id is missing or the
        // view has another type.
        target.mQty = Utils.findRequiredViewAsType(source, R.id.text_num_upload_lead, "field 'mQty'", TextView.class);
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.iconBase, "field 'mIcon'", ImageView.class);
        target.mIconNoInternet = Utils.findRequiredViewAsType(source, R.id.iconNoInternet, "field 'mIconNoInternet'", ImageView.class);
        target.mIconPendinLeads = Utils.findRequiredViewAsType(source, R.id.iconPendinLeads, "field 'mIconPendinLeads'", ImageView.class);
        target.mIconAnimateSync = Utils.findRequiredViewAsType(source, R.id.iconAnimateSync, "field 'mIconAnimateSync'", ImageView.class);
        target.mActionBar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'mActionBar'", ActionBar.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager2.class);
        target.mScannerTextView = Utils.findRequiredViewAsType(source, R.id.actionbar_scanner_text, "field 'mScannerTextView'", TextView.class);
        target.mShowText = Utils.findRequiredViewAsType(source, R.id.actionbar_show_text, "field 'mShowText'", TextView.class);
        target.mShowNoteText = Utils.findRequiredViewAsType(source, R.id.actionbar_show_note_text, "field 'mShowNoteText'", TextView.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        // margin is a pixel size taken from resources, not a view, so unbind leaves it set.
        target.margin = res.getDimensionPixelSize(R.dimen.default_android_margin);
    }

    @Override
    public void unbind() {
        ScanLeadActivity target = this.target;
        // Clearing target first marks the bindings as released, so a repeated unbind fails here
        // instead of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.leadListView = null;
        target.leadView = null;
        target.divider = null;
        target.mQty = null;
        target.mIcon = null;
        target.mIconNoInternet = null;
        target.mIconPendinLeads = null;
        target.mIconAnimateSync = null;
        target.mActionBar = null;
        target.mViewPager = null;
        target.mScannerTextView = null;
        target.mShowText = null;
        target.mShowNoteText = null;
    }
}
