/*
 * A toolbar row that inflates its own layout, binds its child views with ButterKnife, and lets
 * callers update it. It can swap the scanner label for a login id, show or hide the leads button
 * group as one unit, and show a scanned-lead count whose font shrinks for large numbers. The leads
 * and settings buttons are handed out so callers can attach their own click handling.
 */
package com.zenvonor.showlink.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvonor.showlink.R;

public class ActionBar extends LinearLayout {

    @BindView(R.id.actionbar_scanner_text)
    TextView mScannerText;

    @BindView(R.id.actionbar_login_id_text)
    TextView mLoginIdText;

    @BindView(R.id.actionbar_button_leads)
    ImageButton mLeadsButton;

    @BindView(R.id.actionbar_button_settings)
    ImageButton mSettingsButton;

    @BindView(R.id.text_num_lead)
    TextView mTextLeadScanned;

    @BindView(R.id.actionbar_lead_frame)
    View mLeadsFrame;

    public ActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The layout comes from getLayoutId() so a subclass can supply a different one. Binding
        // must come after inflation, because the bound views only exist once the layout is
        // attached to this view.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        ButterKnife.bind(this);
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.actionbar;
    }

    public ImageButton getLeadsButton() {
        return mLeadsButton;
    }

    public ImageButton getSettingsButton() {
        return mSettingsButton;
    }

    public void showTextLeadScanned(int numOfLead) {
        // The size is set from the count before the text; for example, 1000 gives 10sp and 999
        // gives 12sp.
        mTextLeadScanned.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize(numOfLead));
        mTextLeadScanned.setText(String.valueOf(numOfLead));
    }

    public void showLoginId(String loginId) {
        mLoginIdText.setText(loginId);
        mLoginIdText.setVisibility(VISIBLE);
        // The login id takes the scanner label's place, and GONE frees its space.
        mScannerText.setVisibility(GONE);
    }

    public void hideLeadsButton() {
        // Frame, button and count are always hidden or shown together, so they stay in step.
        mLeadsFrame.setVisibility(GONE);
        mLeadsButton.setVisibility(GONE);
        mTextLeadScanned.setVisibility(GONE);
    }

    public void displayLeadsButton() {
        mLeadsFrame.setVisibility(VISIBLE);
        mLeadsButton.setVisibility(VISIBLE);
        mTextLeadScanned.setVisibility(VISIBLE);
    }

    private int getTextSize(int numOfLead) {
        return ( numOfLead > 999 ) ? 10 : 12;
    }
}
