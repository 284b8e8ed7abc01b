/*
 * Fills a StatisticsFragment's web view, help-info view and progress bar fields from its view by
 * id, and unbind nulls all three again.
 */
package com.zenvonor.showlink.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvonor.showlink.R;

public class StatisticsFragment_ViewBinding implements Unbinder
{
    private StatisticsFragment target;

    /**
     * @param target StatisticsFragment
     * @param source target's view
     */
    public StatisticsFragment_ViewBinding(StatisticsFragment target, View source)
    {
        this.target = target;
        // Each lookup throws if the id is missing or the view type differs, naming the field in
        // the message.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webViewHelpPage, "field 'mWebView'", WebView.class);
        // Kept as a plain View, so no type check is made.
        target.mHelpInfo = Utils.findRequiredView(source, R.id.lytHelpInfo, "field 'mHelpInfo'");
        target.mProgresBar = Utils.findRequiredViewAsType(source, R.id.progressBarWeb, "field 'mProgresBar'", ProgressBar.class);
    }

    @Override
    public void unbind()
    {
        StatisticsFragment target = this.target;
        // Only one unbind is allowed; a second call throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mWebView = null;
        target.mHelpInfo = null;
        target.mProgresBar = null;
    }
}
