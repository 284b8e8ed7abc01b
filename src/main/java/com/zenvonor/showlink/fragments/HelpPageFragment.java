package com.zenvonor.showlink.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.utils.Global;

/**
 * Shows the help page saved from the login answer. A link to "SCANNER_CODES_PAGE" opens the
 * saved scanner codes page. The page and its history are kept in Global.helpPageSavedState, so
 * the next opening shows the page the user left.
 */
public class HelpPageFragment extends Fragment {
    private WebView mWebView;

    public static HelpPageFragment newInstance() {
        return new HelpPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_page, container, false);
        mWebView = view.findViewById(R.id.webViewHelpPage);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.endsWith(Global.SCANNER_CODES_PAGE)) {
                    loadPage(Global.SCANNER_CODES_PAGE);
                    return true;
                }
                return false;
            }
        });

        if (Global.helpPageSavedState == null || mWebView.restoreState(Global.helpPageSavedState) == null) {
            loadPage(Global.HELP_PAGE);
        }
        return view;
    }

    /**
     * Relative links and images in the page resolve against the server's address.
     */
    private void loadPage(String key) {
        mWebView.loadDataWithBaseURL(getString(R.string.api_base_url), Global.getPreference(getActivity(), key),
                "text/html", "UTF-8", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        Global.helpPageSavedState = new Bundle();
        mWebView.saveState(Global.helpPageSavedState);
    }
}
