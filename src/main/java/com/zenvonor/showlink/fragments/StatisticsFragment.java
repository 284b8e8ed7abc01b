/*
 * Loads the current show's statistics URL into a web view with JavaScript on, and shows a progress
 * bar until the first page load finishes.
 */
package com.zenvonor.showlink.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.managers.SettingsManager;

/**
 * Shows the current show's statistics page. Settings opens it only for a show with a statistics
 * URL.
 */
public class StatisticsFragment extends Fragment {
    @BindView(R.id.webViewHelpPage)
    WebView mWebView;
    @BindView(R.id.lytHelpInfo)
    View mHelpInfo;
    @BindView(R.id.progressBarWeb)
    ProgressBar mProgresBar;

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_page, container, false);
        ButterKnife.bind(this, view);

        // The help page layout is reused here, so its help info panel is hidden.
        mHelpInfo.setVisibility(View.GONE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgresBar.setVisibility(View.GONE);
            }
        });
        // It is shown before loadUrl so it is visible while loading; onPageFinished hides it and
        // nothing shows it again, so later page loads inside the view run without it.
        mProgresBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(SettingsManager.getInstance(getActivity()).getCurrentShow().getStatisticsUrl());
        return view;
    }
}
